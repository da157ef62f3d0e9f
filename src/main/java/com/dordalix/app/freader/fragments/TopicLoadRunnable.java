package com.dordalix.app.freader.fragments;

import android.text.Html;

import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.FeedParser;

import java.util.List;

/**
 * Opens a tapped article in the page: off the UI thread it marks the article read and fetches its
 * text through the full-text service, then on the UI thread loads the built page into the web
 * view, or the article itself when nothing usable came back. Back (articleOpen) drops the result.
 */
final class TopicLoadRunnable implements Runnable {
    private InteractiveFragment fragment;
    private String url;
    private List<Article> articles;
    private String html;
    private boolean onUiThread = false;

    TopicLoadRunnable(InteractiveFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final void run() {
        if (!onUiThread) {
            fragment.workerThread = Thread.currentThread();
            fragment.webLoading = true;
            InteractiveFragment.markArticleRead(fragment, url);
            fragment.pageUrl = url;

            // Once updates were checked, the extractor named in the version file replaces the service.
            if (AppSettings.updatesChecked && AppSettings.feedDataExtractor != null && !AppSettings.feedDataExtractor.equalsIgnoreCase("")) {
                fragment.fullTextServiceUrl = AppSettings.feedDataExtractor;
            }
            FeedParser parser = new FeedParser();
            parser.setAtom(true);
            parser.setTimeout(6 * 1000);
            articles = parser.fetch(fragment.fullTextServiceUrl + InteractiveFragment.encodeUrl(url) + "&max=3");
            if (articles != null && articles.size() > 0 && articles.get(0).getTitle() != null
                    && !articles.get(0).getTitle().contains("Error 404") && !articles.get(0).getTitle().equalsIgnoreCase("null")
                    // under 400 characters of text it is a summary, and the article itself is shown
                    && articles.get(0).getDescription() != null && Html.fromHtml(articles.get(0).getDescription()).toString().length() >= 400) {
                html = InteractiveFragment.buildArticleHtml(fragment, articles, url);
            }
            if (Thread.currentThread().isInterrupted() || fragment.articleOpen || fragment.getActivity() == null) {
                return;
            }
            onUiThread = true;
            fragment.getActivity().runOnUiThread(this);
        } else {
            fragment.workerThread = null;
            if (fragment.articleOpen || fragment.webView == null) {
                return;
            }
            if (html != null) {
                fragment.pageTitle = articles.get(0).getTitle();
                fragment.webView.loadData(html, "text/html; charset=UTF-8", null);
            } else {
                fragment.pageTitle = url;
                fragment.webView.loadUrl(url.trim());
            }
            fragment.webView.clearHistory();
            fragment.webView.enableZoomControls();
            fragment.webLoading = false;
        }
    }
}
