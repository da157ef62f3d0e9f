/*
 * Shows a long toast with either the font-styled or the plain copy of a message. The choice
 * follows AppSettings.useAppFont at run time rather than when the message was built.
 */
package com.dordalix.app.freader.fragments;

import android.text.SpannableString;
import android.widget.Toast;

import com.dordalix.app.freader.helper.AppSettings;

final class ShowMessageRunnable implements Runnable
{
    private FeedManagerFragment fragment;
    private SpannableString styledMessage;
    private String message;

    /**
     * Both copies carry the same text; showToast builds the styled one unconditionally.
     */
    ShowMessageRunnable(final FeedManagerFragment fragment, final SpannableString styledMessage, final String message)
    {
        this.fragment = fragment;
        this.styledMessage = styledMessage;
        this.message = message;
    }

	@Override
	public final void run() 
	{
		if (AppSettings.useAppFont)
			Toast.makeText(this.fragment.getActivity().getApplicationContext(), this.styledMessage, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this.fragment.getActivity().getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
	}
}
