package com.dordalix.app.freader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.TopicItem;
import com.dordalix.app.freader.R;

public final class CategoryViewHolder {
	
	CategoryViewHolder(CategoryAdapter adapter, View view, TopicItem entry) {		
		this.adapter = adapter;		
		nameView = (TextView) view.findViewById(R.id.category_name);
		imageView = (ImageView) view.findViewById(R.id.category_image);
		category = entry;
	}
	
	public final TopicItem getCategory() {
		return category;
	}

	public final void setCategory(TopicItem category) {
		this.category = category;
	}
	
	/**
	 * image is the drawable resource id of the item's icon. The
	 * typeface is only ever set, never reset, so a row keeps the app font once applied.
	 */
	final void bind(String title, int image) {
		
		nameView.setText(title);
		
		if (AppSettings.useAppFont)
			nameView.setTypeface(adapter.typeface);
		
		imageView.setImageDrawable(adapter.activity.getResources().getDrawable(image));
		
	}	
	
	
	private TextView nameView;
	
	private ImageView imageView;
	
	private TopicItem category;
	
	private CategoryAdapter adapter;
	
}
