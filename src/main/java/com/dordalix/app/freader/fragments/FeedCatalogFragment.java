/*
 * Builds the catalog screen: it opens readable and writable handles from the shared database
 * helper, wires the error views to retry, and starts LoadCatalogTask on the thread pool.
 * Subscription changes write the freader_rss_feeds table directly on the UI thread, then start a
 * fresh load so the list reflects them. The static toast is shared with CatalogToastRunnable,
 * which cancels and replaces it.
 */
package com.dordalix.app.freader.fragments;

import android.app.Fragment;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.adapter.FeedCatalogAdapter;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FeedEntry;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;

import java.util.Properties;

/**
 * Lists the downloaded feed catalog by category (LoadCatalogTask). Tapping a feed's box subscribes
 * it, or unsubscribes it with its articles; the error view retries the download.
 */
public final class FeedCatalogFragment extends Fragment {

	/**
	 * Static, so a new message cancels the previous toast even across fragment instances.
	 */
	static Toast toast;

	String catalogUrl;
	Properties properties;
	SQLiteDatabase readableDb, writableDb;
	FeedCatalogAdapter catalogAdapter;
	ExpandableListView catalogListView;
	ImageView errorImageView;
	TextView errorTextView;
	/**
	 * Group position of the last tapped button, taken from that button's view id; it starts at the
	 * first group.
	 */
	int selectedGroup = 0;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_freader_feed_catalog, container, false);
		catalogUrl = getString(R.string.feed_catalog_url);
		FreaderDatabaseHelper dbHelper = FreaderDatabaseHelper.getInstance(getActivity());
		readableDb = dbHelper.getReadableDatabase();
		writableDb = dbHelper.getWritableDatabase();

		catalogListView = (ExpandableListView) v.findViewById(R.id.catalog_listview);
		errorImageView = (ImageView) v.findViewById(R.id.catalog_error_image);
		errorTextView = (TextView) v.findViewById(R.id.catalog_error_text);
		errorImageView.setOnClickListener(new RefreshClickListener(this));
		errorTextView.setOnClickListener(new RefreshClickListener(this));

		// The null cast picks the Boolean[] varargs overload; the thread pool executor runs the
		// load alongside other AsyncTasks instead of queueing it behind them.
		new LoadCatalogTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
		return v;
	}

	/**
	 * The button's tag is the catalog entry and its id the group position. A subscribed entry
	 * (listed as hidden) is removed, any other is added at the end of its category; the list then
	 * reloads from the cached catalog.
	 */
	public final void toggleSubscription(View button) {
		selectedGroup = button.getId();
		FeedEntry feed = (FeedEntry) button.getTag();
		String[] selectionArgs = { feed.getUrl() };

		if (feed.isSubscribed()) {
			// The feed row is deleted here at once, on the UI thread; FeedDeleteTask then runs on
			// a plain thread with the same URL argument.
			writableDb.delete("freader_rss_feeds", "feedUrl =?", selectionArgs);
			new Thread(new FeedDeleteTask(this, selectionArgs, feed)).start();
		} else {
			// Counting the category's rows gives the next position: with 4 feeds in the category,
			// the new one gets feedPosition 5.
			Cursor cursor = readableDb.query("freader_rss_feeds", null, "feedCategory =?", new String[] { feed.getCategory() }, null, null, null);
			ContentValues values = new ContentValues();
			values.put("feedName", feed.getName());
			values.put("feedUrl", feed.getUrl());
			values.put("feedCategory", feed.getCategory());
			values.put("feedPosition", cursor.getCount() + 1);
			values.put("defaultFlag", 0);
			values.put("hiddenFlag", 0);
			cursor.close();
			writableDb.insert("freader_rss_feeds", null, values);
			showMessage(feed.getCategory());
		}

		// Runs for both branches, so after an unsubscribe this load may start while FeedDeleteTask
		// is still running.
		new LoadCatalogTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
	}

	/**
	 * Reports, from any thread, that the feeds of a category changed.
	 */
	final void showMessage(String category) {
		// getActivity() must be non-null, so a caller on another thread must make sure the
		// fragment is still attached.
		String text = getActivity().getString(R.string.catalog_category_updated, category);
		SpannableString message = new SpannableString(text);
		// The styled copy is built here; CatalogToastRunnable chooses it or the plain text when it
		// runs.
		message.setSpan(new FontSpan(getActivity(), AppSettings.fontRegular), 0, message.length(), 0);
		getActivity().runOnUiThread(new CatalogToastRunnable(this, message, text));
	}
}
