/*
 * Passes SwipeRefreshLayout's refresh gesture to reloadArticles on the fragment given at
 * construction.
 */
package com.dordalix.app.freader.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh: syncs the page's feed again.
 */
final class TopicRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private InteractiveFragment fragment;

    TopicRefreshListener(InteractiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.reloadArticles();
    }
}
