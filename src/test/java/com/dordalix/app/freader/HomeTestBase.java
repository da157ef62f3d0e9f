/*
 * Shared Robolectric fixture for the home-screen tests. Each test starts a loopback HttpServer on
 * a free port that answers from the served map. The app's static singletons are reset before and
 * after each test. FreaderTopicMaterial is opened through an ActivityController kept in
 * controller, so tests can destroy it and open it again. Helpers build RSS bodies, insert feeds
 * and preferences, count table rows, and run the main looper until background loads reach the UI.
 */
package com.dordalix.app.freader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.dordalix.app.freader.activities.FreaderTopicMaterial;
import com.dordalix.app.freader.fragments.ArticleListFragment;
import com.dordalix.app.freader.helper.CategoryController;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Home screen tests: feeds served by a local HTTP server, opened in FreaderTopicMaterial as the
 * category grid opens them (extra "topic").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public abstract class HomeTestBase {
    /** Path to body; a missing path answers 404. */
    protected final Map<String, String> served = new ConcurrentHashMap<>();
    protected HttpServer server;
    /**
     * Replaced by every open call. Tests destroy the current one before opening again.
     */
    protected ActivityController<FreaderTopicMaterial> controller;

    /** A new test is a new process for the app: its singletons start empty, and are left so. */
    @Before
    @After
    public void resetProcess() throws Exception {
        // Cleared by reflection because instance is a private static field. dataLoaded goes back
        // to false as well.
        setStatic(CategoryController.class, "instance", null);
        CategoryController.dataLoaded = false;
        setStatic(FreaderDatabaseHelper.class, "instance", null);
        // Drops tasks left over from the previous test.
        ArticleListFragment.pendingTasks.clear();
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back. A backlog of 0 means the
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context takes every path that has no more specific context, such as the /atom
        // one a test adds.
        server.createContext("/", exchange -> {
            String body = served.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, which is what the 404 carries. Otherwise the exact
            // byte count is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Uses the server's actual port, so feeds stored in the database point at this test's server.
     */
    protected String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    protected static SQLiteDatabase db() {
        // Goes through the app's own helper, so the test shares the database the activity uses.
        return FreaderDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** A user's own feed (defaultFlag 0), listed in category 0. */
    protected void addFeed(String name, String path) {
        ContentValues values = new ContentValues();
        values.put("feedName", name);
        values.put("feedUrl", url(path));
        // The category string none is what the pages test later sees as [None] in the page title.
        values.put("feedCategory", "none");
        values.put("feedPosition", 1);
        values.put("defaultFlag", 0);
        values.put("hiddenFlag", 0);
        db().insert("freader_rss_feeds", null, values);
    }

    protected static String rss(String... items) {
        // Declares the media namespace so items can carry media:content.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>");
        for (String item : items) {
            xml.append(item);
        }
        return xml.append("</channel></rss>").toString();
    }

    protected static String item(String title, String link, String day) {
        // Maps the two-digit day to a matching weekday: day 01 gives Sat and day 05 gives Wed.
        // Only days 01 to 05 work; any other day throws.
        String weekday = new String[]{"Sat", "Sun", "Mon", "Tue", "Wed"}[Integer.parseInt(day) - 1];
        // The description is "About " plus the title, which tests read back from the card.
        return "<item><title>" + title + "</title><link>" + link + "</link><description>About " + title
                + "</description><pubDate>" + weekday + ", " + day + " Jun 2024 10:00:00 +0000</pubDate></item>";
    }

    protected static void setPref(String key, String value) {
        // commit writes synchronously, so the value is in place before the activity opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    protected FreaderTopicMaterial open(int topic) {
        controller = Robolectric.buildActivity(FreaderTopicMaterial.class,
                new Intent(RuntimeEnvironment.getApplication(), FreaderTopicMaterial.class).putExtra("topic", topic)).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper (and a frame) until the condition holds, for up to 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Uses real wall-clock time because loads run on background threads. Each round sleeps 20
        // ms, then advances the looper 10 ms to deliver the results they posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails with the given name once 10000 ms pass without the condition holding.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    protected static void idle() {
        // Runs main-thread tasks that fall due within the next 10 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    protected ArticleListFragment page(int index) {
        // Counts only ArticleListFragment instances, in fragment manager order. Returns null when
        // there are not that many.
        return controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ArticleListFragment).map(f -> (ArticleListFragment) f)
                .skip(index).findFirst().orElse(null);
    }

    /** Waits until the page lists that many cards, and returns it. */
    protected ArticleListFragment cards(int index, int count) throws InterruptedException {
        waitFor(count + " cards on page " + index, () -> page(index) != null && page(index).getArticleAdapter() != null
                && page(index).getArticleAdapter().getItemCount() == count);
        return page(index);
    }

    /** The card view of the article at that position (after the header cells). */
    protected View card(ArticleListFragment page, int position) throws InterruptedException {
        // Turns an article index into an adapter position by skipping the header cells. For
        // example, 3 cells and 2 articles means 1 header, so article 0 is cell 1.
        int cell = position + page.getRecyclerView().getAdapter().getItemCount() - page.getArticleAdapter().getItemCount();
        // Waits until that position is bound to a view holder.
        waitFor("card " + position, () -> page.getRecyclerView().findViewHolderForAdapterPosition(cell) != null);
        return page.getRecyclerView().findViewHolderForAdapterPosition(cell).itemView;
    }

    protected static int count(String table, String where, String... args) {
        // With where null, every row of the table is counted.
        try (Cursor cursor = db().query(table, null, where, args, null, null, null)) {
            return cursor.getCount();
        }
    }
}
