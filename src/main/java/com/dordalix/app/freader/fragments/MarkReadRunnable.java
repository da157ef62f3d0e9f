/*
 * Posted by openArticle with a 200 ms delay, it sets only the article's in-memory read flag;
 * ArticleOpenedRunnable writes the database flag separately.
 */
package com.dordalix.app.freader.fragments;

import com.dordalix.app.freader.helper.Article;

final class MarkReadRunnable implements Runnable {

    // Article to mark as read
    private Article article;

    MarkReadRunnable(ArticleListFragment fragment, Article item) {
        this.article = item;
    }

    @Override
    public final void run() {
        article.setRead(true);
    }
}
