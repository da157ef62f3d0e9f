/*
 * Refreshes an article list fragment's article adapter, pager adapter and pager title strip, in
 * that order; it touches views, so it must run on the UI thread.
 */
package com.dordalix.app.freader.fragments;

final class NotifyFragmentAdapters implements Runnable {

    private ArticleListFragment fragment;

    NotifyFragmentAdapters(ArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.articleAdapter.notifyDataSetChanged();
        fragment.adapter.notifyDataSetChanged();
        fragment.viewPager.getPagerTitleStrip().notifyDataSetChanged();
    }
}
