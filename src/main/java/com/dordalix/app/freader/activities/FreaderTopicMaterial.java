/*
 * Shows the feeds of one category as pages of a MaterialViewPager, one ArticleListFragment per
 * visible feed. onCreate picks the category from intent extras or the saved setting and reads the
 * matching rows of the freader_rss_feeds table. It then builds the feeds and fragments lists,
 * whose indices match pager positions, plus a list of page titles. Activity results and menu
 * preparation go to the fragment at the pager's current item. A back press with the drawer closed
 * sets a flag that makes onDestroy end the whole process.
 */
package com.dordalix.app.freader.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.adapter.CardAdapter;
import com.dordalix.app.freader.fragments.ArticleListFragment;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.CategoryController;
import com.dordalix.app.freader.helper.Feed;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.wooplr.spotlight.SpotlightView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FreaderTopicMaterial extends AppCompatActivity {
    private FreaderDatabaseHelper databaseHelper;
    private Toolbar toolbar;
    private SQLiteDatabase readableDb, writableDb;
    CategoryController categoryController;
    /**
     * Feed URL and article passed in the intent; onCreate matches the URL case-insensitively
     * against the feed URLs to choose the starting page and hands the article to that page's
     * search mode.
     */
    private String notificationFeed = null, notificationArticle = null;
    /**
     * Index into FreaderTopic.categoryNames and categoryIcons, kept within 0 to 11 by onCreate; 0
     * lists user-added feeds from all categories and 11 starts with a local favourites feed.
     */
    int category;
    /**
     * Fragment i is built from feeds.get(i), so list position, fragment position and pager page
     * all agree.
     */
    List<Feed> feeds = new ArrayList<Feed>();
    List<String> feedTitles = new ArrayList<String>();
    List<ArticleListFragment> fragments = new ArrayList<>();
    MaterialViewPager viewPager;
    /**
     * When non-null, onPrepareOptionsMenu writes it back into the search view.
     */
    String searchQuery = null;
    /**
     * Reassigned from the pager's current item before results or menu preparation are forwarded.
     */
    Fragment currentFragment = null;
    CardAdapter searchAdapter;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Read from the shared cache when the activity is constructed, so either may be null until
     * onCreate loads the fonts.
     */
    private Typeface primaryTypeface = FontSpan.typefaceCache.get(AppSettings.fontRegular);
    private Typeface secondaryTypeface = FontSpan.typefaceCache.get(AppSettings.fontBold);
    /**
     * Set only by a back press that actually leaves the activity; onDestroy reads it to decide
     * whether to kill the process.
     */
    private boolean exitRequested = false;

    /**
     * Any view attached to the window supplies the token, so the search view or the list can be
     * passed.
     */
    private void hideKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows a one-off spotlight on the toolbar's navigation button; any exception, including a
     * failed reflective lookup, skips the spotlight without affecting the activity.
     */
    private void showShowcase() {
        try {
            SpotlightView.Builder builder = new SpotlightView.Builder(this)
                    .introAnimationDuration(400)
                    .performClick(true)
                    .fadeinTextDuration(400)
                    .headingTvColor(Color.parseColor("#00abe5"))
                    .headingTvSize(32)
                    .headingTvText(getString(R.string.title_navigation_showcase))
                    .subHeadingTvColor(Color.parseColor("#ffffff"))
                    .subHeadingTvSize(16)
                    .subHeadingTvText(getString(R.string.text_navigation_showcase))
                    .maskColor(Color.parseColor("#dc000000"));
            // The toolbar's navigation button is private, so it is read by reflection
            Field navButtonField = Toolbar.class.getDeclaredField("mNavButtonView");
            navButtonField.setAccessible(true);
            builder.target((View) navButtonField.get(this.toolbar))
                    .lineAnimDuration(400)
                    .lineAndArcColor(Color.parseColor("#00abe5"))
                    .dismissOnTouch(true)
                    .dismissOnBackPress(true)
                    .enableDismissAfterShown(true)
                    .usageId("topic_material_actvity_showcase")
                    .show();
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Rebuilds the title list from feeds. In category 0 the feeds come from several categories, so
     * each feed's category is looked up by URL and appended, giving "Name [Label]" with the label
     * from category_list_array; other categories use the plain name.
     */
    private void buildFeedTitles() {
        int p;
        String categoryLabel;
        String[] categories = getResources().getStringArray(R.array.category_list_array);
        if (feedTitles != null) {
            feedTitles.clear();
        }
        if ((feeds != null) && (feeds.size() > 0)) {
            for (Feed f : feeds) {
                categoryLabel = null;
                if (category == 0) {
                    String[] feedUrl = {f.getUrl()};
                    // The URL goes in as a bound argument, so characters in it need no escaping.
                    Cursor feedsCursor = readableDb.query(
                            "freader_rss_feeds",
                            null,
                            "feedUrl =?",
                            feedUrl, null, null, null
                    );
                    if ((feedsCursor != null) && (feedsCursor.getCount() > 0)) {
                        // Only the first row with this URL is read.
                        feedsCursor.moveToNext();
                        String feedCat = feedsCursor.getString(feedsCursor.getColumnIndex("feedCategory"));
                        String[] catName = FreaderTopic.categoryNames;
                        // index of the feed's category, 12 when it is not in the list
                        p = 0;
                        // Stops at the first name that matches ignoring case; for example a
                        // feedCategory equal to categoryNames[3] leaves p at 3 and takes
                        // categories[3]. categoryNames must hold at least 12 entries.
                        while ((p < 12) && !catName[p].equalsIgnoreCase(feedCat)) {
                            p++;
                        }
                    } else {
                        // A URL with no row gets index 0, so it is labelled with categories[0].
                        p = 0;
                    }
                    // A label is taken only for indices 0 to 10, so a feed whose category is not
                    // found keeps its plain name.
                    if ((p >= 0) && (p < 11)) {
                        categoryLabel = categories[p];
                    }
                    if ((categoryLabel != null)) {
                        feedTitles.add(f.getName() + " [" + categoryLabel + "]");
                    } else {
                        feedTitles.add(f.getName());
                    }
                    // Closed after each lookup, one cursor per feed.
                    if (feedsCursor != null) {
                        feedsCursor.close();
                    }
                } else {
                    feedTitles.add(f.getName());
                }
                if ((category == 0) && (categoryLabel == null)) {
                    feedTitles.add(f.getName());
                }
            }
        }
    }

    /**
     * Creates one fragment per feed in list order, each sharing the database helper, both database
     * handles and the pager, so feeds and viewPager must be set before it runs.
     */
    private void buildFragments() {
        if (fragments != null) {
            fragments.clear();
        }
        int feedCount = 0;
        while (feedCount < feeds.size()) {
            fragments.add(ArticleListFragment.newInstance(feeds.get(feedCount), category, databaseHelper, readableDb, writableDb, viewPager));
            feedCount++;
        }
    }

    public final int getCategory() {
        return category;
    }

    /**
     * Ignores calls made before the pager exists or with no URL.
     */
    public final void setHeaderImage(String url) {
        if ((viewPager != null) && (url != null)) {
            viewPager.setImageUrl(url, 400);
        }
    }

    /**
     * The category controller sees the result first, then the page on screen, then the framework.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (categoryController != null) {
            categoryController.handleActivityResult(requestCode, resultCode);
        }
        if ((fragments != null) && (fragments.size() > 0)) {
            // Picks the fragment by pager position, which relies on fragments matching the pager's
            // page order.
            currentFragment = fragments.get(viewPager.getViewPager().getCurrentItem());
        }
        if (currentFragment instanceof ArticleListFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * With the drawer open, back only closes it; otherwise the activity is left and the flag is
     * set for onDestroy.
     */
    @Override
    public void onBackPressed() {
        boolean navigationDrawerOpen = false;
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            navigationDrawerOpen = true;
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        if (!navigationDrawerOpen) {
            super.onBackPressed();
            exitRequested = true;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen applies only when the setting is on and the device SDK is above the
        // configured threshold.
        if (AppSettings.applyFullScreen && (Build.VERSION.SDK_INT > AppSettings.fullscreenMinSdk)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Must come before the findViewById calls, which search this layout.
        setContentView(R.layout.activity_freader_material_fragments);
        viewPager = (MaterialViewPager) findViewById(R.id.materialViewPager);
        // The toolbar belongs to the pager's layout and becomes the action bar below.
        toolbar = viewPager.getToolbar();
        drawerLayout = (DrawerLayout) findViewById(R.id.freader_topic_material_navigation_layout);

        if (this.toolbar != null) {
            setSupportActionBar(this.toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setHomeButtonEnabled(true);
            }
        }

        databaseHelper = FreaderDatabaseHelper.getInstance(this);
        readableDb = databaseHelper.getReadableDatabase();
        writableDb = databaseHelper.getWritableDatabase();
        databaseHelper.onCreate(writableDb);
        categoryController = CategoryController.attachTo(this);
        // Precedence is notification_category, then topic, then the last opened category; anything
        // outside 0 to 11 becomes 1. For example, no extras and a saved value of 14 give category
        // 1.
        category = getIntent().getIntExtra("notification_category", -1);
        if (category < 0) {
            category = getIntent().getIntExtra("topic", -1);
        }
        notificationFeed = getIntent().getStringExtra("notification_feed");
        notificationArticle = getIntent().getStringExtra("notification_article");
        if (category < 0) {
            category = AppSettings.lastOpenedCategory;
        }
        if ((category > 11) || (category < 0)) {
            category = 1;
        }
        boolean allUserFeeds = category == 0;
        if (feeds == null) {
            feeds = new ArrayList<Feed>();
        }
        feeds.clear();
        // The favourites entry uses "local" as its URL and comes before any rows from the table.
        if (category == 11) {
            feeds.add(new Feed(category, getString(R.string.category_favorites), "local", 1, FreaderTopic.categoryIcons[category], this));
        }
        // The first entry expands in the SELECT list to rowid aliased as _id followed by feedName.
        String[] columns = {
                "rowid _id, feedName",
                "feedUrl",
                "feedCategory",
                "feedPosition",
                "defaultFlag",
                "hiddenFlag"
        };
        // Category 0 replaces this filter with non-default feeds sorted by name; other categories
        // keep their stored feedPosition order.
        String selection = "feedCategory = '" + FreaderTopic.categoryNames[category] + "'";
        String sortOrder = "feedPosition ASC";
        if (allUserFeeds) {
            selection = "defaultFlag = '0'";
            sortOrder = "feedName ASC";
        }
        Cursor cursor = readableDb.query(
                "freader_rss_feeds",
                columns, selection, null, null, null, sortOrder
        );
        if ((cursor != null) && (cursor.getCount() > 0)) {
            while (cursor.moveToNext()) {
                boolean hidden = false;
                // Hidden rows get no page, so a feed's page index can be lower than its
                // feedPosition.
                if (cursor.getInt(cursor.getColumnIndex("hiddenFlag")) == 1) {
                    hidden = true;
                }
                if (!hidden) {
                    feeds.add(new Feed(
                            category,
                            cursor.getString(cursor.getColumnIndex("feedName")),
                            cursor.getString(cursor.getColumnIndex("feedUrl")),
                            cursor.getInt(cursor.getColumnIndex("feedPosition")),
                            FreaderTopic.categoryIcons[category],
                            this));
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Titles and fragments are both derived from feeds, so both are built only after the query
        // loop has finished.
        buildFeedTitles();
        buildFragments();

        if (categoryController != null) {
            // Color.parseColor reads a leading pair as alpha, so the category colour is made
            // translucent and laid over black for the header.
            CategoryController.setHeaderColor(
                    android.support.v4.graphics.ColorUtils.compositeColors(
                            Color.parseColor("#66" + FreaderTopic.iconColors.get(FreaderTopic.categoryIcons[category])), Color.BLACK));
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the category is saved before this method goes on.
        editor.putInt("last_opened_category", category);
        editor.commit();
        showShowcase();
        // The primary colour is the category colour fully opaque; the dark variant is a
        // translucent copy composited over black, used for the system bars.
        int colorPrimary = Color.parseColor("#FF" + FreaderTopic.iconColors.get(FreaderTopic.categoryIcons[category]));
        int colorPrimaryDark = android.support.v4.graphics.ColorUtils.compositeColors(Color.parseColor("#BB" + FreaderTopic.iconColors.get(FreaderTopic.categoryIcons[category])), Color.BLACK);
        viewPager.setColor(colorPrimary, 0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(colorPrimaryDark);
            getWindow().setNavigationBarColor(colorPrimaryDark);
        }
        // Loads both faces from assets/fonts into the shared cache and the fields when either was
        // missing at construction.
        if ((primaryTypeface == null) || (secondaryTypeface == null)) {
            FontSpan.typefaceCache.put(AppSettings.fontRegular, Typeface.createFromAsset(getAssets(), String.format("fonts/%s", AppSettings.fontRegular)));
            FontSpan.typefaceCache.put(AppSettings.fontBold, Typeface.createFromAsset(getAssets(), String.format("fonts/%s", AppSettings.fontBold)));
            primaryTypeface = FontSpan.typefaceCache.get(AppSettings.fontRegular);
            secondaryTypeface = FontSpan.typefaceCache.get(AppSettings.fontBold);
        }
        if (AppSettings.useAppFont) {
            viewPager.getPagerTitleStrip().setTypeface(secondaryTypeface, Typeface.BOLD);
        }
        // setDrawerListener replaces any listener and addDrawerListener adds a second, so both the
        // toggle and MaterialDrawerListener receive drawer events.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(new MaterialDrawerListener(this));
        viewPager.getViewPager().setAdapter(new MaterialPagerAdapter(this, getSupportFragmentManager()));
        if ((fragments != null) && (fragments.size() > 0)) {
            // The title strip and starting page are set only when there is at least one page.
            viewPager.getPagerTitleStrip().setViewPager(viewPager.getViewPager());
            viewPager.getViewPager().setCurrentItem(0);
            if ((notificationFeed != null) && !notificationFeed.equalsIgnoreCase("")) {
                if ((feeds != null) && (feeds.size() > 0)) {
                    for (int i = 0; i < feeds.size(); i++) {
                        // For example, with feed URLs a, b and c and a notification feed of "B",
                        // page 1 is shown and fragment 1 opens in search mode for the given
                        // article.
                        if (notificationFeed.equalsIgnoreCase(feeds.get(i).getUrl())) {
                            viewPager.getViewPager().setCurrentItem(i);
                            if ((fragments != null) && (fragments.size() >= i)) {
                                fragments.get(i).setSearchMode(true, notificationArticle);
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Two seconds after start, a catalogue prompt is posted when a non-favourites category has
        // fewer than four pages.
        if (category != 11 && fragments != null && fragments.size() < 4) {
            new Handler().postDelayed(new CatalogSnackbarRunnable(this), 2000);
        }
    }

    /**
     * Connects the search view to this component's searchable configuration and to listeners that
     * receive this activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.freader_fragments_material, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnSearchClickListener(new SearchOpenListener(this));
            searchView.setOnQueryTextListener(new SearchQueryListener(this));
        }
        return true;
    }

    /**
     * The process is killed only after a back-press exit; destroys for any other reason just leave
     * the flag false.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitRequested) {
            exitRequested = false;
            Process.killProcess(Process.myPid());
        } else {
            exitRequested = false;
        }
    }

    /**
     * The hardware menu key is consumed, so it never opens the options menu.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces the stored intent so later getIntent calls see the new extras; only the category
     * controller reacts, and the pages are not rebuilt.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        if (categoryController != null) {
            categoryController.handleIntent();
        }
    }

    /**
     * The home button toggles the drawer through the toggle, and the item still reaches the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerToggle.onOptionsItemSelected(item);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Run after restoration so the drawer indicator matches whether the drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Runs on each menu refresh, taking the adapter and list of the page on screen so search works
     * on that page.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if ((fragments != null) && (fragments.size() > 0)) {
            currentFragment = fragments.get(viewPager.getViewPager().getCurrentItem());
        }
        RecyclerView articlesView = null;
        if (currentFragment instanceof ArticleListFragment) {
            searchAdapter = ((ArticleListFragment) currentFragment).getArticleAdapter();
            articlesView = ((ArticleListFragment) currentFragment).getRecyclerView();
        }
        if ((searchQuery != null) && (searchView != null)) {
            if (searchView.isIconified()) {
                EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
                if (searchText != null) {
                    searchText.setText(searchQuery);
                }
                // A blank query is still written into the field, but the search view stays
                // collapsed.
                if (!searchQuery.trim().equalsIgnoreCase("")) {
                    searchView.setIconified(false);
                }
                searchView.clearFocus();
            }
            if (searchView != null) {
                hideKeyboard(searchView);
            }
        }
        // The keyboard is hidden whenever the menu is prepared and the page has a list.
        if (articlesView != null) {
            hideKeyboard(articlesView);
        }
        return true;
    }
}
