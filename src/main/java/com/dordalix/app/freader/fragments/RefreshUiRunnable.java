/*
 * Run on the UI thread by ArticleOpenedRunnable after the database read flag is written. It
 * notifies the card adapter, the wrapping adapter and the tab strip so the read state is redrawn.
 */
package com.dordalix.app.freader.fragments;

final class RefreshUiRunnable implements Runnable {

    // Runnable that posted this
    private ArticleOpenedRunnable parent;

    RefreshUiRunnable(ArticleOpenedRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.fragment.articleAdapter.notifyDataSetChanged();
        parent.fragment.adapter.notifyDataSetChanged();
        parent.fragment.viewPager.getPagerTitleStrip().notifyDataSetChanged();
    }
}
