/*
 * Re-enables swipe-to-refresh after a fetch, but only while the article list is visible, so it
 * stays off while a web page is shown.
 */
package com.dordalix.app.freader.fragments;

import android.view.View;

final class EnableRefreshRunnable implements Runnable {
    private ArticleLoadTask task;

    EnableRefreshRunnable(ArticleLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (this.task.fragment.listView.getVisibility() == View.VISIBLE) {
            this.task.fragment.swipeRefresh.setEnabled(true);
        }

    }
}
