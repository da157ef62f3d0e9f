/*
 * Text span that draws and measures text in a given typeface and turns on subpixel text rendering.
 * Typefaces loaded from the assets fonts folder go into a shared cache of up to twelve entries,
 * keyed by file name, so a font is read again only after it leaves the cache. CategoryController
 * reads the same cache for its button labels.
 */
package com.dordalix.app.freader.helper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Custom font span.
 */
public final class FontSpan extends MetricAffectingSpan {

    /**
     * Cache of loaded typefaces, keyed by font file name.
     */
    public static android.support.v4.util.LruCache<String, Typeface> typefaceCache =
            new android.support.v4.util.LruCache<String, Typeface>(12);

    /**
     * Typeface applied by this span.
     */
    private Typeface typeface;

    /**
     * On a cache miss, fonts/ plus fontName is loaded from the application assets and stored under
     * fontName.
     */
    public FontSpan(Context context, String fontName) {

        this.typeface = FontSpan.typefaceCache.get(fontName);
        if (this.typeface == null) {

            this.typeface = Typeface.createFromAsset(context
                    .getApplicationContext().getAssets(), String.format("fonts/%s", fontName));

            FontSpan.typefaceCache.put(fontName, this.typeface);
        }
    }

    public FontSpan(Typeface typeface) {

        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
