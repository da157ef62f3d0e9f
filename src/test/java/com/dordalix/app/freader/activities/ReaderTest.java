package com.dordalix.app.freader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.adapter.WebPagerAdapter;
import com.dordalix.app.freader.fragments.ArticleWebFragment;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reading an article: the pager and the single-article browser ask a local extractor for the text
 * and load the page they build from it (or the article itself), mark it read, follow links and
 * hand downloads on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    private static final String TEXT = "Honey bees tell each other where flowers are with a waggle dance. "
            .concat("The angle of the run gives the direction and its length the distance. ").repeat(4);
    private final List<String> extractorQueries = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The extractor: the app sends the article URL without "http://", its '/' as %2F.
        server.createContext("/ftr", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            extractorQueries.add(query);
            String name = query.replaceAll("^url=[^%]*%2F([a-z0-9]+).*", "$1");
            String description = name.equals("short") ? "<p>Too short</p>"
                    : "<p>" + TEXT + "</p>" + (name.equals("a1") ? "<img src=\"" + base + "/pic.jpg\">" : "");
            send(exchange, name.equals("down") ? 500 : 200, "<rss><channel><title>Full text</title><item><title>Title of " + name
                    + "</title><link>" + base + "/" + name + "</link><description>"
                    + description.replace("&", "&amp;").replace("<", "&lt;") + "</description></item></channel></rss>");
        });
        server.createContext("/", exchange -> send(exchange, 200, "<html><body><p>Article page</p></body></html>"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppSettings.updatesChecked = true;
        AppSettings.feedDataExtractor = base + "/ftr?url=";
        FreaderDatabaseHelper helper = FreaderDatabaseHelper.getInstance(app);
        db = helper.getWritableDatabase();
        helper.onCreate(db);
        db.delete("freader_articles", null, null);
        for (String name : new String[]{"a1", "a2"}) {
            ContentValues values = new ContentValues();
            values.put("feedUrl", base + "/feed");
            values.put("articleUrl", base + "/" + name);
            values.put("articleTitle", name);
            values.put("articleImgUrl", base + "/stored-" + name + ".jpg");
            values.put("articleRead", 0);
            db.insert("freader_articles", null, values);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppSettings.updatesChecked = false;
        AppSettings.feedDataExtractor = null;
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Waits until the page's loader has handed the web view either built HTML or a URL. */
    private static ShadowWebView loaded(WebView webView) throws InterruptedException {
        ShadowWebView shadow = shadowOf(webView);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadow.getLastLoadData() != null || shadow.getLastLoadedUrl() != null) {
                return shadow;
            }
            Thread.sleep(25);
        }
        fail("nothing was loaded");
        return null;
    }

    private ActivityController<FreaderWebBrowserPager> openPager(String... names) {
        ArrayList<String> urls = new ArrayList<>();
        for (String name : names) {
            urls.add(base + "/" + name);
        }
        // The extras that ArticleListFragment.openArticle gives the pager on a card tap.
        Intent intent = new Intent(app, FreaderWebBrowserPager.class).putStringArrayListExtra("articleURLs", urls)
                .putExtra("categoryNumber", 1).putExtra("feedURL", base + "/feed").putExtra("url", urls.get(0))
                .putExtra("logo", R.drawable.myfeeds).putExtra("title", "Local");
        return Robolectric.buildActivity(FreaderWebBrowserPager.class, intent).setup();
    }

    private static ArticleWebFragment page(FreaderWebBrowserPager pager, int position) {
        return (ArticleWebFragment) ((WebPagerAdapter) ((ViewPager) pager.findViewById(R.id.web_pager)).getAdapter()).getItem(position);
    }

    private long read(String name) {
        return DatabaseUtils.longForQuery(db, "SELECT articleRead FROM freader_articles WHERE articleUrl = ?", new String[]{base + "/" + name});
    }

    @Test
    public void pagerShowsExtractedTextMarksItReadAndSwipesToTheNext() throws Exception {
        ActivityController<FreaderWebBrowserPager> controller = openPager("a1", "a2");
        ArticleWebFragment first = page(controller.get(), 0);
        ShadowWebView web = loaded(first.getWebView());
        String html = web.getLastLoadData().data;
        assertTrue(html, html.contains("<a href=" + base + "/a1 style=\"color:black\"><div class=\"extractedContentT\" align=\"justify\">Title of a1</div>"));
        assertTrue(html.contains(TEXT));
        assertTrue(html.contains(app.getString(R.string.extracted_content_disclaimer)));
        // The article URL goes to the extractor encoded, without "http://".
        assertTrue(extractorQueries.contains("url=127.0.0.1:" + server.getAddress().getPort() + "%2Fa1&max=3"));
        // Images wait in data-echo for the lazy loader, behind an inline placeholder.
        assertTrue(html.contains("<img src=\"data:image/gif;base64,"));
        assertTrue(html.contains("data-echo=\"" + base + "/pic.jpg\""));

        // The page finishes loading: it comes in and the article is marked read.
        web.getWebViewClient().onPageFinished(first.getWebView(), "data:text/html");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, read("a1"));
        assertEquals(0, read("a2"));

        // Swiping shows the next article; with no image in its text, the stored one is shown.
        ((ViewPager) controller.get().findViewById(R.id.web_pager)).setCurrentItem(1);
        String next = loaded(page(controller.get(), 1).getWebView()).getLastLoadData().data;
        assertTrue(next.contains("Title of a2"));
        assertTrue(next.contains("data-echo=\"" + base + "/stored-a2.jpg\""));

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pagerLoadsTheArticleItselfWhenExtractionIsShortOrFails() throws Exception {
        FreaderWebBrowserPager pager = openPager("short?p=1&q=2#top", "down").get();
        assertEquals(base + "/short?p=1&q=2#top", loaded(page(pager, 0).getWebView()).getLastLoadedUrl());
        // '/', '?', '=', '&' and '#' of the article URL reach the extractor encoded.
        assertTrue(extractorQueries.contains("url=127.0.0.1:" + server.getAddress().getPort() + "%2Fshort%3Fp%3D1%26q%3D2%23top&max=3"));
        assertEquals(base + "/down", loaded(page(pager, 1).getWebView()).getLastLoadedUrl());
    }

    private FreaderWebBrowser openBrowser(String name) {
        Intent intent = new Intent(app, FreaderWebBrowser.class).putExtra("url", base + "/" + name)
                .putExtra("logo", R.drawable.myfeeds).putExtra("title", "Notification");
        return Robolectric.buildActivity(FreaderWebBrowser.class, intent).setup().get();
    }

    @Test
    public void browserShowsExtractedTextAndGoesBackOverRedirects() throws Exception {
        FreaderWebBrowser browser = openBrowser("a1");
        ShadowWebView web = loaded(browser.webView);
        String html = web.getLastLoadData().data;
        assertTrue(html.contains("<a href=\"" + base + "/a1\" style=\"color:black\"><div class=\"extractedContentT\" align=\"justify\">Title of a1</div>"));
        assertTrue(html.contains(TEXT));
        assertTrue(html.contains("data-echo=\"" + base + "/pic.jpg\""));

        // A link loads with two redirects; Back goes back over all three entries at once.
        browser.webViewClient.onPageStarted(browser.webView, base + "/a2", null);
        for (int i = 0; i < 3; i++) {
            browser.webViewClient.doUpdateVisitedHistory(browser.webView, base + "/a2", false);
        }
        browser.webViewClient.onPageFinished(browser.webView, base + "/a2");
        web.setCanGoBack(true);
        shadowOf(browser).clickMenuItem(R.id.action_back);
        assertEquals(3, web.getGoBackInvocations());
    }

    @Test
    public void linksLoadInPlaceOtherSchemesAndDownloadsGoToViewers() throws Exception {
        FreaderWebBrowser browser = openBrowser("short");
        ShadowWebView web = loaded(browser.webView);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(browser.webView, base + "/a2"));
        assertEquals(base + "/a2", web.getLastLoadedUrl());

        web.getWebViewClient().shouldOverrideUrlLoading(browser.webView, "mailto:bees@example.org");
        Intent mail = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:bees@example.org", mail.getDataString());

        web.getDownloadListener().onDownloadStart(base + "/dance.pdf", "agent", "attachment", "application/pdf", 10);
        Intent download = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(base + "/dance.pdf", download.getDataString());
    }
}
