/*
 * Notifies the article list adapter, the pager adapter and the pager's title strip in turn, so
 * every view showing the removed article drops it. Only then does it show the undo bar. Every call
 * goes through the fragment held by UndoArticleRemoval.
 */
package com.dordalix.app.freader.fragments;

import com.dordalix.app.freader.R;

/**
 * Posted to the UI thread right after the article leaves the list, so the views drop it before the
 * undo bar appears.
 */
final class ShowUndoBarRunnable implements Runnable{

    private UndoArticleRemoval parent;

    ShowUndoBarRunnable(UndoArticleRemoval parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.fragment.articleAdapter.notifyDataSetChanged();
        parent.fragment.adapter.notifyDataSetChanged();
        parent.fragment.viewPager.getPagerTitleStrip().notifyDataSetChanged();
        parent.fragment.undoBar.show(false, parent.fragment.getString(R.string.undo_notification_string),
                null);
    }

}
