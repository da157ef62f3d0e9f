package com.github.florent37.materialviewpager;

import android.graphics.Bitmap;

/** Part of the MaterialViewPager stand-in: fades a loaded image into the header, on the main thread. */
final class HeaderImageRunnable implements Runnable {

    private final MaterialViewPager viewPager;
    private final String url;
    private final Bitmap bitmap;
    private final int fadeDuration;

    HeaderImageRunnable(MaterialViewPager viewPager, String url, Bitmap bitmap, int fadeDuration) {
        this.viewPager = viewPager;
        this.url = url;
        this.bitmap = bitmap;
        this.fadeDuration = fadeDuration;
    }

    @Override
    public void run() {
        viewPager.showImage(url, bitmap, fadeDuration);
    }
}
