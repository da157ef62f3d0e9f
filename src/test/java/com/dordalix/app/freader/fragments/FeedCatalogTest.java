package com.dordalix.app.freader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderFeedCatalog;
import com.dordalix.app.freader.helper.FeedEntry;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** The feed catalog (FreaderFeedCatalog, FeedCatalogFragment, LoadCatalogTask) read from the shipped catalog file. */
@RunWith(RobolectricTestRunner.class)
public class FeedCatalogTest {

    private HttpServer server;
    private SQLiteDatabase db;
    private FeedCatalogFragment fragment;

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private int count(String sql) {
        Cursor c = db.rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The subscribe box of the listed technology feed of that name (its tag is the entry), or null. */
    private View box(String name) {
        String label = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.category_list_array)[3];
        for (int g = 0; g < fragment.catalogAdapter.getGroupCount(); g++) {
            for (int i = 0; label.equals(fragment.catalogAdapter.getGroup(g)) && i < fragment.catalogAdapter.getChildrenCount(g); i++) {
                FeedEntry e = (FeedEntry) fragment.catalogAdapter.getChild(g, i);
                if (e.getName().equals(name)) {
                    return fragment.catalogAdapter.getChildView(g, i, false, null, fragment.catalogListView).findViewWithTag(e);
                }
            }
        }
        return null;
    }

    private boolean subscribed(String name) {
        return ((FeedEntry) box(name).getTag()).isHidden();
    }

    @Test
    public void failedCatalogRetriesThenSubscribesAndUnsubscribes() throws Exception {
        byte[] catalog = Files.readAllBytes(Paths.get("stubs/www/catalog.properties"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/catalog.properties", exchange -> {
            exchange.sendResponseHeaders(200, catalog.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(catalog);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        ReflectionHelpers.setStaticField(FreaderDatabaseHelper.class, "instance", null);
        db = FreaderDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO freader_rss_feeds VALUES ('HN', 'https://news.ycombinator.com/rss', 'technology', 1, 1, 0)");
        FreaderFeedCatalog activity = Robolectric.buildActivity(FreaderFeedCatalog.class).setup().get();
        fragment = (FeedCatalogFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> fragment.errorTextView.getVisibility() == View.VISIBLE || fragment.catalogAdapter != null);

        fragment.catalogUrl = base + "/missing.properties";
        fragment.errorTextView.performClick();
        waitFor(() -> fragment.errorTextView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.catalogListView.getVisibility());

        fragment.catalogUrl = base + "/catalog.properties";
        fragment.errorImageView.performClick();
        waitFor(() -> fragment.catalogListView.getVisibility() == View.VISIBLE && fragment.catalogAdapter != null);
        assertEquals(null, box("Hacker News"));
        assertTrue(!subscribed("Wired"));

        box("Wired").performClick();
        assertEquals(1, count("SELECT * FROM freader_rss_feeds WHERE feedName = 'Wired' AND feedCategory = 'technology' AND defaultFlag = 0"));
        waitFor(() -> subscribed("Wired"));
        assertEquals(activity.getString(R.string.catalog_category_updated, "technology"), ShadowToast.getTextOfLatestToast().toString());

        db.execSQL("INSERT INTO freader_articles (feedUrl, articleUrl, articleTitle) VALUES ('https://www.wired.com/feed/rss', 'http://127.0.0.1/a', 'A')");
        box("Wired").performClick();
        assertEquals(0, count("SELECT * FROM freader_rss_feeds WHERE feedName = 'Wired'"));
        waitFor(() -> count("SELECT * FROM freader_articles") == 0 && !subscribed("Wired"));
    }
}
