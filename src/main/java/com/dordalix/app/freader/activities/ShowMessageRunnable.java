/*
 * Holds both forms of one message and chooses between them when it runs, using
 * AppSettings.useAppFont at that moment. It must run on the UI thread. The toast uses the
 * application context, not the activity.
 */
package com.dordalix.app.freader.activities;

import android.text.SpannableString;
import android.widget.Toast;

import com.dordalix.app.freader.helper.AppSettings;

/**
 * Shows a long toast on the UI thread: the styled text with the app font, otherwise the plain
 * string.
 */
final class ShowMessageRunnable implements Runnable {

	private FreaderFeedManager manager;
	private SpannableString styledMessage;
	private String message;

	ShowMessageRunnable(FreaderFeedManager manager, SpannableString styledMessage, String message) {
		this.manager = manager;
		this.styledMessage = styledMessage;
		this.message = message;
	}

	@Override
	public final void run() {
		if (AppSettings.useAppFont) {
			Toast.makeText(manager.getApplicationContext(), styledMessage, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(manager.getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	}
}
