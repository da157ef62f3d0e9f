/*
 * Background task that reads every feed row from freader_rss_feeds, groups the rows by category
 * and hands the groups to the fragment's expandable list. doInBackground queries the fragment's
 * readable database and builds a list of group labels plus a label-to-feeds map. onPreExecute and
 * onPostExecute show and hide the fragment's progress bar and then create or refresh its
 * FeedManagerAdapter. The task reads and writes fragment fields directly (readDb, feedAdapter,
 * feedListView, selectedGroup, progressBar), so the fragment must have its views and database
 * handles set before execute.
 */
package com.dordalix.app.freader.fragments;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderTopic;
import com.dordalix.app.freader.adapter.FeedManagerAdapter;
import com.dordalix.app.freader.helper.FeedManagerEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FeedLoaderTask extends AsyncTask
{
	private FeedManagerFragment fragment;
	private String[] categories;
	private HashMap<String, List<FeedManagerEntry>> feedMap;
	private List<String> categoryNames;

	public FeedLoaderTask(final FeedManagerFragment fragment)
	{
		this.fragment = fragment;
		// Group labels come from this resource array, while the stored category values come from
		// FreaderTopic.categoryNames at the same index, so the two arrays must stay in the same
		// order.
		this.categories = this.fragment.getActivity().getResources().getStringArray(R.array.category_list_array);
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		// The first element, when given, asks to drop the current adapter; the calls in this
		// document pass null, so no reset happens.
		Boolean[] boolParams = (Boolean[]) params;
		boolean doReset = false;
		if (boolParams != null)
		{
			doReset = boolParams[0];
		}

		if (this.feedMap == null)
			this.feedMap = new HashMap<String, List<FeedManagerEntry>>();
		this.feedMap.clear();
		if (this.categoryNames == null)
			this.categoryNames = new ArrayList<String>();
		this.categoryNames.clear();

		// With the adapter null, onPostExecute builds a fresh adapter instead of updating the
		// existing one.
		if (doReset)
			this.fragment.feedAdapter = null;

		// Index 0 is skipped here and read after the loop, so the "No Category" group, when
		// present, comes last.
		for (int i = 1; i < categories.length; i++)
		{
			List<FeedManagerEntry> feedList = new ArrayList<FeedManagerEntry>();
			String[] columns = { "rowid _id, feedName", "feedUrl", "feedCategory", "feedPosition", "defaultFlag", "hiddenFlag" };
			String selection = "feedCategory = '" + FreaderTopic.categoryNames[i] + "'";
			// Default feeds sort first, then the rest by their stored position.
			Cursor feedListCursor = this.fragment.readDb.query("freader_rss_feeds", columns, selection, null, null, null, "defaultFlag DESC, feedPosition ASC");
			if (feedListCursor != null && feedListCursor.getCount() > 0)
			{
				String feedName = "", feedUrl = "", feedCategory = "";
				boolean isDefaultFeed, isFeedHidden;
				while (feedListCursor.moveToNext())
				{
					isDefaultFeed = feedListCursor.getInt(feedListCursor.getColumnIndex("defaultFlag")) != 0;
					isFeedHidden = feedListCursor.getInt(feedListCursor.getColumnIndex("hiddenFlag")) != 0;
					feedName = feedListCursor.getString(feedListCursor.getColumnIndex("feedName"));
					feedUrl = feedListCursor.getString(feedListCursor.getColumnIndex("feedUrl"));
					feedCategory = feedListCursor.getString(feedListCursor.getColumnIndex("feedCategory"));
					feedList.add(new FeedManagerEntry(feedName, feedUrl, feedCategory, isDefaultFeed, isFeedHidden));
				}
				// A category with no rows adds no group, so group positions shift; e.g. with feeds
				// only in categories 2 and 4, those become groups 0 and 1.
				this.categoryNames.add(categories[i]);
				this.feedMap.put(categories[i], feedList);
			}
			if (feedListCursor != null)
				feedListCursor.close();
		}

		// Handle "No Category" group
		List<FeedManagerEntry> feedList = new ArrayList<FeedManagerEntry>();
		String[] columns = new String[] { "rowid _id, feedName", "feedUrl", "feedCategory", "feedPosition", "defaultFlag", "hiddenFlag" };
		String selection = "feedCategory = '" + FreaderTopic.categoryNames[0] + "'";
		// Uncategorised feeds are sorted by name rather than by position.
		Cursor feedListCursor = this.fragment.readDb.query("freader_rss_feeds", columns, selection, null, null, null, "feedName ASC");
		if (feedListCursor != null && feedListCursor.getCount() > 0)
		{
			String feedName = "", feedUrl = "", feedCategory = "";
			boolean isDefaultFeed, isFeedHidden;
			while (feedListCursor.moveToNext())
			{
				isDefaultFeed = feedListCursor.getInt(feedListCursor.getColumnIndex("defaultFlag")) != 0;
				isFeedHidden = feedListCursor.getInt(feedListCursor.getColumnIndex("hiddenFlag")) != 0;
				feedName = feedListCursor.getString(feedListCursor.getColumnIndex("feedName"));
				feedUrl = feedListCursor.getString(feedListCursor.getColumnIndex("feedUrl"));
				feedCategory = feedListCursor.getString(feedListCursor.getColumnIndex("feedCategory"));
				feedList.add(new FeedManagerEntry(feedName, feedUrl, feedCategory, isDefaultFeed, isFeedHidden));
			}
			this.categoryNames.add("No Category");
			this.feedMap.put("No Category", feedList);
		}

		if (feedListCursor != null)
			feedListCursor.close();

		return this.feedMap;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		HashMap<String, List<FeedManagerEntry>> feedsMap = (HashMap<String, List<FeedManagerEntry>>) result;
		this.fragment.progressBar.setVisibility(ProgressBar.GONE);

		// An empty map leaves the adapter and list untouched; only the progress bar is hidden.
		// Otherwise the expand call clamps selectedGroup, e.g. 4 with three groups expands group
		// 2.
		if (feedsMap != null && feedsMap.size() > 0)
		{
			if (this.fragment.feedAdapter == null)
			{
				this.fragment.feedAdapter = new FeedManagerAdapter(this.fragment, this.fragment.getActivity(), this.categoryNames, feedsMap);
				this.fragment.feedListView.setAdapter(this.fragment.feedAdapter);
			}
			else
			{
				this.fragment.feedAdapter.setGroups(this.categoryNames);
				this.fragment.feedAdapter.setChildren(feedsMap);
			}
			this.fragment.feedAdapter.notifyDataSetChanged();

			// Expand last selected group, or the last group when it is gone
			this.fragment.feedListView.expandGroup(Math.min(this.fragment.selectedGroup, this.fragment.feedAdapter.getGroupCount() - 1), true);
		}
	}

	@Override
	protected final void onPreExecute()
	{
		this.fragment.progressBar.setVisibility(ProgressBar.VISIBLE);
	}
}
