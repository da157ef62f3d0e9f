/*
 * Expandable list adapter for the feed manager. Group names key the children map to lists of
 * FeedManagerEntry. Child rows carry a remove button whose clicks go through
 * FeedManagerClickListener to the fragment's options dialog. When push notifications are enabled,
 * each group row shows a bell button. Its on or off state comes from the notifications Properties,
 * parsed from AppSettings.categoryNotifications at construction and updated by
 * NotifyToggleListener, which shares this adapter's notifications and activity.
 */
package com.dordalix.app.freader.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dordalix.app.freader.fragments.FeedManagerFragment;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FeedManagerEntry;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public final class FeedManagerAdapter extends BaseExpandableListAdapter {

	public FeedManagerAdapter(FeedManagerFragment managerFragment, Activity activity,
			List<String> groupNames, HashMap<String, List<FeedManagerEntry>> feeds) {
		
		this.activity = activity;
		
		this.groups = groupNames;
		
		this.children = feeds;
		
		this.fragment=managerFragment;
		
		this.itemTypeface = FontSpan.typefaceCache.get(AppSettings.fontRegular);
		
		this.groupTypeface = FontSpan.typefaceCache.get(AppSettings.fontBold);
		

		// If the stored string cannot be read, the adapter falls back to defaults for keys 0 to 11
		// where only key 1 is set to 1. A failure of that load is only printed.
		try {
			
			this.notifications.load(new StringReader(AppSettings.categoryNotifications));
		
		} catch (IOException e1) {
				
			try {
				this.notifications.load(new
					StringReader("0=0\n1=1\n2=0\n3=0\n4=0\n5=0\n6=0\n7=0\n8=0\n9=0\n10=0\n11=0\n"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			e1.printStackTrace();
		}
		
		
	}
	
	public final void setChildren(HashMap<String, List<FeedManagerEntry>> feeds) {
		this.children = feeds;
	}

	public final void setGroups(List<String> groups) {
		this.groups = groups;
	}

	@Override 
	public final Object getChild(int groupPosition, int childPosition) {
		return children.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public final View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {
		
		final FeedManagerEntry child = (FeedManagerEntry) getChild(groupPosition,
				childPosition);
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated afresh for every child, so the image set below for default feeds never shows up
		// in a row for a non-default feed.
		convertView = inflater.inflate(R.layout.feedmgr_entry, null);
		
		TextView name = (TextView) convertView.findViewById(R.id.feed_name);
		
		TextView category = (TextView) convertView.findViewById(R.id.feed_category);
		
		ImageButton removeButton = (ImageButton) convertView.findViewById(R.id.feed_remove_button);
		
		if (AppSettings.useAppFont)
			name.setTypeface(itemTypeface);
					
		name.setText(child.getName());
		
		name.setContentDescription(child.getUrl());
		
		category.setText(child.getCategory());
		
		category.setVisibility(View.GONE);
		
		// The click handler gets the feed URL from the tag and the group position from the id; for
		// example, a feed in group 2 gets id 2.
		removeButton.setTag(child.getUrl());
		
		removeButton.setId(groupPosition);
		
		removeButton.setOnClickListener(itemClickListener);
		
		// Only default feeds change the button image: a checkmark for a visible feed, a cross for
		// a hidden one. Other feeds keep the layout's image.
		if (child.isDefaultFeed())
			
			if (child.isVisible())
				
				removeButton.setImageResource(R.drawable.eye_open_checkmark);
			
			else		
							
				removeButton.setImageResource(R.drawable.eye_open_cross);
		
		
		return convertView;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return children.get(groups.get(groupPosition)).size();
	}
	
	@Override
	public final Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public final int getGroupCount() {
		return groups.size();
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(final int groupPosition, final boolean isExpanded,
			final View convertView, final ViewGroup parent) {
		
		String name = (String) getGroup(groupPosition);
		
		View view = convertView;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.feedmgr_group_entry, null);
		}
		
		TextView nameView = (TextView) view.findViewById(R.id.feedmgr_group_name);
		
		ImageButton button = (ImageButton) view.findViewById(R.id.feed_category_notify_button);

		if (AppSettings.useAppFont){
			nameView.setTypeface(groupTypeface);
		}
		
		nameView.setText(name);
		
		if (AppSettings.pushNotificationsEnabled){
									
			// notification key of the group: its position plus one, group 10 maps to 0
			int pos = groupPosition+1;
			
			// For example, group 0 reads key 1, group 9 reads key 10 and group 10 reads key 0.
			// With the default string, only group 0 starts on.
			if (groupPosition == 10){
				pos = 0;
			}
			
			
			// The shared listener reads the key back from the content description and the current
			// state from the Boolean tag set below.
			button.setOnClickListener(notifyClickListener);
			
				
			
			// A missing key counts as off; only the value 1 turns the bell on.
			if (notifications != null && !notifications.isEmpty() &&
					notifications.getProperty((pos+""), "0").equalsIgnoreCase("1")){
				
				button.setImageResource(R.drawable.ic_notifications_active_white);
				
				button.setTag(true);
				
			} else {
			
				button.setImageResource(R.drawable.ic_notifications_off_white);
				
				button.setTag(false);
				
			}
			
			button.setVisibility(View.VISIBLE);
			
			// NotifyToggleListener writes this string into notifications as the key, so it has to
			// match the key read above.
			button.setContentDescription(pos + "");
			
		} else {
			button.setVisibility(View.GONE);
		}
					
		return view;
	}
	
	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Package-visible and shared with NotifyToggleListener, which locks on it while toggling and
	 * saving.
	 */
	Properties notifications = new Properties();
	
	FeedManagerFragment fragment;
	
	private View.OnClickListener itemClickListener = new com.dordalix.app.freader.adapter.FeedManagerClickListener(this);	
	
	private View.OnClickListener notifyClickListener = new com.dordalix.app.freader.adapter.NotifyToggleListener(this);
	
	private List<String> groups;
	
	private HashMap<String, List<FeedManagerEntry>> children;

	/**
	 * Package-visible so NotifyToggleListener can get the default shared preferences from it.
	 */
	Activity activity;

	private Typeface itemTypeface;
	
	private Typeface groupTypeface;
	
}
