/*
 * Posted by openArticle with a 400 ms delay. It writes the article's read flag through
 * updateReadFlag and, if the fragment is still attached, redraws the adapters on the UI thread
 * through RefreshUiRunnable.
 */
package com.dordalix.app.freader.fragments;

import android.app.Activity;

final class ArticleOpenedRunnable implements Runnable {

    // Parent Fragment
    final ArticleListFragment fragment;
    private String feedUrl;
    private String articleUrl;

    ArticleOpenedRunnable(ArticleListFragment fragment, String feedUrl, String articleUrl) {
        this.fragment = fragment;
        this.feedUrl = feedUrl;
        this.articleUrl = articleUrl;
    }

    @Override
    public final void run() {
        fragment.updateReadFlag(feedUrl, articleUrl);
        Activity activity = fragment.getActivity();
        // When the fragment has been detached, the database write still happens but no UI refresh
        // is posted.
        if (activity != null) {
            activity.runOnUiThread(new RefreshUiRunnable(this));
        }
    }
}
