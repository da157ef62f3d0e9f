/*
 * Removes by index from entries but by object from the adapter's list, because a filtered list may
 * hold the article at another index. When both are the same list, the second removal finds nothing
 * left to remove.
 */
package com.dordalix.app.freader.fragments;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.Article;

/**
 * FavoriteRemoveRunnable's first UI step: takes the row out of the Favorites list and shows the undo
 * bar.
 */
final class FavoriteRowRemoveRunnable implements Runnable {
    private InteractiveFragment fragment;
    private Article article;
    private int position;

    FavoriteRowRemoveRunnable(InteractiveFragment fragment, Article article, int position) {
        this.fragment = fragment;
        this.article = article;
        this.position = position;
    }

    @Override
    public final void run() {
        fragment.entries.remove(position);
        fragment.entryAdapter.getEntries().remove(article);
        fragment.entryAdapter.notifyDataSetChanged();
        fragment.undoBar.show(true, fragment.getString(R.string.undo_notification_string), null);
    }
}
