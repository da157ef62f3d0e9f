/*
 * Wraps ArrayAdapter's default row views and sets the regular app typeface on them, both for the
 * closed spinner and for its drop-down list. The typeface is looked up in FontSpan's cache by the
 * configured font name on every call.
 */
package com.dordalix.app.freader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FontSpan;

import java.util.List;

/**
 * Category spinner adapter that shows its items, and their drop-down rows, in the regular app font.
 */
public final class TypefaceSpinnerAdapter extends ArrayAdapter<String> {

	public TypefaceSpinnerAdapter(Context context, int resource, List<String> items) {
		super(context, resource, items);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return applyTypeface(super.getView(position, convertView, parent));
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		return applyTypeface(super.getDropDownView(position, convertView, parent));
	}

	private View applyTypeface(View view) {
		// A row layout whose root is not a TextView is returned unchanged, without the typeface.
		if (view instanceof TextView) {
			((TextView) view).setTypeface(FontSpan.typefaceCache.get(AppSettings.fontRegular));
		}
		return view;
	}
}
