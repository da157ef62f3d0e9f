/*
 * Started on a new thread by onDestroy. It destroys each ad view listed by the card adapter and
 * removes it through the iterator, holding the adapter's monitor for the whole loop so it does not
 * interleave with other code synchronized on the adapter. Nothing happens if no adapter or no list
 * exists.
 */
package com.dordalix.app.freader.fragments;

import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.ListIterator;

final class ClearAdsRunnable implements Runnable {

    // Parent Fragment
    private ArticleListFragment fragment;

    ClearAdsRunnable(ArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.articleAdapter != null) {
            List<AdView> adViews = fragment.articleAdapter.getAdViews();
            if (adViews != null) {
                synchronized (fragment.articleAdapter) {
                    ListIterator iterator = adViews.listIterator();
                    while (iterator.hasNext()) {
                        AdView adView = ((AdView) iterator.next());
                        fragment.articleAdapter.destroyAd(adView);
                        iterator.remove();
                    }
                }
            }
        }
    }
}
