/*
 * Shows one topic's articles as cards in a RecyclerView inside a material view pager. Articles
 * load through ArticleLoadTask on the thread pool, and the task hands its result back through
 * setArticles, which either renders it with showArticles or shows an error or empty-favorites
 * view. Opening an article starts a browser activity, then marks the article read in memory and in
 * the database after short delays. Favorites are copied into, or deleted from,
 * freader_saved_articles. Read-flag updates and favorite inserts synchronize on the static lock.
 * The lifecycle callbacks cancel load tasks and pause, resume or destroy the adapter's ad views on
 * background threads.
 */
package com.dordalix.app.freader.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderTopicMaterial;
import com.dordalix.app.freader.activities.FreaderWebBrowser;
import com.dordalix.app.freader.activities.FreaderWebBrowserPager;
import com.dordalix.app.freader.adapter.CardAdapter;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.ArticleLoadTask;
import com.dordalix.app.freader.helper.Feed;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;
import com.dordalix.app.freader.util.FavoriteUndoListener;
import com.dordalix.app.freader.util.FavoriteUndoNotificationBar;
import com.github.florent37.materialviewpager.MaterialViewPager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class ArticleListFragment extends Fragment implements FavoriteUndoListener {

    /**
     * Shared by every instance: ToastRunnable cancels the toast held here before it shows a new
     * one, so a new message replaces the old one instead of queuing behind it.
     */
    static Toast toast;

    /**
     * Static monitor held around the writes in updateReadFlag and the insert in toggleFavorite, so
     * fragments for different topics do not write through the shared database at the same time.
     */
    public static final Object lock = new Object();

    // Task handling related fields
    public static List<ArticleLoadTask> pendingTasks = new ArrayList<>();
    /**
     * loadTask comes from loadArticles, which passes true to the task; refreshTask comes from
     * onViewCreated and onActivityResult, which pass a null parameter array. onPause cancels both.
     */
    private ArticleLoadTask loadTask;
    private ArticleLoadTask refreshTask;
    /**
     * If this is true when setArticles runs, and no activity result came in first, setArticles
     * chains another loadArticles. Only setLoading sets it to true; every path that starts a task
     * resets it to false.
     */
    private boolean loading = false;
    /**
     * Set only by requestRefresh; on the next onViewCreated it makes the fragment redisplay the
     * articles it already holds instead of starting a task.
     */
    private boolean pendingRefresh = false;
    /**
     * Set by onActivityResult so that the next setArticles does not chain a loadArticles;
     * setArticles clears it again.
     */
    private boolean resultReceived = false;
    // Swipe to Refresh layout container
    private SwipeRefreshLayout swipeRefresh;
    // ProgressBar
    private ProgressBar progressBar;
    // Error handling & messages
    ImageView errorImage;
    TextView errorText;
    private ImageView emptyFavoritesImage;
    private TextView emptyFavoritesText;
    private TextView initialSyncText;
    // Recycler view & Adapter
    private RecyclerView recyclerView;
    /**
     * The RecyclerViewMaterialAdapter that wraps articleAdapter; its placeholder size follows the
     * span count and is updated in onConfigurationChanged and onResume.
     */
    RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The card adapter that holds the article items; it is created once in showArticles and reused
     * for later results.
     */
    CardAdapter articleAdapter;
    // Articles
    private List<Article> articles = new ArrayList<>();
    /**
     * Links of the displayed articles in list order, rebuilt in showArticles and passed to the
     * pager browser in openArticle.
     */
    private ArrayList<String> articleUrls = new ArrayList<>();

    // The Topic whose articles are scheduled to be displayed in this Fragment
    private Feed topic;
    /**
     * Passed to every ArticleLoadTask. The value 11 makes updateReadFlag and toggleFavorite work
     * against freader_saved_articles instead of freader_articles.
     */
    private int categoryId;
    // Fonts
    private Typeface typeface = FontSpan.typefaceCache.get(AppSettings.fontRegular);
    /**
     * Both typefaces are read from the cache when the fragment object is built, so a later change
     * to the AppSettings font names does not reach an existing instance.
     */
    private Typeface typefaceBold = FontSpan.typefaceCache.get(AppSettings.fontBold);
    // Database
    private FreaderDatabaseHelper dataSource;
    /**
     * Supplied by newInstance; this class uses these handles but never opens or closes them.
     */
    SQLiteDatabase readDatabase;
    SQLiteDatabase writeDatabase;
    FavoriteUndoNotificationBar undoBar;
    // Material ViewPager
    MaterialViewPager viewPager;
    /**
     * Written only by setSearchMode; showArticles turns search mode off after each display.
     */
    private boolean searchActive = false;
    private String searchQuery = null;

    /**
     * Set to true under articleAdapter's monitor in onUndoClicked, together with the notify.
     */
    boolean undoClicked = false;

    /**
     * Header image choices for showRandomBanner; when this is null or empty, that method falls
     * back to a fixed default image.
     */
    private List<String> bannerUrls;

    /**
     * Assigns every collaborator straight to fields and attaches an empty Bundle. An instance
     * created any other way therefore has a null topic, and onViewCreated then finishes the host
     * activity.
     */
    public static ArticleListFragment newInstance(Feed page, int category, FreaderDatabaseHelper dataSource, SQLiteDatabase
            readDatabase, SQLiteDatabase writeDatabase, MaterialViewPager viewPager) {

        ArticleListFragment fragment = new ArticleListFragment();
        Bundle b = new Bundle();

        fragment.topic = page;
        fragment.dataSource = dataSource;
        fragment.readDatabase = readDatabase;
        fragment.writeDatabase = writeDatabase;
        fragment.setArguments(b);
        fragment.categoryId = category;
        fragment.viewPager = viewPager;

        return fragment;
    }

    /**
     * Only inflates the layout; every view lookup and all setup happen in onViewCreated.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Create the RecyclerView for the current Fragment and attach the Layout Manager to it
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Set the number of columns if we are in portrait or landscape mode accordingly
        layoutManager = new GridLayoutManager(getActivity(), 1);
        // Landscape gives two columns and portrait one. onConfigurationChanged and onResume apply
        // the same rule later.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((GridLayoutManager) layoutManager).setSpanCount(2);
        } else {
            ((GridLayoutManager) layoutManager).setSpanCount(1);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The list stays hidden until showArticles runs. loadArticles, setArticles and
        // onActivityResult check this visibility to choose between the progress bar and the swipe
        // spinner.
        recyclerView.setVisibility(View.GONE);

        // Every later step needs topic for its name and URL, so without it the fragment does no
        // setup.
        if (topic == null) {
            // Just close this activity if somehow we are trying to open a topic page without any info about it
            getActivity().finish();
        } else {
            // If the above check is passed, we know that topic is not null

            // Set the heading
            SpannableString s = new SpannableString(topic.getName());
            // The span covers the whole title, from 0 to its length.
            s.setSpan(new FontSpan(getActivity(), AppSettings.fontRegular), 0, s.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            // The title is set only when the host is FreaderTopicMaterial; in any other host the
            // action bar is left as it is.
            if (getActivity() instanceof FreaderTopicMaterial) {
                if (AppSettings.useAppFont) {
                    ((FreaderTopicMaterial) getActivity()).getSupportActionBar().setTitle(s);
                } else {
                    ((FreaderTopicMaterial) getActivity()).getSupportActionBar().setTitle(topic.getName());
                }
            }

            // Initialize the ProgressBar from the XML layout resource
            if (progressBar != null) {
                // progressBar is still null on the first view creation, so this cleanup only runs
                // when the same instance gets a new view.
                progressBar.destroyDrawingCache();
                progressBar = null;
            }
            progressBar = (ProgressBar) view.findViewById(R.id.recyclerProgBar);
            progressBar.setVisibility(View.GONE);

            initialSyncText = ((TextView) view.findViewById(R.id.initial_sync_text_view));
            // Set the font if the app font is enabled
            if (AppSettings.useAppFont) {
                initialSyncText.setTypeface(typeface);
            }
            initialSyncText.setVisibility(View.GONE);

            // Initialize ImageView element
            errorImage = ((ImageView) view.findViewById(R.id.rss_feed_error_image_view));
            // Hide the ImageView by default
            errorImage.setVisibility(View.GONE);
            // Also set the OnClickListener so we can retry the request by just clicking on the image
            errorImage.setOnClickListener(new OnErrorRetryClickListener(this));

            // Initialize error text
            errorText = ((TextView) view.findViewById(R.id.rss_feed_error_text_view));
            if (AppSettings.useAppFont) {
                errorText.setTypeface(typeface);
            }
            errorText.setVisibility(View.GONE);

            emptyFavoritesImage = ((ImageView) view.findViewById(R.id.empty_favorites_image_view));
            // Hide the ImageView by default
            emptyFavoritesImage.setVisibility(View.GONE);

            // Initialize empty favorites text
            emptyFavoritesText = ((TextView) view.findViewById(R.id.empty_favorites_text_view));
            if (AppSettings.useAppFont) {
                emptyFavoritesText.setTypeface(typeface);
            }
            emptyFavoritesText.setVisibility(View.GONE);

            // Look up the swipe container view
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
            // Setup refresh listener which triggers new data loading
            swipeRefresh.setOnRefreshListener(new PullRefreshListener(this));
            // Configure the refreshing colors
            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            // Swipe to refresh is disabled by default. We'll enable it after successfully loading/refreshing the articles.
            swipeRefresh.setEnabled(false);

            // When a refresh was requested and an article list exists, the list is shown again
            // without starting a task. Otherwise a refresh task starts behind the progress bar.
            if (pendingRefresh && articles != null) {
                showArticles();
            } else {
                refreshTask = new ArticleLoadTask(topic.getUrl(), categoryId, dataSource, readDatabase, writeDatabase, this);
                pendingTasks.add(refreshTask);
                // The cast makes the varargs parameter a null array rather than an array holding
                // one null, which sets this task apart from loadArticles' forced load that passes
                // true.
                refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
                progressBar.setVisibility(View.VISIBLE);
                loading = false;
            }

            // The undo bar gets this fragment as its FavoriteUndoListener, so its undo tap reaches
            // onUndoClicked.
            undoBar = new FavoriteUndoNotificationBar(view.findViewById(R.id.favoriteUndoNotificationBar), this);
        }
    }

    /**
     * Used by pull-to-refresh, by the error-image retry and by setArticles when a chained load is
     * due. The spinner shown depends on the state of the list: the progress bar while it is
     * hidden, the swipe indicator once it is visible. The task itself is started with true.
     */
    final void loadArticles() {
        if (recyclerView.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            swipeRefresh.setRefreshing(true);
        }
        loadTask = new ArticleLoadTask(topic.getUrl(), categoryId, dataSource, readDatabase, writeDatabase, this);
        pendingTasks.add(loadTask);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        loading = false;
    }

    /**
     * Builds both a font-styled and a plain version of the message, and ToastRunnable chooses
     * between them when it runs. Posting through runOnUiThread makes the toast on the UI thread
     * whichever thread calls this.
     */
    private void showToast(String message) {
        final String msg = message;
        SpannableString s = new SpannableString(message);
        s.setSpan(new FontSpan(this.getActivity(), AppSettings.fontRegular), 0, s.length(), 0);
        getActivity().runOnUiThread(new ToastRunnable(this, s, msg));
    }

    /*
     * Show Articles for the current topic.
     * First check if this Fragment is still attached to an Activity. If it is,
     * create a new Adapter or update the existing one with the articles to show in this fragment.
     * Finally set the adapter for the Recycler View. Enable swipe to refresh option.
     * Also remove the ProgressBar from the layout.
     */
    private void showArticles() {

        // When the fragment is detached, no views are touched, but the URL list below is still
        // rebuilt from articles.
        if (getActivity() != null) {
            // If we haven't already created an adapter for this topic, create it
            // with the list of articles and a reference to this fragment.
            if (articleAdapter == null) {
                articleAdapter = new CardAdapter(articles, this);
                // The wrapper takes the span count that applies when it is created; later
                // rotations only change its placeholder size.
                adapter = new com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter(articleAdapter, ((GridLayoutManager) layoutManager).getSpanCount());
            } else {// Otherwise, just set the dataset for this adapter
                // Later results reuse both adapters, and the inner and the wrapping adapter are
                // each notified so the wrapper's placeholders and the cards stay in step.
                articleAdapter.setItems(articles);
                articleAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                // notify the TabStrip so that it changes its color according to the recyclerview.
                viewPager.getPagerTitleStrip().notifyDataSetChanged();
            }

            // assign this adapter to the recycler view
            if (recyclerView.getAdapter() == null) {
                // The adapter is attached, and the RecyclerView registered with
                // MaterialViewPagerHelper, only the first time, when the view has no adapter yet.
                recyclerView.setAdapter(adapter);
                com.github.florent37.materialviewpager.MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);
            }

            getActivity().invalidateOptionsMenu();

            // The tab strip and the wrapping adapter are handed to the card adapter on every
            // display, not only when it is created.
            articleAdapter.setTabStrip(viewPager.getPagerTitleStrip());
            articleAdapter.setParentAdapter(adapter);

            // Make the progress bar disappear since we have the content to display now
            progressBar.setVisibility(View.GONE);
            emptyFavoritesText.setVisibility(View.GONE);
            emptyFavoritesImage.setVisibility(View.GONE);
            errorImage.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Enable swipe to refresh now that the loading/refreshing has finished
            if (swipeRefresh != null) {
                swipeRefresh.setEnabled(true);
                swipeRefresh.setRefreshing(false);
            }
        }

        // Add all the retrieved urls to the ArrayList
        if (articleUrls != null)
            articleUrls.clear();
        // Articles with a null link are skipped, so positions here can differ from positions in
        // articles: for three articles whose middle link is null, the list holds two URLs.
        for (Article item : articles) {
            if (item.getLink() != null)
                articleUrls.add(item.getLink().toString());
        }
        // Leaving search mode calls setSearchMode with false, which does not touch the database.
        if (searchActive) {
            if (searchQuery != null && !searchQuery.equalsIgnoreCase("")) {
                loading = false;
            }
            this.setSearchMode(false, null);
        }
    }

    /**
     * Sets articleRead to 1. For category 11 the match is on articleUrl alone in
     * freader_saved_articles, whatever the feed; otherwise it is on feedUrl and articleUrl
     * together in freader_articles. Each branch passes as many arguments as its where clause has
     * placeholders. Called from ArticleOpenedRunnable and from setSearchMode.
     */
    final void updateReadFlag(String feedUrl, String articleUrl) {

        String where = "feedUrl =? AND articleUrl =?";
        if (categoryId == 11) {
            where = "articleUrl =?";
        }
        String[] whereArgs = {feedUrl, articleUrl};
        ContentValues contentValues = new ContentValues();
        contentValues.put("articleRead", 1);
        synchronized (lock) {
            if (categoryId == 11) {
                writeDatabase.update("freader_saved_articles", contentValues, where, new String[]{articleUrl});
            } else {
                writeDatabase.update("freader_articles", contentValues, where, whereArgs);
            }
        }
    }

    public final void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * new Handler() ties the delayed runnables to the calling thread's Looper, so this must be
     * called on a thread that has one, such as the UI thread.
     */
    public final void openArticle(Article item) {
        // Launch the detail view activity
        String articleUrl = item.getLink().toString().trim();
        // The pager browser gets the whole URL list and the category number so that it can page
        // through the articles.
        Intent intent = new Intent(getActivity(), FreaderWebBrowserPager.class);
        intent.putStringArrayListExtra("articleURLs", articleUrls);
        intent.putExtra("categoryNumber", categoryId);

        // With no URLs, a plain browser intent replaces the pager one, and the list and category
        // extras put on the first intent are dropped.
        if (articleUrls == null || articleUrls.isEmpty()) {
            intent = new Intent(getActivity(), FreaderWebBrowser.class);
        }
        String feedUrl = topic.getUrl();
        intent.putExtra("feedURL", feedUrl);

        intent.putExtra("url", articleUrl);
        intent.putExtra("logo", topic.getLogo());
        intent.putExtra("title", topic.getTitle());

        // Request code 7 is used only for the pager browser, and only code 7 makes
        // onActivityResult start a refresh; the plain browser uses 0.
        startActivityForResult(intent, (articleUrls != null && !articleUrls.isEmpty() ? 7 : 0));
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

        // The in-memory read flag is set after 200 ms and the database flag after 400 ms, followed
        // by an adapter refresh on the UI thread.
        new Handler().postDelayed(new ArticleOpenedRunnable(this, feedUrl, articleUrl), 400);

        new Handler().postDelayed(new MarkReadRunnable(this, item), 200);
    }

    /**
     * Entry point for a finished load. A null list shows the error view, or the empty-favorites
     * view, only when the list is hidden, the progress bar is visible and no chained load is
     * pending, which is a first load that returned nothing. With category 11 the empty-favorites
     * message appears; otherwise the clickable error image is shown for a retry. A null result on
     * a list that is already visible leaves the old cards in place.
     */
    public final void setArticles(List<Article> articles) {
        this.articles = articles;

        // Disable swipe to refresh progress bar
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        if (this.articles != null) {
            showArticles();
        } else {
            if (recyclerView.getVisibility() != View.VISIBLE && progressBar.getVisibility() == View.VISIBLE && !loading) {

                progressBar.setVisibility(View.GONE);
                if (topic.getCategory() == 11) {
                    emptyFavoritesImage.setVisibility(View.VISIBLE);
                    emptyFavoritesText.setText("Tap the Star image on any article to add it to favorites");
                    emptyFavoritesText.setVisibility(View.VISIBLE);
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    errorImage.setVisibility(View.VISIBLE);
                }
            }
        }

        // For example, when a refresh task returns while setLoading(true) is in force, a forced
        // loadArticles follows. After an activity result, one chain is suppressed and the flag is
        // cleared.
        if (loading && !resultReceived) {
            loadArticles();
        } else {
            resultReceived = false;
        }
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Acts only on request code 7, from the pager browser, whatever the result code. It reloads
     * the topic the same way onViewCreated does and marks the result so that setArticles does not
     * chain a second load.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 7) {
            resultReceived = true;
            if (recyclerView.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                swipeRefresh.setRefreshing(true);
            }
            refreshTask = new ArticleLoadTask(topic.getUrl(), categoryId, dataSource, readDatabase, writeDatabase, this);
            pendingTasks.add(refreshTask);
            refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
            loading = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the scroll place across the column change: it records the first visible position,
     * scrolls to the top, switches the span count and the wrapper's placeholder size, then scrolls
     * back to the recorded position.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // p stays 0 while the list is hidden, and no scrolling happens in that case.
        int p = 0;
        if (recyclerView.getVisibility() == View.VISIBLE) {
            p = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            scrollToTop();
        }

        super.onConfigurationChanged(newConfig);

        // Landscape means two columns and singleColumn false; portrait means one column
        // and true. The wrapper adapter is then given the new span count and notified.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppSettings.singleColumn = false;
            ((GridLayoutManager) layoutManager).setSpanCount(2);
        } else {
            AppSettings.singleColumn = true;
            ((GridLayoutManager) layoutManager).setSpanCount(1);
        }

        if (adapter != null) {
            ((com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter) adapter).setPlaceholderSize(((GridLayoutManager) layoutManager).getSpanCount());
            adapter.notifyDataSetChanged();
            // notify the TabStrip so that it changes its color according to the recyclerview.
            viewPager.getPagerTitleStrip().notifyDataSetChanged();
        }

        if (recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.smoothScrollToPosition(p);
        }
    }

    /**
     * With category 11 the work goes to UndoArticleRemoval on a new thread, and nothing in this
     * method touches the database. Otherwise an add copies the article's row from freader_articles
     * into freader_saved_articles, and a removal deletes the saved row; both then refresh the
     * adapters on the UI thread.
     */
    public final void toggleFavorite(boolean fadd, Article article, ImageView imgView) {
        String articleUrl = article.getLink().toString().trim();
        // Looked up before any thread starts, so UndoArticleRemoval gets the position of the
        // article in the current list, or -1 if the list does not hold it.
        int position = articleAdapter.getItems().indexOf(article);
        String feedUrl = topic.getUrl().trim();
        Bitmap bitmap = null;
        // An image is captured only while its view is visible: a BitmapDrawable gives its bitmap
        // directly, and any other drawable is drawn onto a new ARGB_8888 bitmap at its intrinsic
        // size.
        if (imgView.getVisibility() == View.VISIBLE) {
            if (imgView.getDrawable() instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
            } else {
                Drawable drawable = imgView.getDrawable();
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.draw(canvas);
            }
        }
        Cursor cursor = null;
        if (categoryId == 11) {
            Thread thread = new Thread(new UndoArticleRemoval(this, position, articleUrl, article));
            thread.start();
        } else {
            if (fadd) {
                String query = "SELECT * FROM freader_articles WHERE feedUrl = ? AND articleUrl = ?";
                String[] queryParams = {feedUrl, articleUrl};
                cursor = readDatabase.rawQuery(query, queryParams);
                // A favorite is inserted only if this feed's article row exists; when it does not,
                // nothing is inserted and no toast appears.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ContentValues favoriteEntry = new ContentValues();
                    favoriteEntry.put("feedUrl", feedUrl);
                    favoriteEntry.put("articleUrl", articleUrl);
                    favoriteEntry.put("articleTitle", cursor.getString(cursor.getColumnIndex("articleTitle")));
                    favoriteEntry.put("articleDesc", cursor.getString(cursor.getColumnIndex("articleDesc")));
                    favoriteEntry.put("articlePubTime", cursor.getString(cursor.getColumnIndex("articlePubTime")));
                    // The timestamp is the moment of saving, not the article's publish time, which
                    // is copied separately.
                    favoriteEntry.put("articleTimeStamp", System.currentTimeMillis());
                    if (bitmap != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The captured image is stored as a JPEG at quality 100, encoded as a
                        // Base64 string. Without a captured image, the stored image string from
                        // the source row is copied as it is.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        favoriteEntry.put("articleImg", Base64.encodeToString(byteArray, Base64.DEFAULT));
                    } else {
                        favoriteEntry.put("articleImg", cursor.getString(cursor.getColumnIndex("articleImg")));
                    }
                    favoriteEntry.put("articleImgUrl", cursor.getString(cursor.getColumnIndex("articleImgUrl")));
                    favoriteEntry.put("articleRead", cursor.getString(cursor.getColumnIndex("articleRead")));
                    synchronized (lock) {
                        // Insert the article using article detail
                        if (writeDatabase.insert("freader_saved_articles", null, favoriteEntry) != -1) {
                            showToast("Added to Favorites!");
                        } else {
                            showToast("Already Exists!");
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                String query = "SELECT * FROM freader_saved_articles WHERE feedUrl = ? AND articleUrl = ?";
                String[] queryParams = {feedUrl, articleUrl};
                cursor = readDatabase.rawQuery(query, queryParams);
                // The removal toast appears whenever the lookup found a saved row for this feed
                // and URL.
                if (cursor != null && cursor.getCount() > 0) {
                    if (writeDatabase.delete("freader_saved_articles", "feedUrl = ? AND articleUrl=?", new
                            String[]{feedUrl, articleUrl}) != -1) {
                        showToast("Removed from Favorites!");
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Runs after both the add and the remove paths so the star state on the cards is
            // redrawn.
            getActivity().runOnUiThread(new NotifyFragmentAdapters(this));
        }
    }

    /**
     * showArticles calls this with false and null to leave search mode after a display.
     */
    public final void setSearchMode(boolean searchActive, String query) {
        this.searchActive = searchActive;
        this.searchQuery = query;
        // Only switching search mode on names an article; switching it off has none to mark.
        if (searchActive) {
            updateReadFlag(topic.getUrl(), query);
        }
    }

    /**
     * Matches on the current topic's feed URL together with articleUrl; any matching row counts as
     * a favorite.
     */
    public final boolean isFavorite(String articleUrl) {
        // Check if this article is saved as a favorite
        boolean favorite = false;
        String query = "SELECT * FROM " + "freader_saved_articles" + " WHERE " + "feedUrl" +
                " = ? " + "AND" + " " + "articleUrl" + " = ?";
        String[] queryParams = {topic.getUrl(), articleUrl};
        Cursor cursor = readDatabase.rawQuery(query, queryParams);
        if (cursor != null && cursor.getCount() > 0) {
            favorite = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return favorite;
    }

    /**
     * The ad views are destroyed on a background thread, so this callback does not wait for that
     * work.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Thread thread = new Thread(new ClearAdsRunnable(this));
        thread.start();
    }

    /**
     * refreshTask is always dropped, but it leaves pendingTasks only if it could be cancelled.
     * loadTask is dropped, and removed, only when its cancel succeeds. Ads are then paused on a
     * new thread and the menu is invalidated.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (refreshTask != null) {
            if (refreshTask.cancel(true)) {
                pendingTasks.remove(refreshTask);
            }
            refreshTask = null;
        }
        if (loadTask != null && loadTask.cancel(true)) {
            pendingTasks.remove(loadTask);
            loadTask = null;
        }
        Thread thread = new Thread(new PauseAdsRunnable(this));
        thread.start();

        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    /**
     * Applies the same orientation-to-column rule as onConfigurationChanged without saving the
     * scroll position, then resumes ads on a new thread.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((GridLayoutManager) layoutManager).setSpanCount(2);
        } else {
            ((GridLayoutManager) layoutManager).setSpanCount(1);
        }

        if (adapter != null) {
            ((com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter) adapter).setPlaceholderSize(((GridLayoutManager) layoutManager).getSpanCount());
            adapter.notifyDataSetChanged();
            // notify the TabStrip so that it changes its color according to the recyclerview.
            viewPager.getPagerTitleStrip().notifyDataSetChanged();
        }

        Thread thread = new Thread(new ResumeAdsRunnable(this));
        thread.start();

        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    /**
     * Takes effect only at the next onViewCreated, which then shows the held articles instead of
     * loading.
     */
    public final void requestRefresh() {
        pendingRefresh = true;
    }

    public final void setBannerUrls(List<String> bannerUrls) {
        this.bannerUrls = bannerUrls;
    }

    public final CardAdapter getArticleAdapter() {
        return articleAdapter;
    }

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public final void onUndoClicked() {
        // notify requires holding articleAdapter's monitor. undoClicked is set inside the block, so a
        // thread woken from wait sees it.
        synchronized (articleAdapter) {
            undoClicked = true;
            articleAdapter.notify();
        }
    }

    public final void showRandomBanner() {
        // random.nextInt(max - min + 1) + min gives a uniform index into the list: for three URLs,
        // max is 2 and the result lies in 0..2.
        if (bannerUrls != null && bannerUrls.size() > 0) {
            int min = 0;
            int max = bannerUrls.size() - 1;
            Random random = new Random();
            int randomInt = random.nextInt((max - min) + 1) + min;
            if (getActivity() != null && getActivity() instanceof FreaderTopicMaterial) {
                ((FreaderTopicMaterial) getActivity()).setHeaderImage(bannerUrls.get(randomInt));
            }
        } else if (getActivity() != null && getActivity() instanceof FreaderTopicMaterial) {
            ((FreaderTopicMaterial) getActivity()).setHeaderImage("https://assets.example/banner.jpg");
        }
    }

    /**
     * The comparison ignores case, so "LOCAL" also counts.
     */
    public final boolean isLocalFeed() {
        return (topic.getUrl().equalsIgnoreCase("local"));
    }
}
