/*
 * Holds the adapter's monitor for the whole removal, so two removals never overlap. wait()
 * releases that monitor until a notify on the adapter or the timeout. The article is found by
 * comparing each link with fragment.articleUrl.
 */
package com.dordalix.app.freader.fragments;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.Article;

import java.util.List;

/**
 * Removes the chosen article from Favorites with undo. Off the UI thread it waits on the adapter
 * while the row is out of the list; the undo bar's notify ends the wait and the row comes back,
 * otherwise the saved row is deleted. The list changes run on the UI thread through
 * FavoriteRowRemoveRunnable and FavoriteRemovalEndRunnable.
 */
final class FavoriteRemoveRunnable implements Runnable {
    private InteractiveFragment fragment;
    private Article article;
    private int position = -1;

    FavoriteRemoveRunnable(InteractiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        synchronized (fragment.entryAdapter) {
            List<Article> items = fragment.entries;
            // The loop does not break, so when links repeat the last match wins.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getLink().toString().equals(fragment.articleUrl)) {
                    position = i;
                    article = items.get(i);
                }
            }
            // If nothing matches or the fragment is detached, the run ends without touching the
            // list or the database.
            if (article == null || fragment.getActivity() == null) {
                return;
            }
            // The flag is reset before the undo bar appears, so an earlier click cannot count for
            // this removal.
            InteractiveFragment.clearUndoClicked(fragment, false);
            fragment.getActivity().runOnUiThread(new FavoriteRowRemoveRunnable(fragment, article, position));
            // Give the user time to undo before the article is deleted for good
            try {
                fragment.entryAdapter.wait(fragment.getResources().getInteger(R.integer.undo_notificationbar_hide_delay));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            boolean undone = fragment.undoClicked;
            if (!undone) {
                // Database writes are serialized on the pager's monitor.
                synchronized (fragment.pager) {
                    fragment.writeDb.delete("freader_saved_articles", "articleUrl=?", new String[]{fragment.articleUrl});
                }
            }
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new FavoriteRemovalEndRunnable(fragment, article, position, undone));
            }
        }
    }
}
