/*
 * Grid adapter that shows topic items as rows with a title and an icon. Recycled views are reused
 * through a CategoryViewHolder kept in the view tag. The layout depends on the hosting activity.
 * Each row's minimum height comes from setMinHeight, so rows drawn before it is called get a
 * minimum height of 0.
 */
package com.dordalix.app.freader.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dordalix.app.freader.activities.FreaderTopicMaterial;
import com.dordalix.app.freader.dynamicgrid.DynamicGridAdapter;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.TopicItem;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.R;

import java.util.List;

public final class CategoryAdapter extends DynamicGridAdapter {

	public CategoryAdapter(Activity a, List<TopicItem> categories, int columnCount) {
		super(a, categories, columnCount);				
		typeface = FontSpan.typefaceCache.get(AppSettings.fontRegular);
		Typeface fontTypeface =  FontSpan.typefaceCache.get(AppSettings.fontBold);
		this.activity=a;
	}
	
	@Override
	public final void setColumnCount(int columnCount) {
		super.setColumnCount(columnCount);
	}
	
	public final void setMinHeight(int minHeight){
		this.minHeight=minHeight;
	}
	
	
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		CategoryViewHolder holder = null;
		Activity a = (Activity)getContext();		
		
		// Only new views are inflated. The one-line layout is used when the host activity is
		// FreaderTopicMaterial.
		if (convertView == null) {
			
			int id;
			
			if (a instanceof FreaderTopicMaterial)
				id = R.layout.category_entry_oneline;
			else
				id = R.layout.category_entry;
			
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(id, null);
			holder = new CategoryViewHolder(this, convertView, (TopicItem) getItem(position));
			convertView.setTag(holder);
	
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}

		// Bound on every call, including for recycled views, because a recycled holder still holds
		// the previous position's title, icon and item.
		holder.bind(((TopicItem) getItem(position)).getTitle(), ((TopicItem)getItem(position)).getIconResId());
		holder.setCategory(((TopicItem) getItem(position)));
		((RelativeLayout) convertView).setMinimumHeight(minHeight);
		return convertView;
		
	}
	
	private int minHeight;	
	Activity activity;
	Typeface typeface;
	
}
