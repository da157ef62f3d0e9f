/*
 * Downloads and decodes one bitmap from a URL on a background thread, then sets it on the
 * ImageView on the UI thread. It does so only if the view's tag still equals that URL, so the
 * caller must tag the view with the URL before executing the task.
 */
package com.dordalix.app.freader.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a card's image from its URL off the UI thread; a recycled card whose tag changed
 * meanwhile keeps its own image.
 */
final class CardImageTask extends AsyncTask<Object, Void, Bitmap> {
    private ImageView imageView;
    private String url;

    CardImageTask(ImageView imageView, String url) {
        this.imageView = imageView;
        this.url = url;
    }

    @Override
    protected final Bitmap doInBackground(Object... params) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure yields null, such as a malformed URL, a network error or an undecodable
            // stream, and onPostExecute then leaves the view as it was.
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && url.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
