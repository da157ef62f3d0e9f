/*
 * Stores its own thread in workerThread and sets webLoading and pageUrl before fetching, so
 * TopicHideAnimationListener can tell which page is in flight. The request is an Atom fetch of up
 * to three entries with a 6-second timeout. Unlike ArticleTextFetchRunnable, it never retries and
 * never changes the extractor flag.
 */
package com.dordalix.app.freader.fragments;

import android.text.Html;

import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.FeedParser;

import java.util.List;

/**
 * Opens a tapped article in the page: off the UI thread it marks the article read and fetches its
 * text through the full-text service, then hands the built page, or none when nothing usable
 * came back, to TopicPageShowRunnable on the UI thread. Back (articleOpen) drops the result.
 */
final class TopicLoadRunnable implements Runnable {
    private InteractiveFragment fragment;
    private String url;

    TopicLoadRunnable(InteractiveFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final void run() {
        fragment.workerThread = Thread.currentThread();
        fragment.webLoading = true;
        // The read mark is written before the fetch, so the article counts as read even when its
        // text fails to load.
        InteractiveFragment.markArticleRead(fragment, url);
        fragment.pageUrl = url;

        // Once updates were checked, the extractor named in the version file replaces the service.
        if (AppSettings.useFeedDataExtractor && AppSettings.feedDataExtractor != null && !AppSettings.feedDataExtractor.equalsIgnoreCase("")) {
            fragment.fullTextServiceUrl = AppSettings.feedDataExtractor;
        }
        FeedParser parser = new FeedParser();
        parser.setAtom(true);
        parser.setTimeout(6 * 1000);
        List<Article> articles = parser.fetch(fragment.fullTextServiceUrl + InteractiveFragment.encodeUrl(url) + "&max=3");
        String html = null;
        // The first entry must exist and carry a description. Its title must be present, must not
        // contain "Error 404" and must not be the text "null" in any case. For example, 250
        // characters of plain text yields no page.
        if (articles != null && articles.size() > 0 && articles.get(0).getTitle() != null
                && !articles.get(0).getTitle().contains("Error 404") && !articles.get(0).getTitle().equalsIgnoreCase("null")
                // under 400 characters of text it is a summary, and the article itself is shown
                && articles.get(0).getDescription() != null && Html.fromHtml(articles.get(0).getDescription()).toString().length() >= 400) {
            html = InteractiveFragment.buildArticleHtml(fragment, articles, url);
        }
        // Checked after the fetch, which can take the whole timeout. A null html still reaches
        // TopicPageShowRunnable, with a null title.
        if (Thread.currentThread().isInterrupted() || fragment.articleOpen || fragment.getActivity() == null) {
            return;
        }
        fragment.getActivity().runOnUiThread(new TopicPageShowRunnable(fragment, url, html == null ? null : articles.get(0).getTitle(), html));
    }
}
