/*
 * Started on a new thread by onPause. It pauses each ad view in the card adapter's list but leaves
 * the list as it is, so ResumeAdsRunnable can later resume the same views; this loop does not take
 * the adapter's monitor.
 */
package com.dordalix.app.freader.fragments;

import com.google.android.gms.ads.AdView;

import java.util.Iterator;
import java.util.List;

final class PauseAdsRunnable implements Runnable {

    // Parent Fragment
    private ArticleListFragment fragment;
    PauseAdsRunnable(ArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.articleAdapter != null) {
            List<com.google.android.gms.ads.AdView> adViews = fragment.articleAdapter.getAdViews();
            if (adViews != null) {
                Iterator iterator = adViews.iterator();
                while (iterator.hasNext()) {
                    AdView adView = ((AdView) iterator.next());
                    fragment.articleAdapter.pauseAd(adView);
                }
            }
        }
    }
}
