package com.dordalix.app.freader.fragments;

import android.content.DialogInterface;

/**
 * Yes-button handler of the hide/show prompt. hidden is the state when the prompt opened, and
 * toggleFeedHidden flips it.
 */
final class ToggleVisibilityListener implements DialogInterface.OnClickListener
{
    private FeedManagerFragment fragment;
    private String feedName, feedUrl;
    private boolean hidden;

    ToggleVisibilityListener(final FeedManagerFragment fragment, final String feedName, final String feedUrl, final boolean hidden)
    {
        this.fragment = fragment;
        this.feedName = feedName;
        this.feedUrl = feedUrl;
        this.hidden = hidden;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) 
    {
        this.fragment.toggleFeedHidden(this.feedName, this.feedUrl, this.hidden);
    }
}
