package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView). No ad service is
 * rebuilt: the view exists in layouts and accepts the calls, and no ad ever loads, so it stays empty.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Accepted; no ad is fetched. */
    public void loadAd(AdRequest request) {
    }

    /**
     * Empty here, whereas the SDK's AdView pauses its ad work until resume().
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}
