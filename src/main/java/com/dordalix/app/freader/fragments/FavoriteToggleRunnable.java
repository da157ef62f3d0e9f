package com.dordalix.app.freader.fragments;

import android.view.View;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.Article;

import java.util.List;

/**
 * Removes the chosen article from Favorites with undo. Off the UI thread it waits on the adapter
 * while the row is out of the list; the undo bar's notify ends the wait and the row comes back,
 * otherwise the saved row is deleted. The list changes run on the UI thread through this same object.
 */
final class FavoriteToggleRunnable implements Runnable {
    private InteractiveFragment fragment;
    private Article article;
    private int position = -1;
    private int step = 0;
    private boolean undone;

    FavoriteToggleRunnable(InteractiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (step == 1) {
            fragment.entries.remove(position);
            fragment.entryAdapter.getEntries().remove(article);
            fragment.entryAdapter.notifyDataSetChanged();
            fragment.undoBar.show(true, fragment.getString(R.string.undo_notification_string), null);
            return;
        } else if (step == 2) {
            if (undone) {
                fragment.entries.add(position, article);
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
            return;
        }

        synchronized (fragment.entryAdapter) {
            List<Article> items = fragment.entries;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getLink().toString().equals(fragment.articleUrl)) {
                    position = i;
                    article = items.get(i);
                }
            }
            if (article == null || fragment.getActivity() == null) {
                return;
            }
            InteractiveFragment.clearAdapterNotified(fragment, false);
            step = 1;
            fragment.getActivity().runOnUiThread(this);
            // Give the user time to undo before the article is deleted for good
            try {
                fragment.entryAdapter.wait(fragment.getResources().getInteger(R.integer.undo_notificationbar_hide_delay));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            undone = fragment.adapterNotified;
            if (!undone) {
                synchronized (fragment.pager) {
                    fragment.writeDb.delete("freader_saved_articles", "articleUrl=?", new String[]{fragment.articleUrl});
                }
            }
            step = 2;
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(this);
            }
        }
    }
}
