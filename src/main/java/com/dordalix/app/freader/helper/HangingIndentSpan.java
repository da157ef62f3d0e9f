/*
 * Indents the first lineCount lines of a paragraph by indent pixels, leaves later lines flush, and
 * draws nothing in the gap.
 */
package com.dordalix.app.freader.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public final class HangingIndentSpan implements LeadingMarginSpan.LeadingMarginSpan2 {

	private int lineCount;
	private int indent;

	public HangingIndentSpan(int lineCount, int indent) {
		this.indent = indent;
		this.lineCount = lineCount;
	}

	@Override
	public int getLeadingMargin(boolean first) {
		// With lineCount 3 and indent 48, lines one to three start 48 px in and line four starts
		// at 0.
		return first ? indent : 0;
	}

	@Override
	public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom,
			CharSequence text, int start, int end, boolean first, Layout layout) {
	}

	@Override
	public int getLeadingMarginLineCount() {
		return lineCount;
	}
}
