/*
 * Disables the fragment's swipe-to-refresh control; it is posted to the UI thread when a fetch
 * begins.
 */
package com.dordalix.app.freader.fragments;

final class DisableRefreshRunnable implements Runnable {
    private ArticleLoadTask task;

    DisableRefreshRunnable(ArticleLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.fragment.swipeRefresh.setEnabled(false);

    }
}
