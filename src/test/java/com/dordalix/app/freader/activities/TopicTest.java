package com.dordalix.app.freader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.os.Looper;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.fragments.InteractiveFragment;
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
        @Implementation
        protected void register(Context context, UserHandle user, Handler handler) {
        }
    }

    private static final String TEXT = "Swifts sleep on the wing, climbing high at dusk and gliding down in slow circles. "
            .repeat(6);
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            if (path.equals("/birds")) {
                send(exchange, 200, "<rss><channel><title>Birds</title>"
                        + item("Swifts", "/swifts", "Wed, 16 Dec 2026 03:00:00 +0000")
                        + item("Owls", "/owls", "Tue, 15 Dec 2026 03:00:00 +0000") + "</channel></rss>");
            } else if (path.equals("/ftr")) {
                String name = exchange.getRequestURI().getRawQuery().replaceAll(".*%2F([a-z]+)&max=3$", "$1");
                send(exchange, 200, "<rss><channel><title>Full text</title>" + item("Full " + name, "/" + name, null)
                        .replace("<description>", "<description>&lt;p&gt;" + TEXT) + "</channel></rss>");
            } else {
                send(exchange, 404, "");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The extractor setting (from the version file) points the full-text service here.
        AppSettings.updatesChecked = true;
        AppSettings.feedDataExtractor = base + "/ftr?url=";
        AppSettings.showArticleCount = 50;
        AppSettings.syncArticleCount = 50;
        AppSettings.showThumbnails = false;

        FreaderDatabaseHelper helper = FreaderDatabaseHelper.getInstance(app);
        db = helper.getWritableDatabase();
        helper.onCreate(db);
        for (String table : new String[]{"freader_rss_feeds", "freader_articles", "freader_deleted_articles", "freader_saved_articles"}) {
            db.delete(table, null, null);
        }
        addFeed("Birds", "/birds", 0, 0);
        addFeed("Hidden", "/hidden", 1, 1);
        addFeed("Broken", "/broken", 2, 0);
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppSettings.updatesChecked = false;
        AppSettings.feedDataExtractor = null;
    }

    private String item(String title, String path, String date) {
        return "<item><title>" + title + "</title><link>" + base + path + "</link><description>about " + title
                + "</description>" + (date != null ? "<pubDate>" + date + "</pubDate>" : "") + "</item>";
    }

    private static void send(HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private void addFeed(String name, String path, int position, int hidden) {
        ContentValues values = new ContentValues();
        values.put("feedName", name);
        values.put("feedUrl", base + path);
        values.put("feedCategory", "news");
        values.put("feedPosition", position);
        values.put("defaultFlag", 1);
        values.put("hiddenFlag", hidden);
        db.insert("freader_rss_feeds", null, values);
    }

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
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private FreaderTopic open(int topic, String notificationFeed, String notificationArticle) {
        Intent intent = new Intent(app, FreaderTopic.class).putExtra("topic", topic);
        if (notificationFeed != null) {
            intent.putExtra("notification_feed", notificationFeed).putExtra("notification_article", notificationArticle);
        }
        return Robolectric.buildActivity(FreaderTopic.class, intent).setup().get();
    }

    private static ListView list(InteractiveFragment page) {
        return (ListView) page.getContentView();
    }

    private FreaderTopic openWithRows() throws InterruptedException {
        FreaderTopic topic = open(1, null, null);
        waitFor("the feed's rows", () -> list(topic.fragments.get(0)).getAdapter() != null
                && list(topic.fragments.get(0)).getAdapter().getCount() == 2);
        return topic;
    }

    private long read(String path) {
        return DatabaseUtils.longForQuery(db, "SELECT articleRead FROM freader_articles WHERE articleUrl = ?", new String[]{base + path});
    }

    private long saved() {
        return DatabaseUtils.queryNumEntries(db, "freader_saved_articles");
    }

    private static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    @Test
    public void pagesListTheVisibleFeedsSyncOnceAndRetryOrRefreshOnRequest() throws Exception {
        FreaderTopic topic = openWithRows();
        assertEquals(2, topic.pager.getAdapter().getCount());
        assertEquals("Birds", topic.pager.getAdapter().getPageTitle(0));
        assertEquals("Broken", topic.pager.getAdapter().getPageTitle(1));
        assertEquals("Swifts", rowTitle(list(topic.fragments.get(0)), 0));
        assertEquals(base + "/swifts", list(topic.fragments.get(0)).getAdapter().getView(0, null, null)
                .findViewById(R.id.topic_title).getContentDescription());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("New Entries : 2"));

        // The unreachable feed shows its error view.
        InteractiveFragment broken = topic.fragments.get(1);
        View error = broken.getView().findViewById(R.id.rss_feed_error_image_view);
        waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);

        // The chain of a database load and one fetch ends there.
        settle();
        assertEquals(1, hits.get("/birds").get());
        assertEquals(1, hits.get("/broken").get());

        // Tapping the error view retries; pulling the list down syncs again.
        error.performClick();
        waitFor("the retry", () -> hits.get("/broken").get() == 2);
        SwipeRefreshLayout swipe = topic.fragments.get(0).getView().findViewById(R.id.pullToRefreshContainer);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor("the refresh", () -> hits.get("/birds").get() == 2);
        settle();
        assertEquals(2, hits.get("/birds").get());
        assertFalse(swipe.isRefreshing());
    }

    private static String rowTitle(ListView list, int position) {
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.topic_title)).getText().toString();
    }
}
