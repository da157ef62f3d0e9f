/*
 * Shows a long toast through the application context. It uses the font-styled text when the app
 * font is on and the plain string otherwise, and SaveFeedTask.showMessage posts it to the UI
 * thread.
 */
package com.dordalix.app.freader.helper;

import android.text.SpannableString;
import android.widget.Toast;

final class ToastRunnable implements Runnable {

	private SpannableString message;
	private String plainText;
	private FeedManager manager;

	ToastRunnable(FeedManager manager, SpannableString message, String plainText) {
		super();
		this.message = message;
		this.plainText = plainText;
		this.manager = manager;
	}

	@Override
	public void run() {
		if (AppSettings.useAppFont) {
			Toast.makeText(manager.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(manager.activity.getApplicationContext(), plainText, Toast.LENGTH_LONG).show();
		}
	}
}
