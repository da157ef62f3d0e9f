/*
 * Runs a local full-text extractor on the base class's HTTP server and points the app's extractor
 * settings at it, then opens articles through the pager or the single-article browser. The handler
 * answers each article name with a feed holding a long text, a short one, or an error status. It
 * records every query so tests can check how the article URL was encoded. Helpers wait for a web
 * view to receive content, reach the pager's fragments, and read an article's read flag from the
 * database. The static extractor settings are reset after each test.
 */
package com.dordalix.app.freader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.dordalix.app.freader.HomeTestBase;
import com.dordalix.app.freader.R;
import com.dordalix.app.freader.adapter.WebPagerAdapter;
import com.dordalix.app.freader.fragments.ArticleListFragment;
import com.dordalix.app.freader.fragments.ArticleWebFragment;
import com.dordalix.app.freader.helper.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reading an article: the pager (opened by a card on the home page) and the single-article browser
 * (opened by the home page for a notification) ask a local extractor for the text and load the page
 * they build from it (or the article itself), mark it read, follow links and hand downloads on.
 */
public class ReaderTest extends HomeTestBase {
    /**
     * Four copies of the two sentences make the text long enough to be shown as extracted content,
     * unlike the reply for "short".
     */
    private static final String TEXT = "Honey bees tell each other where flowers are with a waggle dance. "
            .concat("The angle of the run gives the direction and its length the distance. ").repeat(4);
    /**
     * Copy-on-write, since the handler may add queries on a server thread while the test thread
     * reads them.
     */
    private final List<String> extractorQueries = new CopyOnWriteArrayList<>();
    private String base;
    private Application app;
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The extractor: the app sends the article URL without "http://", its '/' as %2F.
        server.createContext("/ftr", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            extractorQueries.add(query);
            // Keeps the first run of lowercase letters and digits after the first %2F.
            // "url=host:port%2Fa1&max=3" gives "a1", and "…%2Fshort%3Fp%3D1…" gives "short"
            // because the match stops at '%'.
            String name = query.replaceAll("^url=[^%]*%2F([a-z0-9]+).*", "$1");
            // "short" gets a single short paragraph. Every other name gets the long text, and "a1"
            // also gets two images, one with a quoted source and one without.
            String description = name.equals("short") ? "<p>Too short</p>"
                    : "<p>" + TEXT + "</p>" + (name.equals("a1") ? "<img src=\"" + base + "/pic.jpg\"><img src=" + base + "/plain.jpg>" : "");
            // "down" answers 500, so its extraction fails. The description is escaped so its HTML
            // travels as text inside the RSS item; '&' is replaced first so the "&lt;" added next
            // is not escaped again.
            send(exchange, name.equals("down") ? 500 : 200, "<rss><channel><title>Full text</title><item><title>Title of " + name
                    + "</title><link>" + base + "/" + name + "</link><description>"
                    + description.replace("&", "&amp;").replace("<", "&lt;") + "</description></item></channel></rss>");
        });
        // The handler reads base only when a request arrives, so setting it after registering the
        // context is enough.
        base = url("");
        // Both the static settings and the stored preference point at the local handler.
        AppSettings.useFeedDataExtractor = true;
        AppSettings.feedDataExtractor = base + "/ftr?url=";
        setPref("saved_feed_data_extractor", AppSettings.feedDataExtractor);
    }

    @After
    public void tearDown() {
        AppSettings.useFeedDataExtractor = false;
        AppSettings.feedDataExtractor = null;
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The declared length must be the byte count, not the string length, or non-ASCII UTF-8
        // bodies would be cut short.
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Waits until the page's loader has handed the web view either built HTML or a URL. */
    private static ShadowWebView loaded(WebView webView) throws InterruptedException {
        ShadowWebView shadow = shadowOf(webView);
        // Up to 200 rounds of 25 ms, about five seconds. Each round first runs main-looper work,
        // so results posted by background loading get delivered.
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

    /** Serves a feed of these items, taps the first card on the home page and opens the reader it starts. */
    private ActivityController<FreaderWebBrowserPager> openPager(String... items) throws InterruptedException {
        served.put("/feed", rss(items));
        addFeed("Local", "/feed");
        open(0);
        // cards(0, items.length) waits for every item to show before the first card is tapped. The
        // started intent is kept so the reader's result can be handed back later.
        card(cards(0, items.length), 0).performClick();
        opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FreaderWebBrowserPager.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(FreaderWebBrowserPager.class, opened).setup();
    }

    private static ArticleWebFragment page(FreaderWebBrowserPager pager, int position) {
        return (ArticleWebFragment) ((WebPagerAdapter) ((ViewPager) pager.findViewById(R.id.web_pager)).getAdapter()).getItem(position);
    }

    private long read(String name) {
        // Article rows are keyed by their full URL, so the name is turned back into the served
        // link.
        return DatabaseUtils.longForQuery(db(), "SELECT articleRead FROM freader_articles WHERE articleUrl = ?", new String[]{base + "/" + name});
    }

    @Test
    public void cardTapOpensPagerOnExtractedTextSwipesMarksReadAndBackShowsItRead() throws Exception {
        ActivityController<FreaderWebBrowserPager> reader = openPager(item("a1", base + "/a1", "02"), "<item><title>a2</title><link>"
                + base + "/a2</link><media:content url=\"" + base + "/stored-a2.jpg\"/><pubDate>Sat, 01 Jun 2024 10:00:00 +0000</pubDate></item>");
        ArticleWebFragment first = page(reader.get(), 0);
        ShadowWebView web = loaded(first.getWebView());
        String html = web.getLastLoadData().data;
        // In the pager the link holds the article URL in an unquoted href; the browser test below
        // expects it quoted.
        assertTrue(html, html.contains("<a href=" + base + "/a1 style=\"color:black\"><div class=\"extractedContentT\" align=\"justify\">Title of a1</div>"));
        assertTrue(html.contains(TEXT));
        assertTrue(html.contains(app.getString(R.string.extracted_content_disclaimer)));
        // The article URL goes to the extractor encoded, without "http://".
        assertTrue(extractorQueries.contains("url=127.0.0.1:" + server.getAddress().getPort() + "%2Fa1&max=3"));
        // Images wait in data-echo for the lazy loader, behind an inline placeholder.
        assertTrue(html.contains("<img src=\"data:image/gif;base64,"));
        assertTrue(html.contains("data-echo=\"" + base + "/pic.jpg\""));
        // An unquoted source is left as it is.
        assertTrue(html.contains("<img src=" + base + "/plain.jpg>"));

        // The page finishes loading: it comes in and the article is marked read.
        web.getWebViewClient().onPageFinished(first.getWebView(), "data:text/html");
        // Marking happens after the finish callback, so a second of looper time passes before the
        // flag is read. a2 has not been shown yet and stays 0.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, read("a1"));
        assertEquals(0, read("a2"));

        // Swiping shows the next article; with no image in its text, the stored one is shown.
        ((ViewPager) reader.get().findViewById(R.id.web_pager)).setCurrentItem(1);
        WebView second = page(reader.get(), 1).getWebView();
        String next = loaded(second).getLastLoadData().data;
        assertTrue(next.contains("Title of a2"));
        assertTrue(next.contains("data-echo=\"" + base + "/stored-a2.jpg\""));
        shadowOf(second).getWebViewClient().onPageFinished(second, "data:text/html");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // Back closes the reader; back home, the list shows the article read in the reader as read.
        reader.get().onBackPressed();
        assertTrue(reader.get().isFinishing());
        // The two activities are built separately, so the reader's result code is passed to the
        // home screen by hand, together with the intent that started the reader.
        shadowOf(controller.get()).receiveResult(opened, shadowOf(reader.get()).getResultCode(), null);
        ArticleListFragment list = page(0);
        waitFor("a2 shown as read", () -> {
            // The last adapter position is the row the wait names as a2; a read row draws its
            // title at half alpha.
            RecyclerView.ViewHolder row = list.getRecyclerView().findViewHolderForAdapterPosition(list.getRecyclerView().getAdapter().getItemCount() - 1);
            return row != null && row.itemView.findViewById(R.id.topic_title).getAlpha() == 0.5f;
        });
    }

    @Test
    public void pagerLoadsTheArticleItselfWhenExtractionIsShortOrFails() throws Exception {
        // "&amp;" is XML escaping inside the feed, so the link that gets loaded has a plain "&".
        FreaderWebBrowserPager pager = openPager(item("short", base + "/short?p=1&amp;q=2#top", "02"), item("down", base + "/down", "01")).get();
        // Extraction of "short" returns too little text, so the web view is given the article URL
        // instead of built HTML.
        assertEquals(base + "/short?p=1&q=2#top", loaded(page(pager, 0).getWebView()).getLastLoadedUrl());
        // '/', '?', '=', '&' and '#' of the article URL reach the extractor encoded.
        assertTrue(extractorQueries.contains("url=127.0.0.1:" + server.getAddress().getPort() + "%2Fshort%3Fp%3D1%26q%3D2%23top&max=3"));
        // "down" answers 500, and the reader likewise falls back to the article URL.
        assertEquals(base + "/down", loaded(page(pager, 1).getWebView()).getLastLoadedUrl());
    }

    /** Opens the browser as the home screen does for a tapped notification of that article. */
    private FreaderWebBrowser openBrowser(String name) {
        // The extras name category 0 and the article URL; the home screen reacts during setup by
        // starting the browser.
        controller = Robolectric.buildActivity(FreaderTopicMaterial.class, new Intent(app, FreaderTopicMaterial.class)
                .putExtra("notification_category", 0).putExtra("notification_article", base + "/" + name)).setup();
        idle();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FreaderWebBrowser.class.getName(), intent.getComponent().getClassName());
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
        assertTrue(html.contains("<img src=" + base + "/plain.jpg>"));

        // A link loads with two redirects; Back goes back over all three entries at once.
        browser.webViewClient.onPageStarted(browser.webView, base + "/a2", null);
        for (int i = 0; i < 3; i++) {
            browser.webViewClient.doUpdateVisitedHistory(browser.webView, base + "/a2", false);
        }
        browser.webViewClient.onPageFinished(browser.webView, base + "/a2");
        // canGoBack is set by hand on the shadow so the Back action has history to go back over;
        // three goBack calls cover the link and its two redirects.
        web.setCanGoBack(true);
        shadowOf(browser).clickMenuItem(R.id.action_back);
        assertEquals(3, web.getGoBackInvocations());
    }

    @Test
    public void linksLoadInPlaceOtherSchemesAndDownloadsGoToViewers() throws Exception {
        FreaderWebBrowser browser = openBrowser("short");
        ShadowWebView web = loaded(browser.webView);
        // Returning true means the browser handles the link itself and loads it into the same web
        // view.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(browser.webView, base + "/a2"));
        assertEquals(base + "/a2", web.getLastLoadedUrl());

        // A mail link tapped while that page still loads goes to a viewer, and the page's finish still shows it.
        browser.webViewClient.onPageStarted(browser.webView, base + "/a2", null);
        web.getWebViewClient().shouldOverrideUrlLoading(browser.webView, "mailto:bees@example.org");
        Intent mail = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:bees@example.org", mail.getDataString());
        browser.webViewClient.onPageFinished(browser.webView, base + "/a2");
        // The page still counts as loaded after its finish callback, even though a mail link was
        // handled while it loaded.
        assertTrue(browser.webViewClient.isPageLoaded());
        // A link that no installed app opens is ignored.
        shadowOf(app).checkActivities(true);
        web.getWebViewClient().shouldOverrideUrlLoading(browser.webView, "mailto:bees@example.org");
        shadowOf(app).checkActivities(false);

        // A download is not fetched inside the view; it is handed to a viewer as ACTION_VIEW on
        // its URL.
        web.getDownloadListener().onDownloadStart(base + "/dance.pdf", "agent", "attachment", "application/pdf", 10);
        Intent download = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(base + "/dance.pdf", download.getDataString());
    }
}
