package com.dordalix.app.freader.fragments;

import android.text.SpannableString;
import android.widget.Toast;

import com.dordalix.app.freader.helper.AppSettings;

/**
 * Shows a long toast through the application context. The styled text is used only when the app
 * font is on; otherwise the plain message is shown.
 */
final class ShowMessageRunnable implements Runnable
{
    private FeedManagerFragment fragment;
    private SpannableString styledMorfessage;
    private String message;

    ShowMessageRunnable(final FeedManagerFragment fragment, final SpannableString styledMessage, final String message)
    {
        this.fragment = fragment;
        this.styledMorfessage = styledMessage;
        this.message = message;
    }

	@Override
	public final void run() 
	{
		if (AppSettings.useAppFont)
			Toast.makeText(this.fragment.getActivity().getApplicationContext(), this.styledMorfessage, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this.fragment.getActivity().getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
	}
}
