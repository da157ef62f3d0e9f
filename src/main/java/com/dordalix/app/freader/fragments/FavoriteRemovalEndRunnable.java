/*
 * Runs on the UI thread after the undo wait ends. It restores the removed article when the removal
 * was undone, then refreshes the list.
 */
package com.dordalix.app.freader.fragments;

import android.view.View;

import com.dordalix.app.freader.helper.Article;

/**
 * FavoriteRemoveRunnable's last UI step: an undone removal puts the row back in place; an empty
 * Favorites list shows its empty view.
 */
final class FavoriteRemovalEndRunnable implements Runnable {
    private InteractiveFragment fragment;
    private Article article;
    private int position;
    private boolean undone;

    FavoriteRemovalEndRunnable(InteractiveFragment fragment, Article article, int position, boolean undone) {
        this.fragment = fragment;
        this.article = article;
        this.position = position;
        this.undone = undone;
    }

    @Override
    public final void run() {
        if (undone) {
            // position is the index the article had in entries before removal, so inserting it
            // there restores the original order.
            fragment.entries.add(position, article);
            // Under a filter the adapter shows a different list that also lost the row. The index
            // is clamped because that list may be shorter: position 7 in a 3-row list becomes
            // index 3.
            if (fragment.entryAdapter.getEntries() != fragment.entries) {
                fragment.entryAdapter.getEntries().add(Math.min(position, fragment.entryAdapter.getEntries().size()), article);
            }
        }
        fragment.entryAdapter.notifyDataSetChanged();
        if (fragment.entries.size() == 0) {
            fragment.listView.setVisibility(View.GONE);
            fragment.favoritesEmptyImage.setVisibility(View.VISIBLE);
            fragment.favoritesEmptyText.setVisibility(View.VISIBLE);
        }
    }
}
