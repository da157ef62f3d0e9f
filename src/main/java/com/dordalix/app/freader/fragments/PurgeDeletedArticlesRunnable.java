/*
 * Runs the task's purge of week-old deleted-article rows for its feed on a separate thread.
 */
package com.dordalix.app.freader.fragments;

final class PurgeDeletedArticlesRunnable implements Runnable {
    private ArticleLoadTask task;

    PurgeDeletedArticlesRunnable(ArticleLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        ArticleLoadTask.purge(this.task);
    }
}
