package com.dordalix.app.freader.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;

import com.dordalix.app.freader.fragments.ArticleListFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads one feed's articles from SQLite, or all saved articles when the source type is 11. A
 * Boolean argument adds a network sync. The result goes to the fragment on the UI thread.
 */
public final class ArticleLoadTask extends AsyncTask<Boolean, Integer, List<Article>> {
    /** Expire deleted articles older than 7 days. */
    private static final long DELETE_EXPIRES_MS = DateUtils.WEEK_IN_MILLIS;

    private Activity activity;
    private Fragment fragment;
    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;
    private String feedUrl = null;
    private int sourceType;
    private Object lock = new Object();
    private boolean refreshing = false;
    private boolean screenOffSeen = false;
    private boolean loaded = false;
    private boolean ready = false;
    /** Flag indicating if the feed was fetched from the network yet. */
    private boolean networkFetched = false;
    private List<Article> articles;
    /**
     * The setting is read once, when the task is created.
     */
    private int maxArticles = AppSettings.showArticleCount;

    /**
     * Constructor function.
     *
     * @param feedUrl -- the feed whose articles are loaded.
     * @param fragment -- the fragment to update.
     */
    public ArticleLoadTask(String feedUrl, int sourceType, FreaderDatabaseHelper dbHelper,
                           SQLiteDatabase readDb, SQLiteDatabase writeDb, Fragment fragment) {
        this.feedUrl = feedUrl;
        this.sourceType = sourceType;
        this.readDb = readDb;
        this.writeDb = writeDb;
        this.fragment = fragment;
        this.activity = fragment.getActivity();
    }

    /**
     * Query articles in the database, with optional network sync as well.
     *
     * @param args -- a Boolean indicating whether or not to sync the network.
     * @return A List of Article objects for displaying in UI.
     */
    @Override
    protected final List<Article> doInBackground(Boolean... args) {
        return loadArticles(args);
    }

    /**
     * Query the stored articles of this feed, or all saved articles.
     */
    private Cursor queryArticles() {
        // "rowid _id" exposes the SQLite rowid under the _id column name that Android cursor
        // adapters require.
        final String[] COLS_ARTICLES = new String[] { "rowid _id, articleTitle", "articleDesc", "articleImg",
                                                      "articleImgUrl", "articlePubTime", "articleUrl", "articleRead" };

        // Source type 11 lists the saved articles of all feeds.
        String selection;
        String[] selectionArgs;
        if (this.sourceType == 11) {
            selection = null;
            selectionArgs = null;
        } else {
            // Select all articles for ONE feed.
            selection = "feedUrl = ?";
            selectionArgs = new String[] { this.feedUrl };
        }

        // Both tables are read with the same columns, newest insert first.
        return this.sourceType == 11
                ? this.readDb.query("freader_saved_articles", COLS_ARTICLES, selection, selectionArgs, null, null,
                        "articleTimeStamp DESC")
                : this.readDb.query("freader_articles", COLS_ARTICLES, selection, selectionArgs, null, null,
                        "articleTimeStamp DESC");
    }

    private List<Article> readArticles(Cursor cursor) {
        // Add each one to the list.
        List<Article> result = new ArrayList<Article>();

        while (cursor.moveToNext()) {
            Article article = new Article();
            article.setTitle(cursor.getString(cursor.getColumnIndex("articleTitle")));
            try {
                article.setLink(new URL(cursor.getString(cursor.getColumnIndex("articleUrl"))));
                article.setDescription(cursor.getString(cursor.getColumnIndex("articleDesc")));
                article.setPubTime(cursor.getString(cursor.getColumnIndex("articlePubTime")));
                boolean read = false;
                int readVal = cursor.getInt(cursor.getColumnIndex("articleRead"));
                if (readVal == 1) {
                    // Only the value 1 means read; any other value reads as unread.
                    read = true; // 1 here means yes, I read it, no means I have not yet.
                }
                article.setRead(read);

                String image = cursor.getString(cursor.getColumnIndex("articleImg"));
                // Empty strings become null, so callers only need to test for null.
                if (image != null && !image.equalsIgnoreCase(""))
                    article.setImage(image);
                else
                    article.setImage(null);

                String imageUrl = cursor.getString(cursor.getColumnIndex("articleImgUrl"));
                if (imageUrl != null && !imageUrl.equalsIgnoreCase(""))
                    article.setImageUrl(imageUrl);
                else
                    article.setImageUrl(null);

                result.add(article);
            } catch (MalformedURLException e) {
                // Rows whose stored URL no longer parses are left out of the result.
                e.printStackTrace();
            }
        }
        // Sort by latest first.
        try {
            // compareTo orders by publish date, newest first. A comparison error is ignored.
            Collections.sort(result);
        } catch(Exception e) {}

        cursor.close();

        // Trim the excess articles and delete them from the database.
        if (this.sourceType != 11) {
            result = this.trimOverflow(result);
        }

        return result;
    }

    /**
     * If the total article count is higher than maxArticles, delete older ones.
     * @param articles -- sorted articles, latest first.
     * @return the retained articles.
     */
    private List<Article> trimOverflow(List<Article> articles) {
        // This is the caller's list itself, so the removals below change it in place.
        List<Article> retainedArticles = articles;
        SQLiteDatabase db = this.writeDb;
        List<Article> toDelete = new ArrayList<Article>();

        if (articles.size() > this.maxArticles) {
            // Walks from the tail so that remove(i) never shifts an index still to be visited. For
            // example, 55 articles with maxArticles 50 removes indexes 54 down to 50.
            for (int i = articles.size()-1; i >= maxArticles; i--) {
                String whereClause = "articleUrl=?";
                String articleURL = articles.get(i).getLink().toString();
                synchronized (ArticleListFragment.lock) {
                    db.delete("freader_articles", whereClause, new String[] { articleURL });
                }
                toDelete.add(articles.get(i));
                retainedArticles.remove(i);
            }

            // Sort by latest first.
            try {
                Collections.sort(retainedArticles);
            } catch(Exception e) {}
        }

        // Trimmed articles are recorded as deleted so isNewArticle rejects them on the next sync.
        // When nothing was trimmed, this gets an empty list and inserts nothing.
        saveDeletedArticles(toDelete);
        return retainedArticles;
    }

    /**
     * Load stored articles or fetch articles from the RSS source according to the feed URL.
     *
     * @param args -- if the first param is true, sync the feed.
     * @return List of Article objects, or null if nothing changed.
     */
    private List<Article> loadArticles(Boolean... args) {
        List<Article> result = null;

        boolean sync = (args != null) ? args[0].booleanValue() : false;
        if (!sync) {
            // The database-only load runs at most once per task, and only counts once stored rows
            // were found. Later calls return null.
            if (!this.loaded) {
                synchronized (lock) {
                    Cursor cursor;
                    cursor = queryArticles();
                    if (cursor != null && cursor.getCount() > 0) {
                        result = readArticles(cursor);
                        this.loaded = true;
                    } else if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else { // Sync.
            synchronized (lock) {
                // A task fetches from the network at most once. Any later sync call on the same
                // task returns null.
                if (!this.networkFetched) {
                    // Get new articles from network.
                    try {
                        String urlString = this.feedUrl;
                        if (!urlString.toLowerCase().matches("^\\w+://.*")) {
                            urlString = "http://" + urlString;
                        }
                        FeedParser parser = new FeedParser();
                        // If the task is cancelled before the fetch, articles keeps its old value
                        // (null on a first run), and nothing new is saved.
                        if (!this.isCancelled()) {
                            this.articles = parser.fetch(urlString);
                        }

                        if (this.articles != null) {
                            Collections.sort(this.articles);
                        }
                    } catch (Exception ignored) {
                    }

                    List<Article> newArticles = new ArrayList<Article>();

                    if (!this.isCancelled() && this.articles != null) {
                        for (int i = 0; i < this.articles.size(); i++) {
                            boolean powerOn = true;
                            if(this.activity != null) {
                                PowerManager pm = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
                                if(!pm.isScreenOn()) {
                                    powerOn = false;
                                }
                            }

                            // Remember that the screen was off during this sync.
                            if(!powerOn && !screenOffSeen) {
                                screenOffSeen = true;
                            }

                            // Check for duplicates.
                            if(this.articles.get(i).getTitle() != null &&
                               this.articles.get(i).getLink() != null) {
                                // Title and link are trimmed the same way saveArticles stores
                                // them, so the duplicate queries compare like with like.
                                if(isNewArticle(this.articles.get(i).getTitle().trim(),
                                            this.articles.get(i).getLink().toString().trim()))
                                    newArticles.add(this.articles.get(i));
                            }
                        }
                    }

                    int articleCount = newArticles.size();
                    saveArticles(newArticles);
                    // Set even when the fetch failed or found nothing, so this task won't fetch
                    // again.
                    this.networkFetched = true;

                    // If we have new articles, re-run the query, for inclusion in the UI.
                    if (articleCount > 0) {
                        Cursor cursor;
                        cursor = queryArticles();
                        if (cursor != null && cursor.getCount() > 0) {
                            result = readArticles(cursor);
                        }
                    }  // Else don't do anything; the existing list is still valid.
                }
            }  // end synch.
        }  // end else

        // Records whether this run was a sync; onPostExecute uses it to choose the loading state.
        this.refreshing = sync;

        return (result);
    }

    /**
     * Checks for duplicates in database.
     *
     * @param title
     * @param url
     * @return true if there is no duplicate, false if there is a duplicate.
     */
    private boolean isNewArticle(String title, String url) {
        boolean noDuplicateURL;
        boolean neverDeleted;
        boolean noDuplicateTitle = true;
        boolean titleNeverDeleted = true;
        Cursor cursor;
        final SQLiteDatabase readDb = this.readDb;

        // Check for duplicate URL in current articles.
        cursor = readDb.rawQuery("SELECT * FROM freader_articles WHERE feedUrl = ? AND articleUrl = ?",
                                 new String[] {this.feedUrl, url});
        // An existing row with the same feed and URL means the item is already stored.
        noDuplicateURL = cursor != null && cursor.getCount() <= 0;
        cursor.close();

        // Don't re-add previously deleted articles.
        cursor = readDb.rawQuery("SELECT * FROM freader_deleted_articles WHERE feedUrl = ? AND articleUrl = ?",
                new String[] {this.feedUrl, url});
        // Deleted records block re-adding only until purgeDeletedArticles drops them after
        // DELETE_EXPIRES_MS.
        neverDeleted = cursor != null && cursor.getCount() <= 0;
        cursor.close();

        try {
            // Check for duplicate Title in current articles.
            cursor = readDb.rawQuery("SELECT * FROM freader_articles WHERE feedUrl = ? AND articleTitle = ?",
                    new String[] {this.feedUrl, title});
            noDuplicateTitle = cursor != null && cursor.getCount() <= 0;
        } catch(Throwable e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        try {
            // Check for deleted duplicates by Title.
            cursor = readDb.rawQuery("SELECT * FROM freader_deleted_articles WHERE feedUrl = ? AND articleTitle = ?",
                    new String[] {this.feedUrl, title});
            titleNeverDeleted = cursor != null && cursor.getCount() <= 0;
        } catch(Throwable e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // Final result.
        return noDuplicateURL && neverDeleted && noDuplicateTitle && titleNeverDeleted;
    }

    /** Save a list of Article objects into the database.
     *
     * @param articles  -- List of articles to save.
     */
    private void saveArticles(List<Article> articles) {
        final SQLiteDatabase db = this.writeDb;
        ContentValues values = new ContentValues();

        // Iterate in reverse order to keep the database insert order.
        for (int i = articles.size() - 1; i >= 0; i--) {
            Article article = articles.get(i);
            if (article != null) {
                values.put("feedUrl", this.feedUrl);
                values.put("articleUrl", article.getLink().toString().trim());
                values.put("articleTitle", article.getTitle().trim());

                if(article.getDescription() != null &&
                   !article.getDescription().trim().equalsIgnoreCase("")) {
                    values.put("articleDesc", article.getDescription());
                } else {
                    // A missing or blank description falls back to the trimmed title, so a new
                    // row's articleDesc is never null.
                    values.put("articleDesc", article.getTitle().trim());
                }

                values.put("articlePubTime", article.getRawPubTime());
                // articleTimeStamp is the insert time, not the publish time. queryArticles sorts
                // by it and purgeDeletedArticles compares against it.
                values.put("articleTimeStamp", Long.valueOf(System.currentTimeMillis()));
                values.put("articleImg", (String) null);
                if(article.getImageUrl() != null &&
                   !article.getImageUrl().trim().equalsIgnoreCase("")) {
                    values.put("articleImgUrl", article.getImageUrl().trim());
                } else {
                    values.put("articleImgUrl", (String) null);
                }
                values.put("articleRead", Integer.valueOf(0)); // Default not read. So we need 1 for yes, 0 for no.

                // Insert to database.
                synchronized (ArticleListFragment.lock) {
                    db.insert("freader_articles", null, values);
                }

                // values is reused for every row, so it is cleared after each insert so that no
                // column carries over to the next article.
                values.clear();
            }
        } // end for
    }

    /**
     * Purges this feed's articles that were deleted at least DELETE_EXPIRES_MS time ago.
     *
     * @return true if purging was successful.
     */
    final boolean purgeDeletedArticles() {
        SQLiteDatabase db = this.writeDb;
        String selection = null;
        // Cutoff is now minus 604,800,000 ms. For example, now = 1,000,000,000 gives a cutoff of
        // 395,200,000.
        long deleteExpireTime = System.currentTimeMillis() - ArticleLoadTask.DELETE_EXPIRES_MS;
        selection = "articleTimeStamp < ? AND feedUrl = ?" ;
        String[] whereArgs = new String[] { (deleteExpireTime+""), this.feedUrl };
        synchronized (ArticleListFragment.lock) {
            db.delete("freader_deleted_articles",
                    selection, whereArgs);
            return true;
        }
    }

    /**
     * Record articles removed from the feed as deleted.
     *
     * @param articles  -- List of articles to delete.
     */
    private void saveDeletedArticles(List<Article> articles) {
        final SQLiteDatabase db = this.writeDb;
        ContentValues values = new ContentValues();
        Article article;

        for (int i = articles.size() - 1; i >= 0; --i) {
            article = articles.get(i);
            if (article != null) {
                values.put("feedUrl", this.feedUrl);
                values.put("articleUrl", article.getLink().toString().trim());
                values.put("articleTitle", article.getTitle().trim());
                values.put("articlePubTime", article.getRawPubTime());
                values.put("articleTimeStamp", new Long(System.currentTimeMillis()));
                if ( article.getImageUrl() != null )
                    values.put("articleImgUrl", article.getImageUrl().trim());
                else
                    values.put("articleImgUrl", (String)null);

                // Insert to database.
                db.insert("freader_deleted_articles", null, values);
                values.clear();
            }

        } // end for
    }

    /**
     * Update the fragment with the new article data.
     * @param result -- the loaded articles, or null.
     */
    @Override
    protected final void onPostExecute(List<Article> result) {

    	if (fragment instanceof ArticleListFragment) {
    		ArticleListFragment.pendingTasks.remove(this);

    		if(!refreshing)
    			((ArticleListFragment)this.fragment).setLoading(true);
            else
            	((ArticleListFragment)this.fragment).setLoading(false);

    		((ArticleListFragment)this.fragment).setArticles(result);

    		// loaded is true only after stored rows were found in the database.
    		if(loaded) {
    			((ArticleListFragment)this.fragment).requestRefresh();
    		}
    	}

    	// On finishing reading, we perform a cleanup process.
        // Purging runs on a plain thread, off the UI thread.
        Thread thread =  new Thread(new CleanupRunnable(this));
        thread.start();
    }
}
