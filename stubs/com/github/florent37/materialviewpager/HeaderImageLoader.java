/*
 * Downloads and decodes the image at url, then posts the bitmap, null on any failure, to the
 * pager's UI thread.
 */
package com.github.florent37.materialviewpager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Part of the MaterialViewPager stand-in: loads a header image off the main thread. */
final class HeaderImageLoader implements Runnable {

    private final MaterialViewPager viewPager;
    private final String url;
    private final int fadeDuration;

    HeaderImageLoader(MaterialViewPager viewPager, String url, int fadeDuration) {
        this.viewPager = viewPager;
        this.url = url;
        this.fadeDuration = fadeDuration;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.post(new HeaderImageRunnable(viewPager, url, bitmap, fadeDuration));
    }
}
