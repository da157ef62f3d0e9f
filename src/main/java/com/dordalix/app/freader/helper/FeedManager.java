/*
 * Manages the stored feed list. It opens the shared SQLite helper, reseeds each topic's built-in
 * feeds from JSON resources while keeping the user's hidden choices and custom feeds, and builds
 * the add-feed dialog. loadDefaultFeeds drives the reseed, calling renumberFeeds per topic and
 * removeStaleFeeds at the end; state passes between them through the feedUrls, hiddenFeeds and
 * freshDatabase fields. The dialog hands its widgets to AddFeedClickListener and SaveFeedTask,
 * which reach back into this object's package-private activity and database fields.
 */
package com.dordalix.app.freader.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderTopic;
import com.dordalix.app.freader.adapter.TypefaceSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedManager {

	Activity activity;

	/**
	 * Both handles come from the same shared helper: queries go through readDatabase and changes
	 * through writeDatabase, including those made by SaveFeedTask.
	 */
	SQLiteDatabase readDatabase;
	SQLiteDatabase writeDatabase;

	/**
	 * URLs of built-in feeds that were hidden before a reseed; the hidden flag is set again when
	 * the same URL is inserted.
	 */
	private HashMap<String, Boolean> hiddenFeeds;
	/**
	 * Built-in feed URLs found before the reseed. It is set only when loadDefaultFeeds finds
	 * existing built-in rows, and removeStaleFeeds resets it to null.
	 */
	private ArrayList<String> feedUrls;

	private Typeface regularTypeface;
	private Typeface boldTypeface;

	private FreaderDatabaseHelper dbHelper;

	/**
	 * True while loadDefaultFeeds runs against an empty feed table, which skips saving and
	 * deleting the old built-in rows and the stale-article cleanup. It is reset at the end of each
	 * run.
	 */
	private boolean freshDatabase = false;

	public FeedManager(Activity activity) {
		this.activity = activity;

		regularTypeface = FontSpan.typefaceCache.get(AppSettings.fontRegular);
		boldTypeface = FontSpan.typefaceCache.get(AppSettings.fontBold);

		// Try to retrieve existing database helper
		dbHelper = FreaderDatabaseHelper.getInstance(activity);
		readDatabase = dbHelper.getReadableDatabase();
		writeDatabase = dbHelper.getWritableDatabase();

		// Runs the CREATE ... IF NOT EXISTS statements on every construction, so a missing table
		// or index is added even when the database file already exists and SQLiteOpenHelper would
		// not call onCreate itself.
		dbHelper.onCreate(writeDatabase);
	}

	private SpannableString buildStyledText(int titleResourceId) {
		String text = activity.getString(titleResourceId);

		SpannableString styledString = new SpannableString(text);

		if (AppSettings.useAppFont) {
			styledString.setSpan(new FontSpan(activity, AppSettings.fontRegular), 0, text.length(), 0);
		}

		return styledString;
	}

	/**
	 * Deletes the stored articles of every saved built-in URL that is missing from the new
	 * built-in list. Custom feeds never enter the saved list, so their articles stay.
	 */
	private void removeStaleFeeds(ArrayList<String> urls) {
		// Clear articles from old feeds
		if (feedUrls != null) {
			for (String feedUrl : feedUrls) {
				if (!urls.contains(feedUrl))
					writeDatabase.delete("freader_articles", "feedUrl =?", new String[] { feedUrl });
			}

			feedUrls.clear();
			feedUrls = null;

			// This empties the caller's list as well, so defaultUrls holds nothing after this
			// call.
			urls.clear();
		}

	}

	/**
	 * Moves a topic's custom feeds (defaultFlag 0) to the positions right after its built-in
	 * feeds, keeping their current order; the counter starts at 1 when the topic has no built-in
	 * feeds. Example: with 5 built-in feeds and custom feeds at positions 2 and 7, they become 6
	 * and 7.
	 */
	private void renumberFeeds(String topic) {
		ContentValues values = new ContentValues();
		Cursor customQuery = readDatabase.query("freader_rss_feeds", null, "feedCategory =? AND defaultFlag =?",
				new String[] { topic, "1" }, null, null, null);

		int customPosition = 1;

		if (customQuery != null && customQuery.getCount() > 0) {
			customPosition = customQuery.getCount() + 1;
		}

		customQuery.close();

		customQuery = readDatabase.query("freader_rss_feeds", null, "feedCategory =? AND defaultFlag =?", new String[] {
				topic, "0" }, null, null, "feedPosition ASC");

		if (customQuery != null && customQuery.getCount() > 0) {
			while (customQuery.moveToNext()) {
				String customUrl = customQuery.getString(customQuery.getColumnIndex("feedUrl"));

				values.put("feedPosition", customPosition);
				writeDatabase.update("freader_rss_feeds", values, "feedUrl = ?", new String[] { customUrl });

				customPosition++;

				values.clear();
			}
		}

		customQuery.close();
	}

	// Load default list into database and preserve user preference for any feeds
	// hidden by the user.
	@SuppressWarnings("deprecation")
	public void loadDefaultFeeds() {
		JSONObject rootObject;
		JSONArray topicArray;
		Cursor c = readDatabase.rawQuery("SELECT * FROM freader_rss_feeds", null);
		if (c == null || c.getCount() <= 0)
			freshDatabase = true;
		c.close();

		if (!freshDatabase) {
			c = readDatabase.rawQuery("SELECT * FROM freader_rss_feeds WHERE defaultFlag =?", new String[] { "1" });

			// Collects the current built-in URLs for the stale-article cleanup and remembers which
			// of them the user hid, before every built-in row is deleted below.
			if (c == null || c.getCount() > 0) {
				feedUrls = new ArrayList<String>();
				hiddenFeeds = new HashMap<String, Boolean>();

				// Save feed urls
				while (c.moveToNext()) {
					feedUrls.add(c.getString(c.getColumnIndex("feedUrl")));

					// Save hidden state for any hidden feeds
					if (c.getInt(c.getColumnIndex("hiddenFlag")) == 1) {
						hiddenFeeds.put(c.getString(c.getColumnIndex("feedUrl")), true);
					}
				}
			}
			c.close();

			// Delete existing feeds
			writeDatabase.delete("freader_rss_feeds", "defaultFlag =?", new String[] { "1" });
		}

		ArrayList<String> defaultUrls = new ArrayList<String>();
		ArrayList<FeedEntry> defaultFeeds = new ArrayList<FeedEntry>();

		// Each element read below is a JSON object keyed by the topic name, whose value is the
		// array of that topic's feeds.
		String[] topicsJson = activity.getResources().getStringArray(R.array.topic_list_array);

		ContentValues values = new ContentValues();
		String json;

		// Iterate through the topic list and save each feed to database
		for (int i = 1; i <= 10; i++) {
			// Topics 1 to 10 are read, with topicsJson[i] matched to
			// FreaderTopic.categoryNames[i], so both arrays need at least 11 entries.
			defaultFeeds.clear();
			json = topicsJson[i];
			try {
				rootObject = new JSONObject(json);
				topicArray = rootObject.getJSONArray(FreaderTopic.categoryNames[i]);
				for (int j = 0; j < topicArray.length(); j++) {
					JSONObject feedObject = topicArray.getJSONObject(j);

					// Names and URLs are trimmed, and the same trimmed URL goes into defaultUrls.
					// A row whose URL, or whose name within the topic, already exists breaks the
					// table's unique rules, and insert then returns -1 without throwing.
					values.put("feedName", feedObject.getString("name").trim());
					values.put("feedUrl", feedObject.getString("url").trim());
					defaultUrls.add(feedObject.getString("url").trim());
					values.put("feedCategory", FreaderTopic.categoryNames[i]);
					values.put("feedPosition", feedObject.getInt("position"));
					values.put("defaultFlag", 1);

					if (hiddenFeeds != null && hiddenFeeds.get(values.getAsString("feedUrl")) != null
							&& hiddenFeeds.get(values.getAsString("feedUrl")) == true)
						values.put("hiddenFlag", 1);
					else
						values.put("hiddenFlag", feedObject.getInt("hidden"));

					// Insert into database
					writeDatabase.insert("freader_rss_feeds", null, values);

					values.clear();
				}

				// Fill empty positions for custom feeds
				renumberFeeds(FreaderTopic.categoryNames[i]);

			} catch (JSONException e) {
				// A malformed topic stops only that topic: feeds inserted before the bad entry
				// remain, its custom feeds are not renumbered, and the loop goes on to the next
				// topic.
				e.printStackTrace();
			}
		}

		// Clear articles from old feeds
		if (!freshDatabase) {
			removeStaleFeeds(defaultUrls);
		}

		freshDatabase = false;

		// Move feeds from the old "food" category
		String oldCategory = "food";
		ContentValues categoryValues = new ContentValues();
		// Feeds stored under the category name "food" are reassigned to categoryNames[9]. This
		// runs on every call and changes nothing once no such rows remain.
		categoryValues.put("feedCategory", FreaderTopic.categoryNames[9]);

		writeDatabase.update("freader_rss_feeds", categoryValues, "feedCategory =?", new String[] { oldCategory });
	}

	// Show "Add Feed" dialog
	@SuppressWarnings("deprecation")
	public void showAddFeedDialog(String url) {
		LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.add_feed_dialog,
				null);

		final EditText nameField = (EditText) dialogLayout.findViewById(R.id.add_topic_name_field);
		final EditText urlField = (EditText) dialogLayout.findViewById(R.id.add_topic_url_field);
		final Spinner categorySpinner = (Spinner) dialogLayout.findViewById(R.id.add_topic_category_spinner);

		// The spinner's selected position later indexes FreaderTopic.categoryNames in
		// SaveFeedTask, so category_list_array must list categories in the same order.
		if (AppSettings.useAppFont) {
			List<String> categories = Arrays.asList(activity.getResources().getStringArray(R.array.category_list_array));

			TypefaceSpinnerAdapter adapter = new TypefaceSpinnerAdapter(activity, android.R.layout.simple_spinner_item,
					categories);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			categorySpinner.setAdapter(adapter);
		}

		if (AppSettings.useAppFont) {
			// Only direct children of the dialog layout are restyled. EditText is a TextView
			// subclass, so the input fields get the regular typeface too.
			for (int i = 0; i < dialogLayout.getChildCount(); i++) {
				View childView = dialogLayout.getChildAt(i);

				if (childView instanceof TextView) {
					((TextView) childView).setTypeface(regularTypeface);
				}
			}
		}

		Drawable spinnerDrawable = categorySpinner.getBackground().getConstantState().newDrawable();
		spinnerDrawable.setColorFilter(activity.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

		// deprecation guard
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			categorySpinner.setBackground(spinnerDrawable);
		} else {
			categorySpinner.setBackgroundDrawable(spinnerDrawable);
		}

		// Preload topic url if it was provided
		if (url != null) {
			urlField.setText(url);
		}

		// Build and show dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FreaderAlertDialogTheme);

		if (AppSettings.useAppFont) {
			SpannableString styledTitle = new SpannableString(activity.getResources().getString(
					R.string.add_feed_dialog_title));
			styledTitle.setSpan(new FontSpan(boldTypeface), 0, styledTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setTitle(styledTitle);
		} else {
			builder.setTitle(R.string.add_feed_dialog_title);
		}

		builder.setView(dialogLayout);

		builder.setPositiveButton(buildStyledText(R.string.add_feed_save_button), new AddFeedClickListener(this,
				nameField, urlField, categorySpinner));
		builder.setNegativeButton(buildStyledText(R.string.add_feed_cancel_button), new CancelClickListener(this));

		builder.show();
	}
}
