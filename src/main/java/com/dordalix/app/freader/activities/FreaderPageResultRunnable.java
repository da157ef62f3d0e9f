/*
 * Runs on the UI thread with the list FreaderPageLoader fetched, which may be null or empty. Both
 * branches end by clearing the web view's history, so Back cannot return to an earlier article,
 * and by enabling zoom.
 */
package com.dordalix.app.freader.activities;

import android.text.Html;

import com.dordalix.app.freader.helper.Article;

import java.util.List;

/**
 * FreaderWebBrowser's UI step after FreaderPageLoader: shows the extracted text as a page of its
 * own, or the article's own URL when the service gives nothing usable.
 */
final class FreaderPageResultRunnable implements Runnable {
    private final FreaderPageLoader loader;
    private final List<Article> feeds;

    FreaderPageResultRunnable(FreaderPageLoader loader, List<Article> feeds) {
        this.loader = loader;
        this.feeds = feeds;
    }

    // Extracted text of 400 visible characters or more is shown as built HTML; a missing or failed
    // extraction, or a mere summary, loads the article itself.
    @Override
    public final void run() {
        FreaderWebBrowser browser = loader.browser;
        Article item = feeds != null && feeds.size() != 0 ? feeds.get(0) : null;
        // The first entry also needs a title that is neither the text null nor contains Error 404.
        // For example, a title of null falls back to loadUrl even with a long description.
        if (item != null && item.getTitle() != null && !item.getTitle().contains("Error 404") && !item.getTitle().equalsIgnoreCase("null")
                && item.getDescription() != null && Html.fromHtml(item.getDescription()).toString().length() >= 400) {
            // Only this branch updates pageTitle and pageUrl; loadUrl leaves them as they were.
            browser.pageTitle = item.getTitle();
            browser.pageUrl = loader.url;
            browser.webView.loadData(FreaderWebBrowser.buildExtractedPage(browser, feeds, loader.url), "text/html; charset=UTF-8", null);
        } else {
            // Only loadUrl gets the trimmed URL; buildExtractedPage receives it untrimmed.
            browser.webView.loadUrl(loader.url.trim());
        }
        browser.webView.clearHistory();
        browser.webView.enableZoomControls();
    }
}
