/*
 * Started on a new thread by onResume, it is the counterpart of PauseAdsRunnable: it resumes each
 * ad view in the card adapter's list and leaves the list unchanged. Before showArticles has
 * created the card adapter, for instance on a resume that comes before the first result, it does
 * nothing.
 */
package com.dordalix.app.freader.fragments;

import com.google.android.gms.ads.AdView;

import java.util.Iterator;
import java.util.List;

final class ResumeAdsRunnable implements Runnable {

    // Parent Fragment
    private ArticleListFragment fragment;
    ResumeAdsRunnable(ArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.articleAdapter != null) {
            List<AdView> adViews = fragment.articleAdapter.getAdViews();
            if (adViews != null) {
                Iterator iterator = adViews.iterator();
                while (iterator.hasNext()) {
                    AdView adView = ((AdView) iterator.next());
                    fragment.articleAdapter.resumeAd(adView);
                }
            }
        }
    }
}
