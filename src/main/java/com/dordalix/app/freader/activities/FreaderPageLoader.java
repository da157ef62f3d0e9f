/*
 * Meant for a worker thread, it fetches Atom entries for the encoded article URL with a six-second
 * timeout. It writes AppSettings.useFeedDataExtractor and browser.proxyUrlPrefix, so later loads
 * keep using the service that last answered.
 */
package com.dordalix.app.freader.activities;

import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.FeedParser;

import java.util.List;

/**
 * FreaderWebBrowser's loader: asks the full-text service for the article off the UI thread, then
 * hands the result to FreaderPageResultRunnable on the UI thread.
 */
final class FreaderPageLoader implements Runnable {
    final FreaderWebBrowser browser;
    final String url;

    FreaderPageLoader(FreaderWebBrowser browser, String url) {
        this.browser = browser;
        this.url = url;
    }

    @Override
    public final void run() {
        boolean useExtractor = false;
        // If the extractor is both enabled and non-empty, it replaces the prefix before the first
        // fetch. Otherwise the prefix the browser already holds is used.
        if (AppSettings.useFeedDataExtractor && AppSettings.feedDataExtractor != null && !AppSettings.feedDataExtractor.equalsIgnoreCase("")) {
            browser.proxyUrlPrefix = AppSettings.feedDataExtractor;
            useExtractor = true;
        }
        FeedParser parser = new FeedParser();
        parser.setAtom(true);
        parser.setTimeout(6 * 1000);
        // The query asks for at most three entries, and FreaderPageResultRunnable reads only the
        // first.
        List<Article> feeds = parser.fetch(browser.proxyUrlPrefix + FreaderWebBrowser.encodeUrl(browser, url) + "&max=3");
        // The default service gave nothing: one retry through the extractor of the version file.
        if ((!AppSettings.useFeedDataExtractor || !useExtractor) && feeds != null && feeds.size() == 0 && AppSettings.feedDataExtractor != null && !AppSettings.feedDataExtractor.equalsIgnoreCase("")) {
            // The flag is set before the retry and cleared only when the retry also returns an
            // empty list. A null result leaves it set.
            AppSettings.useFeedDataExtractor = true;
            browser.proxyUrlPrefix = AppSettings.feedDataExtractor;
            feeds = parser.fetch(browser.proxyUrlPrefix + FreaderWebBrowser.encodeUrl(browser, url) + "&max=3");
            if (feeds != null && feeds.size() == 0) {
                AppSettings.useFeedDataExtractor = false;
            }
        }
        // Checked after the blocking fetches, so a browser closed in the meantime gets no UI work.
        if (Thread.currentThread().isInterrupted() || browser.isFinishing()) return;
        browser.runOnUiThread(new FreaderPageResultRunnable(this, feeds));
    }
}
