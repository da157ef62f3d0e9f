/*
 * Registered on the swipe layout in onViewCreated. A pull calls loadArticles, which shows the
 * swipe spinner because pulling is only enabled after showArticles has made the list visible.
 */
package com.dordalix.app.freader.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

final class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    // Parent Fragment
    private ArticleListFragment fragment;

    PullRefreshListener(ArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.loadArticles();
    }
}
