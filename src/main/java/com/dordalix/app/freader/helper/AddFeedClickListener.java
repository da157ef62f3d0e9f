/*
 * Positive-button handler of the add-feed dialog. It keeps the dialog's name, URL and category
 * widgets for SaveFeedTask, which reads these fields directly, and hands the save to the
 * activity's UI thread.
 */
package com.dordalix.app.freader.helper;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

final class AddFeedClickListener implements DialogInterface.OnClickListener {

	final EditText nameField;
	final EditText urlField;
	final Spinner categorySpinner;
	final FeedManager manager;

	AddFeedClickListener(FeedManager manager, EditText nameField, EditText urlField, Spinner categorySpinner) {
		this.manager = manager;
		this.nameField = nameField;
		this.urlField = urlField;
		this.categorySpinner = categorySpinner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Save feed
		manager.activity.runOnUiThread(new SaveFeedTask(this));
	}
}
