/*
 * Runs the owning task's purge of expired deleted-article records on whatever thread runs it.
 */
package com.dordalix.app.freader.helper;

final class CleanupRunnable implements Runnable {
    private ArticleLoadTask owner;

    CleanupRunnable(ArticleLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.purgeDeletedArticles();
    }
}
