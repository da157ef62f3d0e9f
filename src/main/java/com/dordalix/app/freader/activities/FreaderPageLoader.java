package com.dordalix.app.freader.activities;

import android.text.Html;

import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.FeedParser;

import java.util.List;

/**
 * FreaderWebBrowser's loader: asks the full-text service for the article off the UI thread, then
 * shows the extracted text as a page of its own, or the article's own URL when the service gives
 * nothing usable.
 */
final class FreaderPageLoader implements Runnable {
    private final FreaderWebBrowser browser;
    private final String url;

    FreaderPageLoader(FreaderWebBrowser browser, String url) {
        this.browser = browser;
        this.url = url;
    }

    @Override
    public final void run() {
        boolean useExtractor = false;
        if (AppSettings.updatesChecked && AppSettings.feedDataExtractor != null && !AppSettings.feedDataExtractor.equalsIgnoreCase("")) {
            browser.proxyUrlPrefix = AppSettings.feedDataExtractor;
            useExtractor = true;
        }
        FeedParser parser = new FeedParser();
        parser.setAtom(true);
        parser.setTimeout(6 * 1000);
        List<Article> feeds = parser.fetch(browser.proxyUrlPrefix + FreaderWebBrowser.encodeUrl(browser, url) + "&max=3");
        // The default service gave nothing: one retry through the extractor of the version file.
        if ((!AppSettings.updatesChecked || !useExtractor) && feeds != null && feeds.size() == 0 && AppSettings.feedDataExtractor != null && !AppSettings.feedDataExtractor.equalsIgnoreCase("")) {
            AppSettings.updatesChecked = true;
            browser.proxyUrlPrefix = AppSettings.feedDataExtractor;
            feeds = parser.fetch(browser.proxyUrlPrefix + FreaderWebBrowser.encodeUrl(browser, url) + "&max=3");
            if (feeds != null && feeds.size() == 0) {
                AppSettings.updatesChecked = false;
            }
        }
        if (Thread.currentThread().isInterrupted() || browser.isFinishing()) return;
        final List<Article> result = feeds;
        browser.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(result);
            }
        });
    }

    // Extracted text of 400 visible characters or more is shown as built HTML; a missing or failed
    // extraction, or a mere summary, loads the article itself.
    private void show(List<Article> feeds) {
        Article item = feeds != null && feeds.size() != 0 ? feeds.get(0) : null;
        if (item != null && item.getTitle() != null && !item.getTitle().contains("Error 404") && !item.getTitle().equalsIgnoreCase("null")
                && item.getDescription() != null && Html.fromHtml(item.getDescription()).toString().length() >= 400) {
            browser.pageTitle = item.getTitle();
            browser.pageUrl = url;
            browser.webView.loadData(FreaderWebBrowser.buildExtractedPage(browser, feeds, url), "text/html; charset=UTF-8", null);
        } else {
            browser.webView.loadUrl(url.trim());
        }
        browser.webView.clearHistory();
        browser.webView.enableZoomControls();
    }
}
