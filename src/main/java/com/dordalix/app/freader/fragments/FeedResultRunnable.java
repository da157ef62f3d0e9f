/*
 * Runnable that chooses what the fetching fragment's web view shows after an article fetch. If the
 * first fetched Article has a usable title and a description whose plain text is at least 400
 * characters, it stores that title and the URL on the fragment and loads the HTML built by
 * buildArticleHtml. Otherwise it resets the fragment's back steps and loads the page URL itself.
 */
package com.dordalix.app.freader.fragments;

import android.text.Html;

import com.dordalix.app.freader.helper.Article;

import java.util.List;

final class FeedResultRunnable implements Runnable
{
    private ArticleTextFetchRunnable fetchTask;
    private List feeds;

    FeedResultRunnable(final ArticleTextFetchRunnable fetchTask, final List feeds)
    {
        this.fetchTask = fetchTask;
        this.feeds = feeds;
    }

    @Override
    public final void run()
    {
        // Each branch ends the same way: clear history, then turn the zoom controls on.
        if (feeds != null && feeds.size() != 0)
        {
            // A title that is null, contains "Error 404" or reads "null" in any letter case falls
            // back to loading the page URL.
            if (((Article) feeds.get(0)).getTitle() != null && !((Article) feeds.get(0)).getTitle().contains("Error 404") && !((Article) feeds.get(0)).getTitle().equalsIgnoreCase("null"))
            {
                int len = 0;

                if (((Article) feeds.get(0)).getDescription() != null)
                    len = Html.fromHtml(((Article) feeds.get(0)).getDescription()).toString().length();
                // Length is measured on the text with HTML markup stripped, and a null description
                // counts as 0; e.g. a 250-character summary loads the page URL, while 400 or more
                // renders the extracted article.
                if (len < 400)
                {
                    fetchTask.fragment.resetBackSteps();
                    fetchTask.fragment.webView.loadUrl(fetchTask.url.trim());
                    fetchTask.fragment.webView.clearHistory();
                    fetchTask.fragment.webView.enableZoomControls();
                }
                else
                {
                    fetchTask.fragment.articleTitle = ((Article) feeds.get(0)).getTitle();
                    fetchTask.fragment.articleUrl = fetchTask.url;
                    String data = fetchTask.fragment.buildArticleHtml(feeds, fetchTask.url);

                    fetchTask.fragment.webView.loadData(data, "text/html; charset=UTF-8", null);
                    fetchTask.fragment.webView.clearHistory();
                    fetchTask.fragment.webView.enableZoomControls();
                }
            }
            else
            {
                fetchTask.fragment.resetBackSteps();
                fetchTask.fragment.webView.loadUrl(fetchTask.url.trim());
                fetchTask.fragment.webView.clearHistory();
                fetchTask.fragment.webView.enableZoomControls();
            }
        }
        else
        {
            fetchTask.fragment.resetBackSteps();
            fetchTask.fragment.webView.loadUrl(fetchTask.url.trim());
            fetchTask.fragment.webView.clearHistory();
            fetchTask.fragment.webView.enableZoomControls();
        }
    }
}
