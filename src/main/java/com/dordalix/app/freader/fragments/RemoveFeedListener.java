/*
 * Yes-button handler of the remove prompt. It keeps the feed's name, URL and category as read when
 * the prompt was built, and passes them to removeFeed, which deletes the feed and its articles and
 * renumbers its category.
 */
package com.dordalix.app.freader.fragments;

import android.content.DialogInterface;

final class RemoveFeedListener implements DialogInterface.OnClickListener
{
    private FeedManagerFragment fragment;
    private String feedName, feedUrl, feedCategory;

    RemoveFeedListener(final FeedManagerFragment fragment, final String feedName, final String feedUrl, final String feedCategory)
    {
        this.fragment = fragment;
        this.feedName = feedName;
        this.feedUrl = feedUrl;
        this.feedCategory = feedCategory;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) 
    {
        this.fragment.removeFeed(this.feedName, this.feedUrl, this.feedCategory);
    }
}
