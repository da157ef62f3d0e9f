/*
 * Lets a worker thread show a message by posting this runnable through runOnUiThread; the toast
 * uses the fragment's activity as its context.
 */
package com.dordalix.app.freader.fragments;

import android.widget.Toast;

/**
 * Shows a long plain-text toast. It must run on the UI thread while the fragment is attached.
 */
final class FeedManagerToastRunnable implements Runnable
{
    private FeedManagerFragment fragment;
    private String message;

    FeedManagerToastRunnable(final FeedManagerFragment fragment, final String message)
    {
        this.fragment = fragment;
        this.message = message;
    }

	@Override
    public final void run() 
	{
		Toast.makeText(this.fragment.getActivity(), this.message, Toast.LENGTH_LONG).show();		
	}
}
