/*
 * Saves the feed entered in the add-feed dialog once both fields hold non-blank text. addFeed
 * inserts a custom row, and a toast reports success, a duplicate or invalid input. On success the
 * topic activity is restarted when it shows the category just saved to, so its list reloads with
 * the new feed.
 */
package com.dordalix.app.freader.helper;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;

import com.dordalix.app.freader.activities.FreaderTopic;
import com.dordalix.app.freader.activities.FreaderTopicMaterial;

final class SaveFeedTask implements Runnable {

	private AddFeedClickListener listener;

	SaveFeedTask(AddFeedClickListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void run() {
		if (listener.nameField.getText() != null && !listener.nameField.getText().toString().trim().equalsIgnoreCase("")
				&& (listener.urlField.getText() != null && !listener.urlField.getText().toString().trim()
						.equalsIgnoreCase(""))) {
			// Check for duplicates
			boolean success = addFeed(listener.manager, listener.nameField.getText().toString(), listener.urlField
					.getText().toString(), listener.categorySpinner.getSelectedItemPosition());

			if (success) {
				showMessage(listener.manager, "Saving - " + listener.nameField.getText().toString().trim());

				// Reload list
				reopenTopic(listener.manager, listener.categorySpinner.getSelectedItemPosition());
			} else {
				showMessage(listener.manager, "Duplicate Feed Name/URL");
			}

		} else {
			showMessage(listener.manager, "Invalid/Unable to save :(");
		}
	}

	/**
	 * Places the new feed after every existing feed of the category, built-in or custom. With 4
	 * stored rows it gets position 5; an empty category gives 1.
	 */
	private static boolean addFeed(FeedManager manager, String name, String url, int category) {
		ContentValues values = new ContentValues();

		String rawQuery = "SELECT * FROM freader_rss_feeds WHERE feedCategory = '"
				+ FreaderTopic.categoryNames[category] + "'";
		Cursor countQuery = manager.readDatabase.rawQuery(rawQuery, null);

		int customPosition = 1;

		if (countQuery != null && countQuery.getCount() > 0) {
			customPosition = countQuery.getCount() + 1;
		}

		countQuery.close();

		values.put("feedName", name.trim());
		values.put("feedUrl", url.trim());
		values.put("feedCategory", FreaderTopic.categoryNames[category]);
		values.put("feedPosition", customPosition);
		values.put("defaultFlag", 0);
		values.put("hiddenFlag", 0);

		// Insert into database
		int newRow = (int) manager.writeDatabase.insert("freader_rss_feeds", null, values);

		values.clear();

		// insert returns -1 when the row breaks the unique URL or name-per-category rule, so any
		// failed insert is reported as a duplicate.
		return newRow > 0;
	}

	private static void showMessage(FeedManager manager, String message) {
		SpannableString styledText = new SpannableString(message);
		// The toast text always gets a FontSpan; ToastRunnable decides whether to show it or the
		// plain string.
		styledText.setSpan(new FontSpan(manager.activity, AppSettings.fontRegular), 0, styledText.length(), 0);
		manager.activity.runOnUiThread(new ToastRunnable(manager, styledText, message));
	}

	private static void reopenTopic(FeedManager manager, int category) {
		if (manager.activity == null || !(manager.activity instanceof FreaderTopicMaterial))
			return;

		// Only an open FreaderTopicMaterial showing the same category index is restarted. Its
		// intent's data is cleared first, so the relaunch carries no data URI.
		if (((FreaderTopicMaterial) manager.activity).getCategory() == category) {
			Intent intent = manager.activity.getIntent();
			intent.setData(null);
			manager.activity.finish();
			manager.activity.startActivity(intent);
		}
	}
}
