/*
 * Runs on a worker thread to fetch up to three Atom entries for one article. It reads and writes
 * the fragment's baseUrl and the shared AppSettings extractor flags. It may switch to the
 * extractor URL and retry once. It records in AppSettings whether the extractor worked, so later
 * fetches, including TopicLoadRunnable's, start from it.
 */
package com.dordalix.app.freader.fragments;

import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.FeedParser;

import java.util.List;

/**
 * Fetches up to three Atom entries for one article URL off the UI thread. It then hands them to
 * FeedResultRunnable on the UI thread.
 */
final class ArticleTextFetchRunnable implements Runnable
{
    final ArticleWebFragment fragment;
    final String url;

    ArticleTextFetchRunnable(final ArticleWebFragment fragment, final String url)
    {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final void run()
    {
        List<Article> feeds;
        boolean useExtractor = false;
        // Once updates were checked and an extractor is set, it replaces the base URL before the
        // first fetch.
        if (AppSettings.useFeedDataExtractor && AppSettings.feedDataExtractor != null && !AppSettings.feedDataExtractor.equalsIgnoreCase(""))
        {
            this.fragment.baseUrl = AppSettings.feedDataExtractor;
            useExtractor = true;
        }
        FeedParser parser = new FeedParser();
        parser.setAtom(true);
        // Timeout is in milliseconds: 6 seconds.
        parser.setTimeout(6*1000);
        // The query comes from the fragment's buildQuery with the entry limit appended; fetch may
        // return null, in which case no retry runs, or an empty list.
        feeds = parser.fetch(this.fragment.baseUrl + this.fragment.buildQuery(this.url) + "&max=3");
        // An empty result without the extractor in use leads to one retry through the extractor.
        // useFeedDataExtractor stays true only if that retry returns entries.
        if ((!AppSettings.useFeedDataExtractor || !useExtractor) && feeds != null && feeds.size() == 0 && AppSettings.feedDataExtractor != null && !AppSettings.feedDataExtractor.equalsIgnoreCase(""))
        {
            AppSettings.useFeedDataExtractor = true;
            this.fragment.baseUrl = AppSettings.feedDataExtractor;
            feeds = parser.fetch(this.fragment.baseUrl + this.fragment.buildQuery(this.url) + "&max=3");
            // A null retry result leaves the flag true; only an empty list turns it back off.
            if (feeds != null && feeds.size() == 0)
            {
                AppSettings.useFeedDataExtractor = false;
            }
        }
        // Skips delivery when interrupted or detached, since getActivity() would then be null.
        if (Thread.currentThread().isInterrupted() || this.fragment.getActivity() == null) return;
        this.fragment.getActivity().runOnUiThread(new FeedResultRunnable(this, feeds));
    }
}
