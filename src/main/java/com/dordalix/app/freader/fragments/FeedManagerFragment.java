/*
 * Fragment that lists the stored RSS feeds in an expandable list grouped by category and lets the
 * user edit, remove, hide or show them. Every change is written straight to freader_rss_feeds, and
 * for removals or URL changes also to the article tables, through writeDb. Each change then starts
 * a new FeedLoaderTask, which rereads the table with readDb and rebuilds the list. Tapping a feed
 * opens an edit dialog whose save button runs SaveFeedClickListener, SaveFeedRunnable and saveFeed
 * in turn. The overflow button opens a prompt whose yes button calls removeFeed or
 * toggleFeedHidden, and selectedGroup is recorded on each click so the reloaded list reopens the
 * same group.
 */
package com.dordalix.app.freader.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderTopic;
import com.dordalix.app.freader.adapter.FeedManagerAdapter;
import com.dordalix.app.freader.adapter.TypefaceSpinnerAdapter;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;

import java.util.Arrays;

public final class FeedManagerFragment extends Fragment implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener
{
	/**
	 * Package-visible so FeedLoaderTask can attach, replace and refresh the adapter.
	 */
	ExpandableListView feedListView;
	FeedManagerAdapter feedAdapter;
	/**
	 * Group position reopened after each reload; FeedLoaderTask clamps it to the last existing
	 * group.
	 */
	int selectedGroup = 0;

	ProgressBar progressBar;

    private FreaderDatabaseHelper dbHelper = FreaderDatabaseHelper
            .getInstance(getActivity());
    /**
     * readDb serves every query here and in FeedLoaderTask; writeDb serves every update and
     * delete.
     */
    SQLiteDatabase readDb = dbHelper.getReadableDatabase();
    SQLiteDatabase writeDb = dbHelper.getWritableDatabase();

    /**
     * Regular and bold typefaces taken from FontSpan's cache, applied only when
     * AppSettings.useAppFont is on.
     */
    private Typeface primaryTypeface = FontSpan.typefaceCache
            .get(AppSettings.fontRegular);
    private Typeface secondaryTypeface = FontSpan.typefaceCache
            .get(AppSettings.fontBold);

    /**
     * Wraps a string resource, covering its whole length with the regular app font when useAppFont
     * is set; otherwise the text stays unstyled.
     */
    private SpannableString getStyledString(int res){
        SpannableString textString = new SpannableString(getActivity().getString(res));
        if (AppSettings.useAppFont) {
            textString.setSpan(new FontSpan(getActivity(),
                    AppSettings.fontRegular), 0,
                    getActivity().getString(res).length(), 0);
        }
        return textString;
    }

    /**
     * Builds the edit dialog from add_feed_dialog, pre-filled with the tapped feed's name, URL and
     * category, and wires its save and cancel buttons.
     */
    private void showFeedDialog(final String feedName, final String feedUrl, final String feedCategory) {

        LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.add_feed_dialog, null);
        int i = 0;
        // Only direct children of the root layout are restyled; TextViews nested deeper keep their
        // font.
        if (AppSettings.useAppFont) {
            int len = view.getChildCount();

            for (int j = 0; j < len; j++) {
                View v = view.getChildAt(j);
                if (v instanceof TextView) {
                    ((TextView) v).setTypeface(primaryTypeface);
                }
            }
        }


        // Check whether this is a default feed
        String q = "SELECT * FROM freader_rss_feeds WHERE feedUrl = ?";
        // Reads defaultFlag for this URL; if no row matches, defaultFeed stays false.
        Cursor checkCursor = readDb.rawQuery(q, new String[]{String.valueOf(feedUrl)});
        boolean defaultFeed = false;
        if (checkCursor != null && checkCursor.getCount() > 0) {
            checkCursor.moveToFirst();
            defaultFeed = checkCursor.getInt(checkCursor
                    .getColumnIndex("defaultFlag")) == 1;
        }
        checkCursor.close();

        final EditText feedNameField = (EditText) view
                .findViewById(R.id.add_topic_name_field);
        final EditText feedUrlField = (EditText) view
                .findViewById(R.id.add_topic_url_field);
        final Spinner categorySpinner = (Spinner) view
                .findViewById(R.id.add_topic_category_spinner);

        String[] categories = getResources().getStringArray(
                R.array.category_list_array);

        // With the app font on, the spinner gets a TypefaceSpinnerAdapter over the category array;
        // otherwise it keeps its existing adapter.
        if (AppSettings.useAppFont) {
            TypefaceSpinnerAdapter dataAdapter = new TypefaceSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, Arrays.asList(getActivity().getResources().getStringArray(R.array.category_list_array)));
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorySpinner.setAdapter(dataAdapter);
        }

        // Default feeds get their fields disabled; the pre-filling and dialog building below run
        // only for other feeds.
        if (defaultFeed) {
            feedNameField.setEnabled(false);
            feedUrlField.setEnabled(false);
            categorySpinner.setEnabled(false);
        } else {
            if (feedName != null) {
                feedNameField.setText(feedName);

            }
            if (feedUrl != null) {
                feedUrlField.setText(feedUrl);
            }

            // The loop stops at the first category whose lowercased "under " form contains the
            // feed's category text; e.g. an entry "Sports" gives "under sports", which matches
            // "sports". When feedCategory is null, i stays 0, and when nothing matches it ends at
            // categories.length.
            if (feedCategory != null) {
                // Find the spinner position of the feed's category
                for (i = 0; i < categories.length; i++) {
                    String potentialCategory = "under " + categories[i];
                    if (potentialCategory.toLowerCase()
                            .contains(feedCategory)) {
                        break;
                    }

                }
                categorySpinner.setSelection(i);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            if (AppSettings.useAppFont) {
                SpannableString dialogTitle = new SpannableString(getResources()
                        .getString(R.string.modify_feed_dialog_title));
                dialogTitle.setSpan(new FontSpan(secondaryTypeface), 0,
                        dialogTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.setTitle(dialogTitle);
            } else {
                builder.setTitle(getResources().getString(
                        R.string.modify_feed_dialog_title));
            }

            // i is passed as originalCategory, so saveFeed compares the spinner choice against
            // this index to decide whether the feed changed category.
            builder.setPositiveButton(getStyledString(R.string.add_feed_save_button), new SaveFeedClickListener(this, feedNameField, feedUrlField, categorySpinner, feedName, feedUrl, i));
            builder.setNegativeButton(getStyledString(R.string.add_feed_cancel_button), new DismissDialogListener(this));

            builder.show();
        }
    }

	/**
	 * Deletes the feed row by URL, starts a reload and deletes the feed's articles. It then
	 * renumbers the feeds left in the category to 1..n in their old feedPosition order, so
	 * positions 1, 2, 4 become 1, 2, 3. Always returns true.
	 */
	boolean removeFeed(String feedName, String feedUrl, String category)
	{
        String whereClause = "feedUrl = ?";
        String[] whereArgs = new String[]{feedUrl};

		this.writeDb.delete("freader_rss_feeds", whereClause, whereArgs);
		new FeedLoaderTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		deleteArticles(feedUrl);
	
		ContentValues newVal = new ContentValues();
		Cursor feedUrlList = null;
		String cursorSelection = "feedCategory = '" + category + "'";
		feedUrlList = this.readDb.query("freader_rss_feeds", null, cursorSelection, null, null, null, "feedPosition ASC");
		if (feedUrlList != null && feedUrlList.getCount() > 0)
		{
			int i = 1;
			while(feedUrlList.moveToNext())
			{
				String url = feedUrlList.getString(feedUrlList.getColumnIndex("feedUrl"));
				newVal.put("feedPosition", i);
                String updateWhereClause = "feedUrl = ?";
                String[] updateWhereArgs = new String[]{url};
				this.writeDb.update("freader_rss_feeds", newVal, updateWhereClause, updateWhereArgs);
				i++;
				// Cleared on each pass so every update carries only the new feedPosition.
				newVal.clear();
			}
		}
		feedUrlList.close();
		return true;
	}
	
	/**
	 * Flips the feed's hidden state: wasHidden true clears hiddenFlag and false sets it. The
	 * "done" toast is posted before the update.
	 */
	boolean toggleFeedHidden(String feedName, String feedUrl, boolean wasHidden)
	{
		String s = this.getActivity().getString(R.string.done_string);
		this.getActivity().runOnUiThread(new FeedManagerToastRunnable(this, s));
	
		ContentValues newVal = new ContentValues();

		if (wasHidden)
		{
			newVal.put("hiddenFlag", 0);
		}
		else
		{
			newVal.put("hiddenFlag", 1);
		}

        String whereClause = "feedUrl = ?";
        String[] whereArgs = new String[]{feedUrl};

		this.writeDb.update("freader_rss_feeds", newVal, whereClause, whereArgs);
		
		// Reload so the list shows the changed hidden state.
		new FeedLoaderTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

		return true;
	}
	
	/**
	 * Removes the feed's rows, matched by URL, from both the articles and the deleted-articles
	 * tables; always returns true.
	 */
	private boolean deleteArticles(String feedUrl) 
	{
		// Delete from articles and deleted articles tables
        String whereClause = "feedUrl = ?";
        String[] whereArgs = new String[]{feedUrl};
		this.writeDb.delete("freader_articles", whereClause, whereArgs);
		
		this.writeDb.delete("freader_deleted_articles", whereClause, whereArgs);
		
		return true;
	}
	
	/**
	 * Updates the row found by originalUrl with the edited name, URL and category, both indexes
	 * into FreaderTopic.categoryNames, and clears defaultFlag and hiddenFlag. An unchanged
	 * category index keeps the row's feedPosition. A changed one places the feed after the rows
	 * already in the new category: 3 existing rows give position 4, and an empty category gives 1.
	 * Any exception from the update shows the duplicate toast and returns false. Otherwise it
	 * reloads the list, drops the old URL's articles if the URL changed, and returns true.
	 */
	final boolean saveFeed(String feedName, String feedUrl, int feedCategory, String originalUrl, int originalCategory)
	{
		boolean ret = true;
		int feedPosition = 1;
		ContentValues newVal = new ContentValues();

		String q = "SELECT * FROM freader_rss_feeds WHERE feedCategory = '" + FreaderTopic.categoryNames[feedCategory] + "'";
		String[] args = null;
		if (feedCategory == originalCategory)
		{
			q = "SELECT * FROM freader_rss_feeds WHERE feedUrl = ?";
			args = new String[]{String.valueOf(originalUrl)};
		}
		Cursor checkCursor = this.readDb.rawQuery(q, args);
		if (checkCursor != null && checkCursor.getCount() > 0)
		{
			feedPosition = checkCursor.getCount() + 1;
			if (feedCategory == originalCategory)
			{
				checkCursor.moveToFirst();
				feedPosition = checkCursor.getInt(checkCursor.getColumnIndex("feedPosition"));			
			}
		}
		
		checkCursor.close();

		// Name and URL are stored trimmed.
		newVal.put("feedName", feedName.trim());
		newVal.put("feedUrl", feedUrl.trim());
		newVal.put("feedCategory", FreaderTopic.categoryNames[feedCategory]);
		newVal.put("feedPosition", feedPosition);
		newVal.put("defaultFlag", 0);
		newVal.put("hiddenFlag", 0);

        String whereClause = "feedUrl = ?";
        String[] whereArgs = new String[]{originalUrl};

        try {
            this.writeDb.update("freader_rss_feeds", newVal, whereClause, whereArgs);
        }
        catch (Exception e)
        {
            showToast("Operation Unsuccessful\nDuplicate Feed Name or URL");
            return false;
        }
		
		newVal.clear();
		new FeedLoaderTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		if (!feedUrl.equals(originalUrl))
			deleteArticles(originalUrl);
		return ret;
	}
	
	/**
	 * Builds a font-styled copy of the message and posts both copies to the UI thread, where
	 * ShowMessageRunnable picks one by useAppFont, so it can be called off the UI thread.
	 */
	final void showToast(String msg)
	{
		SpannableString styledMsg = new SpannableString(msg);
		styledMsg.setSpan(new FontSpan(this.getActivity(), AppSettings.fontRegular), 0, styledMsg.length(), 0);
		getActivity().runOnUiThread(new ShowMessageRunnable(this, styledMsg, msg));
	}

	/**
	 * Same styling as getStyledString, but for literal text instead of a resource id.
	 */
	private SpannableString getStyledText(String txt)
	{
		SpannableString dialogText = new SpannableString(txt);
		if (AppSettings.useAppFont)
			dialogText.setSpan(new FontSpan(getActivity(), AppSettings.fontRegular), 0, txt.length(), 0);
		return dialogText;
	}

	/**
	 * Opens the confirm prompt for the feed behind an overflow button, reading the button's id as
	 * the group position and its tag as the feed URL. The feed row is looked up by URL: default
	 * feeds get a hide or show prompt wired to ToggleVisibilityListener, and other feeds get a
	 * remove prompt wired to RemoveFeedListener. If no row matches, name and category stay null
	 * and the remove prompt is shown.
	 */
	public final void showFeedOptionsDialog(View overflowButton)
	{
		this.selectedGroup = overflowButton.getId();
	    final String feedUrl = (String) overflowButton.getTag();
		SpannableString positiveButtonString = getStyledString(R.string.yes_button_string);
	    SpannableString negativeButtonString = getStyledString(R.string.no_button_string);
	    
	    String feedName = null, feedCategory = null;
	    boolean defaultFeed = false, hiddenFeed = false;
	    // Check Hidden Feed
		String q = "SELECT * FROM freader_rss_feeds WHERE feedUrl = ?";
        Cursor checkCursor = this.readDb.rawQuery(q, new String[]{String.valueOf(feedUrl)});

		if (checkCursor != null && checkCursor.getCount() > 0)
        {
        	checkCursor.moveToFirst();
            defaultFeed = checkCursor.getInt(checkCursor.getColumnIndex("defaultFlag")) == 1;
            hiddenFeed = checkCursor.getInt(checkCursor.getColumnIndex("hiddenFlag")) == 1;
            feedName = checkCursor.getString(checkCursor.getColumnIndex("feedName"));
            feedCategory = checkCursor.getString(checkCursor.getColumnIndex("feedCategory"));
		}
		
		checkCursor.close();
			
        AlertDialog.Builder builder;
		
		builder = new AlertDialog.Builder(getActivity());
		if (defaultFeed)
		{
			if (hiddenFeed)
				builder.setTitle(getStyledString(R.string.show_feed_title));
			else 
				builder.setTitle(getStyledString(R.string.hide_feed_title));

			if (hiddenFeed)
				builder.setMessage(getStyledText(String.format(getActivity().getString(R.string.show_feed_msg), feedName)));
			else 
				builder.setMessage(getStyledText(String.format(getActivity().getString(R.string.hide_feed_msg), feedName)));
			   			
			builder.setPositiveButton(positiveButtonString, new ToggleVisibilityListener(this, feedName, feedUrl, hiddenFeed));
			builder.setNegativeButton(negativeButtonString, new CancelDialogListener(this));
		}
		else
		{
			builder.setTitle(getStyledString(R.string.remove_feed_title));
			builder.setMessage(getStyledText(String.format(getActivity().getString(R.string.remove_feed_msg), feedName)));
			
			builder.setPositiveButton(positiveButtonString, new RemoveFeedListener(this, feedName, feedUrl, feedCategory));
			builder.setNegativeButton(negativeButtonString, new CancelRemoveDialogListener(this));			
		}
		// Not cancellable, so back or an outside tap leaves it open and only the buttons close it.
		builder.setCancelable(false);
		builder.show();
	}
	
	/**
	 * Records the group, then reads the name from feed_name's text, the URL from that same view's
	 * content description and the category from feed_category, and opens the edit dialog.
	 * Returning false leaves the click unconsumed.
	 */
	@Override
	public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		selectedGroup = groupPosition;
		TextView feedNamePlaceHolder = (TextView) v.findViewById(R.id.feed_name);
		String feedName = feedNamePlaceHolder.getText().toString();
		TextView feedUrlPlaceHolder = (TextView) v.findViewById(R.id.feed_name);
		String feedUrl = feedUrlPlaceHolder.getContentDescription().toString();
		TextView feedCategoryPlaceHolder = ((TextView) v.findViewById(R.id.feed_category));
		String feedCategory = feedCategoryPlaceHolder.getText().toString();

		showFeedDialog(feedName, feedUrl, feedCategory);
		
		return false;
	}
	
	/**
	 * Inflates the layout, drops any views held from an earlier creation and wires this fragment
	 * as the list's listener. It then starts the first load; the progress bar starts hidden until
	 * FeedLoaderTask's onPreExecute shows it.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{					
		View v = inflater.inflate(R.layout.fragment_freader_feed_manager, container, false);
	
		if (feedListView != null)
		{
			feedListView.destroyDrawingCache();
			feedListView = null;
		}
		
		feedListView = (ExpandableListView) v.findViewById(R.id.feeds_listview);
		feedListView.setOnItemClickListener(this);
		feedListView.setOnChildClickListener(this);
		feedListView.setOnGroupClickListener(this);
		feedListView.setOnGroupExpandListener(this);
		
		feedListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		if (progressBar != null)
		{
			progressBar.destroyDrawingCache();
			progressBar = null;
		}
	
		progressBar = (ProgressBar) v.findViewById(R.id.fragMgrProgBar);
		progressBar.setVisibility(ProgressBar.GONE);
		
		// Load feeds
        new FeedLoaderTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		return v;
	}
	
	@Override
	public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) 
	{
		this.selectedGroup = groupPosition;
		return false;
	}
	
	@Override
	public final void onGroupCollapse(int groupPosition) 
	{
		// Intentionally left blank		
	}

	/**
	 * Collapses every other group so at most one stays open; it relies on feedAdapter being set,
	 * which FeedLoaderTask does before any group can be expanded.
	 */
	@Override
	public final void onGroupExpand(int groupPosition) 
	{
		int groupCount = feedAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++)
		{
			if(i != groupPosition){
				feedListView.collapseGroup(i);
			}
		}		
	}

	/**
	 * Same field extraction and dialog as onChildClick, but without recording the group.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
        TextView feedNamePlaceHolder = (TextView) v.findViewById(R.id.feed_name);
        String feedName = feedNamePlaceHolder.getText().toString();
        TextView feedUrlPlaceHolder = (TextView) v.findViewById(R.id.feed_name);
        String feedUrl = feedUrlPlaceHolder.getContentDescription().toString();
        TextView feedCategoryPlaceHolder = ((TextView) v.findViewById(R.id.feed_category));
        String feedCategory = feedCategoryPlaceHolder.getText().toString();

        showFeedDialog(feedName, feedUrl, feedCategory);
	}
}
