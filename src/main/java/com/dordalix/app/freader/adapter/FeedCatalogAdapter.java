/*
 * Expandable list adapter for the feed catalog. Group positions index the list of group names, and
 * each name keys the children map to its list of FeedEntry items. Child rows show a feed's name
 * and URL plus a subscribe button; its clicks go through CatalogClickListener to the owning
 * fragment. Group rows show only the category name. setGroups and setChildren swap the backing
 * data but do not call notifyDataSetChanged themselves.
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

import com.dordalix.app.freader.fragments.FeedCatalogFragment;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FeedEntry;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.R;

import java.util.HashMap;
import java.util.List;

public final class FeedCatalogAdapter extends BaseExpandableListAdapter {

	public FeedCatalogAdapter(FeedCatalogFragment fragment, Activity activity,
			List<String> groupNames, HashMap<String, List<FeedEntry>> feeds) {
		
		this.activity = activity;
		
		groups = groupNames;
		
		children = feeds;
		
		this.fragment=fragment;
		
		this.itemTypeface = FontSpan.typefaceCache.get(AppSettings.fontRegular);
		
		this.groupTypeface = FontSpan.typefaceCache.get(AppSettings.fontBold);
		
	}

	public final void setChildren(HashMap<String, List<FeedEntry>> feeds) {
		this.children = feeds;
	}

	public final void setGroups(List<String> groups) {
		this.groups = groups;
	}

	@Override 
	public final Object getChild(int groupPosition, int childPosition) {
		// Requires every group name to be a key of children with a non-null list, so groups and
		// children must be kept consistent when either is swapped.
		return children.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public final View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {
		
		final FeedEntry child = (FeedEntry) getChild(groupPosition,
				childPosition);
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A fresh row is inflated on every call, with convertView left unused, so no tag, id or
		// image from an earlier entry carries over.
		convertView = inflater.inflate(R.layout.feed_catalog_entry, null);
		
		TextView name = (TextView) convertView.findViewById(R.id.catalog_feed_name);
		
		TextView url = (TextView) convertView.findViewById(R.id.catalog_feed_url);
		

		ImageButton subscribeButton = (ImageButton) convertView.findViewById(R.id.feed_subscribe_unsubscribe_button);
		
		if (AppSettings.useAppFont) {
			
			name.setTypeface(itemTypeface);
			
			url.setTypeface(itemTypeface);
						
		}
		
		name.setText(child.getName());
		
		name.setContentDescription(child.getUrl());
		
		url.setText(child.getUrl());
		
		// The click handler receives this button, so its tag carries the FeedEntry and its id the
		// group position; for example, any entry of group 3 gets id 3.
		subscribeButton.setTag(child);
		
		subscribeButton.setId(groupPosition);
				
		subscribeButton.setOnClickListener(clickListener);
		
		// Subscribed entries show a checked box labelled "Un-Subscribe". Others show an empty box
		// labelled "Subscribe".
		if (child.isSubscribed()) {
			
			subscribeButton.setImageResource(android.R.drawable.checkbox_on_background);
			
			subscribeButton.setContentDescription("Un-Subscribe");
		
		} else {
			
			subscribeButton.setImageResource(android.R.drawable.checkbox_off_background);
			
			subscribeButton.setContentDescription("Subscribe");
		
		}
		
		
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
		
		// Group rows reuse convertView when one is given. Every field is set again below, so a
		// recycled view shows only this group.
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
		
		// The shared group layout includes a notification button, which the catalog always hides.
		button.setVisibility(View.GONE);
		
		nameView.setText(name);
					
		return view;
	}
	
	@Override
	public final boolean hasStableIds() {
		// Ids are positions, which shift when groups or children are swapped, so they are reported
		// as unstable.
		return false;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Package-visible so CatalogClickListener can reach the fragment through the adapter.
	 */
	com.dordalix.app.freader.fragments.FeedCatalogFragment fragment;
	
	private View.OnClickListener clickListener = new com.dordalix.app.freader.adapter.CatalogClickListener(this);	
		
	private List<String> groups;
	
	private HashMap<String, List<FeedEntry>> children;

	private Activity activity;

	private Typeface itemTypeface;
	
	private Typeface groupTypeface;
	
}
