/*
 * Loads a feed's articles for an InteractiveFragment on a background thread and shows them on the
 * UI thread. A run without a true parameter reads the stored rows once. A run with true fetches
 * the feed with FeedParser, keeps only articles whose link and title appear in neither
 * freader_articles nor freader_deleted_articles, inserts them and reads the table again. Each read
 * trims the list to maxArticleCount and moves the trimmed rows into freader_deleted_articles.
 * onPostExecute updates the adapter and views, may chain a fetching task, and starts a thread that
 * purges week-old deleted rows. The fragment's storedEntriesLoaded, fetchDone, syncFoundNothing
 * and needsReload flags carry state between tasks, and fragment.lock keeps reads and fetches from
 * overlapping.
 */
package com.dordalix.app.freader.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderTopic;
import com.dordalix.app.freader.adapter.InteractiveEntryAdapter;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.FeedParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the fragment's articles from the database and, when asked to, fetches the feed
 * in a background thread and stores the new articles.
 */
final class ArticleLoadTask
        extends AsyncTask {
    /**
     * Owning fragment, which holds the shared state and views used by every method here; the
     * runnables in this package reach it through this field.
     */
    final InteractiveFragment fragment;
    /**
     * Set in onPreExecute when freader_articles has no row for the feed URL, so a fetch that then
     * finds nothing new is flagged as finding nothing.
     */
    private boolean emptyFeed = false;
    /**
     * Picks the lighter progress UI in onPreExecute when entries are already shown; it stays false
     * for list type 11.
     */
    private boolean isRefresh = false;
    /**
     * Whether this run asked to fetch; onPostExecute chains a fetching task when it is false.
     */
    private boolean refreshing = false;

    public ArticleLoadTask(InteractiveFragment fragment, boolean isRefresh) {

        this.fragment = fragment;

        // List type 11 keeps isRefresh false, so onPreExecute always takes the full-progress
        // branch for it.
        if (fragment.listType != 11) {
            this.isRefresh = isRefresh;
        }
    }

    /**
     * Builds Article objects from the cursor rows, sorts them by Article's natural order, closes
     * the cursor and trims the list to maxArticleCount. A row whose articleUrl is not a valid URL
     * is skipped and its stack trace printed. Empty image strings become null, so later code needs
     * only a null check.
     */
    private List<Article> parseArticles(Cursor cursor) {
        List articles = new ArrayList();

        while (cursor.moveToNext()) {
            Article article = new Article();
            article.setTitle(cursor.getString(cursor.getColumnIndex("articleTitle")));

            try {
                article.setLink(new URL(cursor.getString(cursor.getColumnIndex("articleUrl"))));
                article.setDescription(cursor.getString(cursor.getColumnIndex("articleDesc")));
                article.setPubTime(cursor.getString(cursor.getColumnIndex("articlePubTime")));
                article.setRead(cursor.getInt(cursor.getColumnIndex("articleRead")) == 1);
                String img = cursor.getString(cursor.getColumnIndex("articleImg"));

                if ((img != null) && (!img.equalsIgnoreCase(""))) {
                    article.setImage(img);
                } else {
                    article.setImage(null);
                }

                String imgUrl = cursor.getString(cursor.getColumnIndex("articleImgUrl"));

                if ((imgUrl != null) && (!imgUrl.equalsIgnoreCase(""))) {
                    article.setImageUrl(imgUrl);
                } else {
                    article.setImageUrl(null);
                }

                articles.add(article);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }

        // Sorting comes before trimming, so removeOverflowArticles drops the items at the end of
        // the sorted order.
        Collections.sort(articles);
        cursor.close();

        return removeOverflowArticles(articles);
    }

    /**
     * Runs on the background thread. params[0] true fetches from the network, while false or null
     * params only read stored rows. Returns the freshly parsed list, or null when nothing was
     * read, in which case onPostExecute falls back to fragment.entries.
     */
    private List<Article> loadArticles(Boolean... params) {
        boolean doFetch = false;
        List entries = null;

        if (params != null) {
            doFetch = params[0];
        }

        if (!doFetch) {
            // storedEntriesLoaded is set after one successful database read, so later plain reads
            // do nothing until it is cleared.
            if (!this.fragment.storedEntriesLoaded) {
                // Holding fragment.lock keeps this read from overlapping another task's fetch and
                // insert, which take the same lock.
                synchronized (this.fragment.lock) {
                    Cursor cursor = queryArticles();
                    // An empty table leaves entries null and storedEntriesLoaded false, so a later
                    // plain load reads again.
                    if ((cursor != null)
                            && (cursor.getCount() > 0)) {
                        entries = this.fragment.entries = parseArticles(cursor);
                        this.fragment.storedEntriesLoaded = true;
                    }
                }
            }
        } else {
            synchronized (this.fragment.lock) {
                // fetchDone is set to true after every fetch, so further fetches do nothing
                // until it is reset to false.
                if (!this.fragment.fetchDone) {

                    try {
                        this.fragment.showSyncBar = true;
                        // Swipe-to-refresh is disabled on the UI thread for the whole fetch;
                        // EnableRefreshRunnable turns it back on at the end.
                        this.fragment.getActivity().runOnUiThread(new DisableRefreshRunnable(this));

                        String feedString = this.fragment.feedUrl;

                        if (!feedString.toLowerCase().matches("^\\w+://.*")) {
                            feedString = "http://" + feedString;
                        }

                        FeedParser parser;
                        parser = new FeedParser();
                        // If the task is cancelled before this point, cachedArticles keeps what
                        // the previous fetch left.
                        if (!isCancelled()) {
                            this.fragment.cachedArticles = parser.fetch(feedString);
                        }

                        // An empty, non-null result marks the sync as having found nothing; a null
                        // result does not.
                        if ((this.fragment.cachedArticles != null) && (this.fragment.cachedArticles.size() == 0)) {
                            this.fragment.syncFoundNothing = true;
                        }

                        if (this.fragment.cachedArticles != null) {
                            Collections.sort(this.fragment.cachedArticles);
                        }

                        if (this.fragment.cachedImages != null) {
                            this.fragment.cachedImages.clear();
                            this.fragment.cachedImages = null;
                        }

                        this.fragment.cachedImages = new ArrayList();

                    } catch (Exception e) {
                        // An exception from the fetch or sort is swallowed. cachedArticles keeps
                        // its earlier value, and a new empty image list is created so the code
                        // below can still append to it.
                        this.fragment.cachedImages = new ArrayList();
                    }

                    ArrayList newArticles = new ArrayList();
                    // Keeps the articles that have both a title and a link and that isNewArticle
                    // finds in neither table for this feed, compared by trimmed link and trimmed
                    // title.
                    if ((!isCancelled()) && (this.fragment.cachedArticles != null)) {

                        for (int i = 0; i < this.fragment.cachedArticles.size(); i++) {
                            // needsReload is set once if the screen turns out to be off while
                            // articles are processed.
                            if ((!InteractiveFragment.isScreenOn(this.fragment)) && (!this.fragment.needsReload)) {
                                this.fragment.needsReload = true;
                            }

                            if ((this.fragment.cachedArticles.get(i).getTitle() == null) || (this.fragment.cachedArticles.get(i).getLink() == null)) {

                                continue;
                            }

                            if (!isNewArticle(this.fragment.cachedArticles.get(i).getTitle().toString().trim(), this.fragment.cachedArticles.get(i).getLink().toString().trim())) {
                                continue;
                            }

                            newArticles.add(this.fragment.cachedArticles.get(i));
                        }
                    }

                    Iterator itr = newArticles.iterator();

                    // A first sync for the feed (no stored rows at onPreExecute) that yields
                    // nothing new also counts as finding nothing.
                    if (newArticles.size() == 0 && emptyFeed) {
                        this.fragment.syncFoundNothing = true;
                    }
                    while (itr.hasNext()) {

                        if ((!InteractiveFragment.isScreenOn(this.fragment)) && (!this.fragment.needsReload)) {
                            this.fragment.needsReload = true;
                        }

                        // Images are not downloaded; a null placeholder keeps the list aligned with the articles.
                        try {
                            Article art = (Article) itr.next();
                            if ((art != null) && (art.getImageUrl() != null)) {
                                if (!new URL(art.getImageUrl().toString()).toString().equalsIgnoreCase("null")) {
                                    this.fragment.cachedImages.add(null);
                                } else {
                                    this.fragment.cachedImages.add(null);
                                }
                            } else {
                                this.fragment.cachedImages.add(null);
                            }

                        } catch (MalformedURLException e) {
                            this.fragment.cachedImages.add(null);
                            e.printStackTrace();
                        } catch (IOException e) {
                            this.fragment.cachedImages.add(null);
                            e.printStackTrace();
                        } catch (Exception e) {
                            this.fragment.cachedImages.add(null);
                            e.printStackTrace();
                        }
                    }

                    // Inserts before fetchDone changes; cachedImages is then cleared and set to
                    // null because the insert has used it.
                    insertArticles(newArticles, this.fragment.cachedImages);
                    this.fragment.fetchDone = true;
                    this.fragment.cachedImages.clear();
                    this.fragment.cachedImages = null;

                    // The table is read again only when something was inserted; otherwise entries
                    // stays null and onPostExecute reuses fragment.entries.
                    if (newArticles.size() > 0) {
                        Cursor cursor = queryArticles();

                        if ((cursor != null) && (cursor.getCount() > 0)) {
                            entries = this.fragment.entries = parseArticles(cursor);
                        }
                    }

                    this.fragment.fetchDone = true;
                    this.fragment.showSyncBar = false;
                    this.fragment.getActivity().runOnUiThread(new EnableRefreshRunnable(this));
                }
            }
        }

        // Set even when the fetch block was skipped because fetchDone was already true, so a fetch
        // run does not chain another fetch through the !refreshing test.
        this.refreshing = doFetch;

        return entries;
    }

    /**
     * Records trimmed articles in freader_deleted_articles with the current time. isNewArticle
     * then rejects them on later fetches, and purgeDeletedArticles removes them after a week.
     * Iterates from the last index down and skips null entries, reusing one ContentValues that is
     * cleared after each row.
     */
    private void insertDeletedArticles(List<Article> articles) {
        SQLiteDatabase db = this.fragment.writeDb;
        ContentValues values = new ContentValues();

        for (int i = articles.size() - 1; i >= 0; i--) {
            Article article = articles.get(i);

            if (article != null) {
                values.put("feedUrl", this.fragment.feedUrl);
                values.put("articleUrl", article.getLink().toString().trim());
                values.put("articleTitle", article.getTitle().trim());
                values.put("articlePubTime", article.getRawPubTime());
                values.put("articleTimeStamp", Long.valueOf(System.currentTimeMillis()));

                if (article.getImageUrl() != null) {
                    values.put("articleImgUrl", article.getImageUrl().trim());
                } else {
                    values.put("articleImgUrl", (String) null);
                }

                db.insert("freader_deleted_articles", null, values);
                values.clear();
            }
        }
    }

    /**
     * Writes each new article to freader_articles as unread. It goes from the last index to the
     * first, so index 0 gets the same or a later timestamp and sorts first under the DESC order in
     * queryArticles. imgs must be at least as long as articles, because imgs.get(i) is read by the
     * same index.
     */
    private void insertArticles(List<Article> articles, List<Bitmap> imgs) {
        SQLiteDatabase db = this.fragment.writeDb;
        ContentValues values = new ContentValues();
        int counter = 0;

        for (int i = articles.size() - 1; i >= 0; i--) {
            Article article = articles.get(i);

            if (article != null) {
                values.put("feedUrl", this.fragment.feedUrl);
                values.put("articleUrl", article.getLink().toString().trim());
                values.put("articleTitle", article.getTitle().trim());

                // A null or blank description is replaced by the trimmed title.
                if ((article.getDescription() != null) && (!article.getDescription().trim().equalsIgnoreCase(""))) {
                    values.put("articleDesc", article.getDescription());
                } else {
                    values.put("articleDesc", article.getTitle().trim());
                }

                values.put("articlePubTime", article.getRawPubTime());
                values.put("articleTimeStamp", Long.valueOf(System.currentTimeMillis()));
                Bitmap img = imgs.get(i);
                // A bitmap is stored as Base64 text of a quality-100 JPEG, and then recycled.
                if (img != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    values.put("articleImg", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                    values.put("articleImgUrl", article.getImageUrl().trim());
                    img.recycle();
                } else {

                    values.put("articleImg", (String) null);

                    if ((article.getImageUrl() != null) && (!article.getImageUrl().trim().equalsIgnoreCase(""))) {
                        values.put("articleImgUrl", article.getImageUrl().trim());
                    } else {
                        values.put("articleImgUrl", (String) null);
                    }
                }

                values.put("articleRead", Integer.valueOf(0));
                // Writes synchronize on the pager object, the same monitor the deletes in this
                // class use.
                synchronized (this.fragment.pager) {
                    // insert returns -1 when the row was not written, so counter counts only
                    // successful rows.
                    if (db.insert("freader_articles", null, values) != -1L) {
                        counter++;
                    }
                }
                values.clear();
            }

        }

        // Only shows the message when there are new articles and this fragment is the page currently shown.
        if ((counter > 0) && (this.fragment == ((FreaderTopic) this.fragment.getActivity()).getFragments().get(this.fragment.pager.getCurrentItem()))) {
            this.fragment.showMessage("New Entries : " + counter);
        }
    }

    /**
     * Deletes records older than 7 days.
     */
    private boolean purgeDeletedArticles() {
        // The cutoff is the current time minus 604,800,000 ms; rows for this feed stamped before
        // it are deleted.
        long purgeTime = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS;
        String[] whereArgs = new String[]{"" + purgeTime, this.fragment.feedUrl};

        synchronized (this.fragment.pager) {
            this.fragment.writeDb.delete("freader_deleted_articles", "articleTimeStamp < ? AND feedUrl = ?", whereArgs);
        }

        return true;
    }

    /**
     * Package-level entry point that lets PurgeDeletedArticlesRunnable run the private purge; it
     * always returns true.
     */
    static boolean purge(ArticleLoadTask task) {
        return task.purgeDeletedArticles();
    }

    /**
     * An article is new only when neither its link nor its title matches a row for this feed in
     * freader_articles or freader_deleted_articles. All four lookups run even after an earlier one
     * finds a match, and a title lookup that throws counts as no match.
     */
    private boolean isNewArticle(String title, String link) {
        SQLiteDatabase db = this.fragment.readDb;
        String[] whereArgsUrl = new String[]{this.fragment.feedUrl, link};
        Cursor cursor = db.rawQuery("SELECT * FROM freader_articles WHERE feedUrl = ? AND articleUrl = ?", whereArgsUrl);
        boolean newArticle1 = cursor != null && cursor.getCount() <= 0;

        cursor.close();
        cursor = db.rawQuery("SELECT * FROM freader_deleted_articles WHERE feedUrl = ? AND articleUrl = ?", whereArgsUrl);
        boolean newArticle2 = cursor != null && cursor.getCount() <= 0;

        cursor.close();
        String[] whereArgsTitle = new String[]{this.fragment.feedUrl, title};

        boolean newArticle3;
        try {
            cursor = db.rawQuery("SELECT * FROM freader_articles WHERE feedUrl = ? AND articleTitle = ?", whereArgsTitle);
            newArticle3 = cursor != null && cursor.getCount() <= 0;
        } catch (Throwable e) {
            e.printStackTrace();
            newArticle3 = true;
        } finally {
            cursor.close();
        }

        boolean newArticle4;
        try {
            cursor = db.rawQuery("SELECT * FROM freader_deleted_articles WHERE feedUrl = ? AND articleTitle = ?", whereArgsTitle);
            newArticle4 = cursor != null && cursor.getCount() <= 0;
        } catch (Throwable e) {
            e.printStackTrace();
            newArticle4 = true;
        } finally {
            cursor.close();
        }

        return newArticle1 && newArticle2 && newArticle3 && newArticle4;
    }

    /**
     * Returns rows with the newest timestamp first. List type 11 reads all of
     * freader_saved_articles; other types read freader_articles filtered by feedUrl. The first
     * column string puts rowid aliased as _id and articleTitle into one entry, which the generated
     * SELECT turns into two result columns.
     */
    private Cursor queryArticles() {
        String[] columns = new String[]{"rowid _id, articleTitle", "articleDesc", "articleImg", "articleImgUrl", "articlePubTime", "articleUrl",
                "articleRead"};
        String selection = (this.fragment.listType == 11 ? null : "feedUrl = ?");
        String[] selectionArgs = (this.fragment.listType == 11 ? null : new String[]{String.valueOf(this.fragment.feedUrl)});
        Cursor cursor = this.fragment.listType == 11 ?
                this.fragment.readDb.query("freader_saved_articles", columns, selection, selectionArgs, null, null, "articleTimeStamp DESC") :
                this.fragment.readDb.query("freader_articles", columns, selection, selectionArgs, null, null, "articleTimeStamp DESC");

        // For list type 11 the drawer is locked closed on the UI thread, because this runs on a
        // background thread.
        if (this.fragment.listType == 11) {
            this.fragment.getActivity().runOnUiThread(new DrawerLockRunnable(this));
        }

        return cursor;
    }

    /**
     * Keeps at most fragment.maxArticleCount articles. For example, 30 articles with
     * maxArticleCount 25 deletes indices 29 down to 25, from the saved list for type 11.
     */
    private List<Article> removeOverflowArticles(List<Article> articles) {
        SQLiteDatabase db = this.fragment.writeDb;
        ArrayList removeArticles = new ArrayList();

        if (articles.size() > this.fragment.maxArticleCount) {

            // Walking from the end means removing index i never shifts the indices still to visit.
            // Each removed link is deleted from the table by articleUrl.
            for (int i = articles.size() - 1; i >= this.fragment.maxArticleCount; i--) {
                String id = articles.get(i).getLink().toString();
                synchronized (this.fragment.pager) {
                    db.delete(this.fragment.listType == 11 ? "freader_saved_articles" : "freader_articles", "articleUrl=?", new String[]{id});
                }
                removeArticles.add(articles.get(i));
                articles.remove(i);
            }

            Collections.sort(articles);
        }

        // Runs even with an empty list, which inserts nothing. For list type 11 the trimmed saved
        // articles are also recorded under this fragment's feed URL.
        insertDeletedArticles(removeArticles);
        return articles;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The Boolean[] cast relies on callers passing a Boolean array, as the chained fetch in
        // onPostExecute does.
        return loadArticles((Boolean[]) params);
    }

    /**
     * Clearing storedEntriesLoaded lets the next plain load read the database again.
     */
    @Override
    protected final void onCancelled() {
        this.fragment.storedEntriesLoaded = false;
        this.fragment.needsReload = true;
    }

    @Override
    protected final void onPostExecute(Object result) {
        List entries = (List) result;

        // A non-empty result from this run goes into the adapter, which is created and attached
        // the first time.
        if ((entries != null) && (entries.size() > 0)) {
            if (this.fragment.entryAdapter == null) {
                this.fragment.entryAdapter = new InteractiveEntryAdapter(this.fragment.getActivity(), entries, null);
                this.fragment.listView.setAdapter(this.fragment.entryAdapter);
            } else {

                this.fragment.entryAdapter.setItems(entries);
                this.fragment.entryAdapter.notifyDataSetChanged();
            }
        } else if ((this.fragment.entries != null) && (this.fragment.entries.size() > 0)) {
            // Otherwise the previously loaded fragment.entries are shown again. The adapter is
            // attached if the list view holds a different one, and any earlier found-nothing state
            // is cleared.
            if (this.fragment.entryAdapter == null) {
                this.fragment.entryAdapter = new InteractiveEntryAdapter(this.fragment.getActivity(), this.fragment.entries, null);
            }

            if ((this.fragment.listView != null) && (!(this.fragment.listView.getAdapter() instanceof InteractiveEntryAdapter))) {
                this.fragment.listView.setAdapter(this.fragment.entryAdapter);
                this.fragment.entryAdapter.notifyDataSetChanged();
            } else {

                this.fragment.entryAdapter.setItems(this.fragment.entries);
                this.fragment.entryAdapter.notifyDataSetChanged();
            }

            this.fragment.syncFoundNothing = false;
        } else if ((this.fragment.listType != 11) && (!this.fragment.syncFoundNothing)) {
            // With nothing to show on a list other than type 11 and no found-nothing flag,
            // fetchDone is cleared and refreshing set false, so a fetch task is chained below.
            this.fragment.fetchDone = false;
            this.refreshing = false;
        }

        // Every progress indicator and the menu item's spinning action view are cleared, whatever
        // the outcome.
        this.fragment.interProgress.setVisibility(View.GONE);
        this.fragment.syncProgress.setVisibility(View.GONE);
        this.fragment.initialSyncText.setVisibility(View.GONE);

        if (this.fragment.menuItem != null) {
            if (this.fragment.menuItem.getActionView() != null) {
                this.fragment.menuItem.getActionView().clearAnimation();
            }

            this.fragment.menuItem.setActionView(null);
        }

        InteractiveFragment.setLoadingFinished(this.fragment, true);
        // The refresh gesture stays disabled while the web view or its progress is showing and a
        // page load or slide animation is still running.
        if (((this.fragment.webView.getVisibility() == View.VISIBLE) || (this.fragment.webProgress.getVisibility() == View.VISIBLE)) && ((fragment.webLoading) || (fragment.hideAnimating) || (fragment.showAnimating))) {
            this.fragment.swipeRefresh.setEnabled(false);
        }

        // syncFoundNothing marks a sync that found nothing new: keep showing old entries with a failure
        // toast, or show the empty or error view.
        if (this.fragment.syncFoundNothing) {

            // Old entries still exist, so a failure toast is posted and the list is shown unless
            // the web view is in front.
            if ((entries != null) && (entries.size() != 0)) {
                this.fragment.getActivity().runOnUiThread(new SyncFailureToast(this));
                if ((this.fragment.webView.getVisibility() != View.VISIBLE) && (this.fragment.webProgress.getVisibility() != View.VISIBLE)) {
                    if ((!fragment.webLoading) && (!fragment.hideAnimating) && (!fragment.showAnimating)) {
                        this.fragment.listView.setVisibility(View.VISIBLE);
                        this.fragment.swipeRefresh.setEnabled(true);
                    }

                    this.fragment.getActivity().invalidateOptionsMenu();
                }
            } else {

                // Nothing to show: the list is hidden, list type 11 shows the favorites-empty
                // views and other types show the feed error views.
                this.fragment.listView.setVisibility(View.GONE);

                if (this.fragment.listType == 11) {
                    this.fragment.favoritesEmptyImage.setVisibility(View.VISIBLE);
                    this.fragment.favoritesEmptyText.setVisibility(View.VISIBLE);
                } else {

                    this.fragment.rssErrorText.setVisibility(View.VISIBLE);
                    this.fragment.rssErrorImage.setVisibility(View.VISIBLE);
                }

                this.fragment.getActivity().invalidateOptionsMenu();
            }

            // Clearing storedEntriesLoaded lets the next plain load read the database again.
            this.fragment.storedEntriesLoaded = false;
        } else {

            if ((this.fragment.webView.getVisibility() != View.VISIBLE) && (this.fragment.webProgress.getVisibility() != View.VISIBLE)) {
                if ((!fragment.webLoading) && (!fragment.hideAnimating) && (!fragment.showAnimating)) {
                    this.fragment.listView.setVisibility(View.VISIBLE);
                    this.fragment.swipeRefresh.setEnabled(true);
                }

                this.fragment.rssErrorText.setVisibility(View.GONE);
                this.fragment.rssErrorImage.setVisibility(View.GONE);
                this.fragment.favoritesEmptyImage.setVisibility(View.GONE);
                this.fragment.favoritesEmptyText.setVisibility(View.GONE);
                this.fragment.getActivity().invalidateOptionsMenu();
            }
        }

        // This task leaves the fragment's shared task list before any follow-up task is added to
        // it.
        InteractiveFragment.loadTasks.remove(this);
        // For an external link, a thread waits briefly and then auto-clicks the first item if its
        // link matches. refreshing is forced true, so no fetch is chained unless
        // pendingFavoriteCheck is still set.
        if (this.fragment.isExternalLink()) {
            InteractiveFragment.resetSyncBarPadding(this.fragment);
            (new Thread(new DelayedRunnable(this))).start();
            InteractiveFragment.clearPendingFavoriteCheck(this.fragment, false);
            this.refreshing = true;
        }

        // Chains one fetching task on the thread pool, stored as currentTask and added to
        // loadTasks. After a fetch, refreshing is true, so that task chains again only through the
        // reset above or a pending favorite check.
        if ((this.fragment.pendingFavoriteCheck) || (!this.refreshing)) {
            this.fragment.currentTask = new ArticleLoadTask(this.fragment, true);
            InteractiveFragment.loadTasks.add(this.fragment.currentTask);
            Boolean[] params = new Boolean[]{true};
            InteractiveFragment.clearPendingFavoriteCheck(this.fragment, false);
            this.fragment.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }

        (new Thread(new PurgeDeletedArticlesRunnable(this))).start();
    }

    @Override
    protected final void onPreExecute() {
        // List type 11 skips the sync-bar padding reset; every type then pads the sync bar.
        if (this.fragment.listType != 11) {
            InteractiveFragment.resetSyncBarPadding(this.fragment);
        }

        this.fragment.padSyncBar();

        // With entries already on screen, a refresh shows only a small indicator: a spinning
        // action view in the menu item, the refresh-all sync animation, or the sync progress view.
        if ((this.isRefresh) && (this.fragment.entries != null) && (this.fragment.entries.size() > 0)) {
            if (this.fragment.menuItem != null) {
                MenuItem item = this.fragment.menuItem;
                View iv = ((LayoutInflater) this.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_progressbar, null);

                ImageView rotate = (ImageView) iv.findViewById(R.id.syncRotateImage);
                Animation animation = AnimationUtils.loadAnimation(this.fragment.getActivity(), R.anim.rotate_clock_wise);
                animation.setRepeatCount(Animation.INFINITE);
                rotate.startAnimation(animation);
                item.setActionView(iv);
                this.fragment.syncProgress.setVisibility(View.VISIBLE);
            } else if (this.fragment.refreshAll) {
                // refreshAll is cleared when used, so the next refresh falls through to the plain
                // progress view unless the flag is set again.
                this.fragment.refreshAll = false;
                InteractiveFragment.startSyncAnimation(this.fragment);
            } else {
                this.fragment.syncProgress.setVisibility(View.VISIBLE);
            }
        } else {

            // Otherwise the list is hidden behind the full progress view, and a query on
            // freader_articles decides whether this is the first sync for the feed.
            this.fragment.listView.setVisibility(View.GONE);
            this.fragment.interProgress.setVisibility(View.VISIBLE);
            String[] whereArgs = new String[]{this.fragment.feedUrl};
            Cursor cursor = this.fragment.readDb.rawQuery("SELECT * FROM freader_articles WHERE feedUrl =?", whereArgs);
            boolean noStoredArticles = cursor != null && cursor.getCount() <= 0;

            cursor.close();
            // emptyFeed is read later by loadArticles on the background thread.
            this.emptyFeed = noStoredArticles;
            if ((noStoredArticles) && (this.fragment.listType != 11)) {
                this.fragment.initialSyncText.setVisibility(View.VISIBLE);
            } else {

                this.fragment.initialSyncText.setVisibility(View.GONE);
            }
        }
    }
}
