package com.dordalix.app.freader.helper;

import android.text.SpannableString;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class TextIndentHelper {

	// Whether LeadingMarginSpan2 is available on this platform
	private static boolean supportsLeadingMargin = false;

	static {
		// The class lookup runs once per process. Without LeadingMarginSpan2, applyHangingIndent
		// does nothing.
		try {
			Class.forName("android.text.style.LeadingMarginSpan$LeadingMarginSpan2");
			supportsLeadingMargin = true;
		} catch (Exception ex) {
			supportsLeadingMargin = false;
		}
	}

	// Wrap long text around the icon by indenting the first lines
	public static void applyHangingIndent(String text, View iconImage, TextView text1View, Display display,
			int topPadding) {
		if (!supportsLeadingMargin) {
			return;
		}

		int desiredWidth = 0;
		int desiredHeight = 0;

		// Measure the image
		iconImage.measure(display.getWidth(), display.getHeight());

		desiredHeight = iconImage.getMeasuredHeight();
		desiredWidth = iconImage.getMeasuredWidth();

		// Adds a 4-pixel gap between the icon and the text.
		desiredWidth += 4;

		// Measure the text view with following restraints
		text1View.measure(desiredWidth, desiredHeight);

		int textHeight = text1View.getTotalPaddingTop();
		int iconHeight = desiredHeight;
		float textSize = text1View.getPaint().getTextSize();

		// Number of lines that fit beside the icon
		int lineCount = 2;

		// Text under 80 trimmed characters sits right of the icon. Longer text drops that rule and
		// wraps under the icon.
		if (text.trim().length() >= 80) {
			if (AppSettings.useAppFont) {
				// Lines beside the icon = (icon height − top padding) / text size. For 120 px, 8
				// px and 32 px this gives 3.5, which rounds to 4 here and floors to 3 below.
				lineCount = Math.round((iconHeight - textHeight) / textSize);
			} else {
				lineCount = (int) Math.floor((iconHeight - textHeight) / textSize);
			}

			SpannableString ss = new SpannableString(text);
			// Set and invalidate the painted text
			ss.setSpan(new HangingIndentSpan(lineCount, desiredWidth), 0, ss.length(), 0);
			text1View.setText(ss);

			((RelativeLayout.LayoutParams) text1View.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF] = 0;
		} else {
			((RelativeLayout.LayoutParams) text1View.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF] = iconImage
					.getId();
		}
	}
}
