/*
 * Preference category whose title is drawn in the app's bold typeface when the app font setting is
 * on.
 */
package com.dordalix.app.freader.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class FreaderPreferenceCategory extends PreferenceCategory {

	private Typeface typeface;

	public FreaderPreferenceCategory(Context context) {
		super(context);
		// Each constructor reads the bold typeface from the cache, so the font in use at
		// construction is kept even if the setting changes later.
		typeface = FontSpan.typefaceCache.get(AppSettings.fontBold);
	}

	public FreaderPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		typeface = FontSpan.typefaceCache.get(AppSettings.fontBold);

	}

	public FreaderPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		typeface = FontSpan.typefaceCache.get(AppSettings.fontBold);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		TextView titleView = (TextView) view.findViewById(android.R.id.title);

		// useAppFont is checked on every bind, unlike the typeface.
		if (AppSettings.useAppFont) {
			titleView.setTypeface(this.typeface);

		}

	}
}
