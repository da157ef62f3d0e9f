/*
 * Posted to the UI thread after an undone article removal, it refreshes the owning fragment's
 * article adapter, pager adapter and pager title strip.
 */
package com.dordalix.app.freader.fragments;

final class NotifyAdaptersRunnable implements Runnable{
    private UndoArticleRemoval parent;

    NotifyAdaptersRunnable(UndoArticleRemoval parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.fragment.articleAdapter.notifyDataSetChanged();
        parent.fragment.adapter.notifyDataSetChanged();
        parent.fragment.viewPager.getPagerTitleStrip().notifyDataSetChanged();
    }

}
