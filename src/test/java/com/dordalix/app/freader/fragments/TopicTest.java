/*
 * Runs the simple-theme topic screen end to end. FreaderMain is built and FreaderTopic is started
 * from a tile tap or a notification intent. Feeds and a full-text extractor are served by an
 * HttpServer on a free local port, and every request is counted per path in hits. setUp empties
 * the database and adds three user feeds: a reachable one, a hidden one and one the server answers
 * with 404. The tests then check the pager pages, sync and retry counts, in-place article display,
 * the drawer, favorites with undo, search, and notifications. waitFor and settle alternate idling
 * Robolectric's main looper with real sleeps, so the server threads and background tasks get time
 * to finish.
 */
package com.dordalix.app.freader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ActivityChooserModel;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderFeedCatalog;
import com.dordalix.app.freader.activities.FreaderMain;
import com.dordalix.app.freader.activities.FreaderTopic;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The simple topic screen (FreaderTopic with InteractiveFragment pages), started the way FreaderMain
 * starts it, over feeds and a full-text extractor served from this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopicTest.ShadowPackageMonitor.class)
public class TopicTest {
    /** The share provider's chooser model watches packages through a call that Robolectric lacks. */
    @Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
    public static class ShadowPackageMonitor {
        /**
         * Does nothing, so building the share provider's chooser model does not fail under
         * Robolectric.
         */
        @Implementation
        protected void register(Context context, UserHandle user, Handler handler) {
        }
    }

    /**
     * Six repetitions give the extracted article a body long enough to check as a whole in the
     * loaded HTML.
     */
    private static final String TEXT = "Swifts sleep on the wing, climbing high at dusk and gliding down in slow circles. "
            .repeat(6);
    /**
     * Written by server threads and read by the test thread, hence the concurrent map, which
     * creates each path's counter on first use.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /**
     * Holds each extractor request's raw query in arrival order. The tap test checks the first
     * one.
     */
    private final List<String> extractorQueries = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private Application app;
    private SQLiteDatabase db;
    private FreaderMain home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and base is built from the actual port after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every request is counted, 404s included, so retries to the broken feed show up too.
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            if (path.equals("/birds")) {
                send(exchange, 200, "<rss><channel><title>Birds</title>"
                        + item("Swifts", "/swifts", "Wed, 16 Dec 2026 03:00:00 +0000", "")
                        + item("Owls", "/owls", "Tue, 15 Dec 2026 03:00:00 +0000", "") + "</channel></rss>");
            } else if (path.equals("/ftr")) {
                // The extractor gets the article URL without "http://", its '/' as %2F.
                String query = exchange.getRequestURI().getRawQuery();
                extractorQueries.add(query);
                // Keeps the lowercase segment after the last encoded slash before the trailing
                // max=3 parameter. For example, a query ending in %2Fowls&max=3 yields owls, which
                // names both the full-text item and its image.
                String name = query.replaceAll(".*%2F([a-z]+)&max=3$", "$1");
                // The body is HTML escaped inside description, and the image source is unquoted,
                // which the tap test checks survives into the page.
                send(exchange, 200, "<rss><channel><title>Full text</title>"
                        + item("Full " + name, "/" + name, null, "&lt;p&gt;" + TEXT + "&lt;/p&gt;&lt;img src=" + base + "/" + name + ".png&gt;") + "</channel></rss>");
            } else {
                // Every other path, including the broken and hidden feeds, gets a 404 with no
                // body.
                send(exchange, 404, "");
            }
        });
        server.start();
        // item and addFeed build links from base, so it must be set before the feeds are stored.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The extractor setting (from the version file) points the full-text service here.
        AppSettings.useFeedDataExtractor = true;
        // The setting ends in url=, so the app appends the article address to it.
        AppSettings.feedDataExtractor = base + "/ftr?url=";

        FreaderDatabaseHelper helper = FreaderDatabaseHelper.getInstance(app);
        db = helper.getWritableDatabase();
        helper.onCreate(db);
        // All four tables are emptied, so each test sees only the three feeds added below.
        for (String table : new String[]{"freader_rss_feeds", "freader_articles", "freader_deleted_articles", "freader_saved_articles"}) {
            db.delete(table, null, null);
        }
        addFeed("Birds", "/birds", 0);
        // A hidden feed is stored but must not get a page or a drawer entry.
        addFeed("Hidden", "/hidden", 1);
        addFeed("Broken", "/broken", 0);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // AppSettings fields are static, so they are reset here to keep the extractor out of other
        // tests.
        AppSettings.useFeedDataExtractor = false;
        AppSettings.feedDataExtractor = null;
    }

    private String item(String title, String path, String date, String text) {
        return "<item><title>" + title + "</title><link>" + base + path + "</link><description>" + text + "about " + title
                + "</description>" + (date != null ? "<pubDate>" + date + "</pubDate>" : "") + "</item>";
    }

    private static void send(HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // For HttpExchange, a length of -1 means no body, while 0 would mean chunked, so empty
        // replies pass -1.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** A user's own feed (defaultFlag 0): category 0 lists them by name. */
    private void addFeed(String name, String path, int hidden) {
        ContentValues values = new ContentValues();
        values.put("feedName", name);
        values.put("feedUrl", base + path);
        values.put("feedCategory", "none");
        values.put("feedPosition", 1);
        values.put("defaultFlag", 0);
        values.put("hiddenFlag", hidden);
        db.insert("freader_rss_feeds", null, values);
    }

    /**
     * Each of up to 300 rounds advances the main looper by 50 ms and then sleeps 20 ms of real
     * time for background threads. The test fails with the description if the condition never
     * holds.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets background work and animations run out. */
    private static void settle() throws InterruptedException {
        // A fixed twenty rounds with no condition, for checks that something did not happen or
        // that animations are over.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private void drawerLearned() {
        // FreaderTopic opens its drawer by itself until this preference is set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("navigation_drawer_learned", true).commit();
    }

    /** FreaderTopic as FreaderMain opens it with the simple theme on: from the category's tile, or from a notification. */
    private FreaderTopic open(int topic, String notificationFeed, String notificationArticle) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("simple_theme", true).commit();
        // Every call builds a new FreaderMain and replaces home, which the tap test later uses to
        // receive the topic's result.
        home = Robolectric.buildActivity(FreaderMain.class, new Intent(app, FreaderMain.class)
                .putExtra("splash_screen", true)).setup().get();
        AdapterView<?> grid = home.findViewById(R.id.category_listview);
        waitFor("the tiles", () -> grid.getAdapter() != null);
        if (notificationFeed == null) {
            tap(grid, topic);
        } else {
            // The notification path goes through onNewIntent with the category, feed and article
            // extras instead of a tile tap.
            home.onNewIntent(new Intent().putExtra("notification_category", topic)
                    .putExtra("notification_feed", notificationFeed).putExtra("notification_article", notificationArticle));
        }
        // The intent FreaderMain started is replayed in a built FreaderTopic, since Robolectric
        // does not launch it.
        return Robolectric.buildActivity(FreaderTopic.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static InteractiveFragment waitForRows(FreaderTopic topic, int page, int rows) throws InterruptedException {
        InteractiveFragment fragment = topic.getFragments().get(page);
        // Requires the exact row count and a visible list, so a half-filled or still hidden list
        // keeps waiting.
        waitFor(rows + " rows", () -> fragment.listView.getAdapter() != null && fragment.listView.getAdapter().getCount() == rows
                && fragment.listView.getVisibility() == View.VISIBLE);
        return fragment;
    }

    private static ViewPager pager(FreaderTopic topic) {
        return (ViewPager) topic.findViewById(R.id.pager);
    }

    private long read(String path) {
        return DatabaseUtils.longForQuery(db, "SELECT articleRead FROM freader_articles WHERE articleUrl = ?", new String[]{base + path});
    }

    private long saved() {
        return DatabaseUtils.queryNumEntries(db, "freader_saved_articles");
    }

    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.topic_title)).getText().toString();
    }

    private static void tap(AdapterView<?> list, int position) {
        // The position is passed as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void longPress(ListView list, int position) {
        // The long-click listener is called directly with a freshly built row view.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
    }

    private static ShadowWebView loaded(InteractiveFragment page) throws InterruptedException {
        ShadowWebView web = shadowOf(page.webView);
        // Accepts loaded data or a loaded URL, since either marks that the page began showing an
        // article.
        waitFor("the article in the web view", () -> web.getLastLoadData() != null || web.getLastLoadedUrl() != null);
        return web;
    }

    @Test
    public void pagesListTheVisibleFeedsSyncOnceAndRetryOrRefreshOnRequest() throws Exception {
        FreaderTopic topic = open(0, null, null);
        InteractiveFragment birds = waitForRows(topic, 0, 2);
        // Only two pages exist because the hidden feed is left out. The pages follow the feeds'
        // order by name.
        assertEquals(2, pager(topic).getAdapter().getCount());
        assertEquals("Birds", pager(topic).getAdapter().getPageTitle(0));
        assertEquals("Broken", pager(topic).getAdapter().getPageTitle(1));
        assertEquals("Swifts", title(birds.listView, 0));
        // The first sync reports both fetched items as new in a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("New Entries : 2"));

        // The unreachable feed shows its error view.
        InteractiveFragment broken = topic.getFragments().get(1);
        // The broken feed's 404 ends in its error image being shown.
        waitFor("the error view", () -> broken.rssErrorImage.getVisibility() == View.VISIBLE);

        // The chain of a database load and one fetch ends there.
        settle();
        // loadTasks is static. After settling, no queued task may still point at either page, so
        // the chain has ended.
        for (ArticleLoadTask task : InteractiveFragment.loadTasks) {
            assertTrue(task.fragment != birds && task.fragment != broken);
        }
        // One fetch per feed: the database load and the sync together requested each URL once.
        assertEquals(1, hits.get("/birds").get());
        assertEquals(1, hits.get("/broken").get());

        // Tapping the error view retries; pulling the list down syncs again.
        broken.rssErrorImage.performClick();
        waitFor("the retry", () -> hits.get("/broken").get() == 2);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private field is
        // read by reflection and the listener is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(birds.swipeRefresh)).onRefresh();
        waitFor("the refresh", () -> hits.get("/birds").get() == 2);
        settle();
        assertEquals(2, hits.get("/birds").get());
        // The second sync must clear the refresh indicator and leave the row count unchanged, with
        // no duplicates from the second fetch.
        assertFalse(birds.swipeRefresh.isRefreshing());
        assertEquals(2, birds.listView.getAdapter().getCount());
    }

    @Test
    public void tappedRowShowsTheExtractedTextInPlaceAndBackSlidesTheListBack() throws Exception {
        drawerLearned();
        FreaderTopic topic = open(0, null, null);
        InteractiveFragment birds = waitForRows(topic, 0, 2);
        // Row 1 is Owls, since Swifts has the later date and is listed first.
        tap(birds.listView, 1);
        String html = loaded(birds).getLastLoadData().data;
        assertTrue(html, html.contains("<div class=\"extractedContentT\" align=\"justify\">Full owls</div>"));
        assertTrue(html.contains(TEXT));
        // An unquoted image source is left as it is.
        assertTrue(html.contains("<img src=" + base + "/owls.png>"));
        // The article URL reaches the extractor without its scheme, its slash as %2F, followed by
        // max=3.
        assertEquals("url=127.0.0.1:" + server.getAddress().getPort() + "%2Fowls&max=3", extractorQueries.get(0));
        // Only the opened article is marked read.
        assertEquals(1, read("/owls"));
        assertEquals(0, read("/swifts"));

        // The page has loaded: the web view slides in over the list.
        birds.webViewClient.onPageFinished(birds.webView, "data:text/html");
        settle();
        assertEquals(View.VISIBLE, birds.webView.getVisibility());
        assertEquals(View.GONE, birds.listView.getVisibility());
        assertEquals(base + "/owls", birds.getLink());

        // The share action sends the shown article's title and link.
        ShadowWebView web = shadowOf(birds.webView);
        web.pushEntryToHistory("data:text/html; charset=UTF-8,");
        MenuBuilder menu = new MenuBuilder(topic);
        topic.onCreateOptionsMenu(menu);
        topic.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_share) != null);
        // The share intent is read from the chooser model behind the provider's default history
        // file.
        Intent share = ActivityChooserModel.get(topic, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Full owls\n\n" + base + "/owls\nvia "));

        // The menu's back steps back in the web view's history.
        web.setCanGoBack(true);
        topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_back));
        assertEquals(1, web.getGoBackInvocations());

        // Back slides the list back and keeps the screen.
        topic.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, birds.listView.getVisibility());
        assertEquals(View.GONE, birds.webView.getVisibility());
        assertFalse(topic.isFinishing());

        // Back again leaves with the page count: under four, the home shows the catalog bar, whose button opens the catalog.
        topic.onBackPressed();
        // Robolectric does not pass the finished topic's result back on its own, so the home
        // receives it here. With two pages, under four, the catalog bar shows.
        shadowOf(home).receiveResult(topic.getIntent(), shadowOf(topic).getResultCode(), null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.catalogNotificationBar).getVisibility());
        home.findViewById(R.id.catalogNotificationBar_button).performClick();
        assertEquals(FreaderFeedCatalog.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerAndGotoMoveThePagerAndTheDrawerHintIsShownOnce() throws Exception {
        FreaderTopic topic = open(0, null, null);
        TopicNavigationDrawerFragment drawer = (TopicNavigationDrawerFragment) topic.getFragmentManager()
                .findFragmentById(R.id.topic_navigation_drawer);
        // The drawer opens by itself because this test never sets the learned preference.
        assertTrue(drawer.isDrawerOpen());
        ListView feeds = (ListView) drawer.getView();
        assertEquals(2, feeds.getAdapter().getCount());
        // A drawer label is the feed's name followed by its category in brackets.
        assertEquals("Broken [None]", ((TextView) feeds.getAdapter().getView(1, null, feeds).findViewById(android.R.id.text1)).getText().toString());

        // Choosing a feed in the drawer moves the pager there.
        feeds.performItemClick(feeds.getAdapter().getView(1, null, feeds), 1, 1);
        waitFor("page 1", () -> pager(topic).getCurrentItem() == 1);

        // The goto submenu's items carry the page number.
        RoboMenuItem gotoFirst = new RoboMenuItem(0);
        // Group id 99 marks the goto submenu. The item id, 0 here, is the page to show.
        gotoFirst.setGroupId(99);
        topic.onOptionsItemSelected(gotoFirst);
        waitFor("page 0", () -> pager(topic).getCurrentItem() == 0);

        // Once the user has opened the drawer it no longer opens by itself.
        topic.getDrawerToggle().onDrawerOpened(drawer.getView());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("navigation_drawer_learned", false));
        FreaderTopic again = open(0, null, null);
        assertFalse(((TopicNavigationDrawerFragment) again.getFragmentManager()
                .findFragmentById(R.id.topic_navigation_drawer)).isDrawerOpen());
    }

    @Test
    public void longPressAddsToAndRemovesFromFavoritesWithUndoInFavorites() throws Exception {
        drawerLearned();
        FreaderTopic topic = open(0, null, null);
        InteractiveFragment birds = waitForRows(topic, 0, 2);
        longPress(birds.listView, 0);
        assertTrue(InteractiveFragment.actionMode != null);
        // The remove action belongs only to the favorites screen, so a normal page's action mode
        // lacks it.
        assertTrue(InteractiveFragment.actionMode.getMenu().findItem(R.id.action_remove_favorite) == null);
        // Its share action sends the pressed article's title and link.
        Intent share = ActivityChooserModel.get(topic, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Swifts\n\n" + base + "/swifts\nvia "));
        InteractiveFragment.actionMode.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        settle();
        assertEquals(1, saved());
        assertEquals("Added to Favorites!", ShadowToast.getTextOfLatestToast().toString());
        // The same action on a saved article removes it.
        longPress(birds.listView, 0);
        InteractiveFragment.actionMode.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        settle();
        assertEquals(0, saved());
        // Owls is saved first and Swifts second, making Owls the older favorite for the trimming
        // below.
        longPress(birds.listView, 1);
        InteractiveFragment.actionMode.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        settle();
        longPress(birds.listView, 0);
        InteractiveFragment.actionMode.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        settle();

        // Favorites over the list size: the oldest leaves the saved list, its feed keeps the article.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("num_articles_to_show", "1").commit();
        // The tile at position 11 opens the saved articles.
        FreaderTopic favorites = open(11, null, null);
        InteractiveFragment saved = waitForRows(favorites, 0, 1);
        assertEquals("Swifts", title(saved.listView, 0));
        waitFor("the trimmed saved list", () -> saved() == 1);
        // The trimmed Owls remains in its feed's table with its read state of 0. The query would
        // fail if the row were gone.
        assertEquals(0, read("/owls"));

        // In Favorites, removing asks for undo first; undo keeps the article, else it goes.
        longPress(saved.listView, 0);
        InteractiveFragment.actionMode.getMenu().performIdentifierAction(R.id.action_remove_favorite, 0);
        // The row leaves the list at once and the undo bar shows, while the saved row still exists
        // until undo is declined.
        waitFor("the undo bar", () -> saved.listView.getAdapter().getCount() == 0
                && saved.getView().findViewById(R.id.favoriteUndoNotificationBar).getVisibility() == View.VISIBLE);
        saved.getView().findViewById(R.id.favoriteUndoNotificationBar_button).performClick();
        waitFor("the row back", () -> saved.listView.getAdapter().getCount() == 1);
        assertEquals(1, saved());
        longPress(saved.listView, 0);
        InteractiveFragment.actionMode.getMenu().performIdentifierAction(R.id.action_remove_favorite, 0);
        // Without undo, the saved row is deleted, and the empty view appears once the list is
        // bare.
        waitFor("the removal", () -> saved() == 0);
        waitFor("the empty view", () -> saved.favoritesEmptyImage.getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchFiltersTheRowsAndANotificationOpensItsArticle() throws Exception {
        drawerLearned();
        FreaderTopic topic = open(0, null, null);
        InteractiveFragment birds = waitForRows(topic, 0, 2);
        MenuBuilder menu = new MenuBuilder(topic);
        topic.onCreateOptionsMenu(menu);
        topic.onPrepareOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Setting the query without submitting filters rows by title as it is typed.
        search.setQuery("owl", false);
        waitFor("the filter", () -> birds.listView.getAdapter().getCount() == 1);
        assertEquals("Owls", title(birds.listView, 0));
        search.setQuery("", false);
        // Clearing the query brings back every row.
        waitFor("all rows", () -> birds.listView.getAdapter().getCount() == 2);

        // A notification names the feed and its newest article: that page opens it.
        FreaderTopic notified = open(0, base + "/birds", base + "/swifts");
        InteractiveFragment page = notified.getFragments().get(0);
        assertTrue(loaded(page).getLastLoadData().data.contains("Full swifts"));
    }
}
