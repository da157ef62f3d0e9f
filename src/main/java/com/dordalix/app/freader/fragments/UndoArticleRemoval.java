package com.dordalix.app.freader.fragments;

import android.database.Cursor;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.Article;

import java.util.List;

/**
 * Runs off the UI thread. It removes the article from the list, shows the undo bar, then waits;
 * after the wait it either deletes the saved row or puts the article back.
 */
final class UndoArticleRemoval implements Runnable {

    final ArticleListFragment fragment;
    private int position;
    private String articleUrl;
    private Article article;

    UndoArticleRemoval(ArticleListFragment fragment, int position, String articleUrl, Article article) {
        this.fragment = fragment;
        this.position = position;
        this.articleUrl = articleUrl;
        this.article = article;
    }

    @Override
    public final void run() {
        // wait() needs the adapter's monitor and releases it while waiting. A notify on the same
        // adapter ends the wait before the delay runs out.
        synchronized (fragment.articleAdapter) {
            // A previous undo left undoClicked set; each removal waits for its own undo.
            fragment.undoClicked = false;
            fragment.articleAdapter.getItems().remove(position);
            fragment.getActivity().runOnUiThread(new ShowUndoBarRunnable(this));
            // Give the user time to undo before the article is deleted for good
            try {
                fragment.articleAdapter.wait(fragment.getResources().getInteger(R.integer.undo_notificationbar_hide_delay));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // When undoClicked is false the removal becomes permanent; otherwise the article is put
            // back at its old index.
            if (!fragment.undoClicked) {
                fragment.setLoading(false);
                String[] selectionArgs = {articleUrl};
                String query = "SELECT * FROM freader_saved_articles WHERE articleUrl = ?";
                Cursor cursor = fragment.readDatabase.rawQuery(query, selectionArgs);
                if (cursor != null && cursor.getCount() > 0){
                    fragment.writeDatabase.delete("freader_saved_articles", "articleUrl=?", new String[]{articleUrl});
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else{
                fragment.setLoading(false);
                List<Article> articles = fragment.articleAdapter.getItems();
                // Other removals may have shortened the list meanwhile; then it goes at the end.
                articles.add(Math.min(position, articles.size()), article);
                fragment.getActivity().runOnUiThread(new NotifyAdaptersRunnable(this));
            }
        }
    }
}
