/*
 * Resets the error state before loading again. It hides both error views and clears
 * syncFoundNothing, then calls startLoad with null.
 */
package com.dordalix.app.freader.fragments;

import android.view.View;

/**
 * Tapping the error view of a feed that could not be read tries the sync again.
 */
final class TopicRetryClickListener implements View.OnClickListener {
    private InteractiveFragment fragment;

    TopicRetryClickListener(InteractiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.rssErrorImage.setVisibility(View.GONE);
        fragment.rssErrorText.setVisibility(View.GONE);
        fragment.syncFoundNothing = false;
        fragment.startLoad(null);
    }
}
