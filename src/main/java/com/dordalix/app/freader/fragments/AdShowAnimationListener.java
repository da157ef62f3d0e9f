/*
 * Listens to the web view's show animation inside InteractiveFragment. At the start it hides the
 * progress spinner and its text. At the end it pins the view visible, clears the fragment's
 * show-animating flag and loads a banner when the page had finished and an ad view exists. It then
 * refreshes the options menu.
 */
package com.dordalix.app.freader.fragments;

import android.view.View;
import android.view.animation.Animation;

import com.google.android.gms.ads.AdRequest;

/**
 * Ends the slide-in of the web view: the view stays shown, the menu follows and, for the ad
 * case, the banner is loaded.
 */
final class AdShowAnimationListener implements Animation.AnimationListener {
    private InteractiveFragment fragment;
    private View view;
    private boolean pageFinished;

    AdShowAnimationListener(InteractiveFragment fragment, View view, boolean pageFinished) {
        this.fragment = fragment;
        this.view = view;
        this.pageFinished = pageFinished;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        fragment.webProgress.setVisibility(View.GONE);
        fragment.webProgressText.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Clearing the animation first makes the explicit visibility below the view's lasting
        // state.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        InteractiveFragment.clearShowAnimating(fragment, false);

        if (pageFinished && fragment.adView != null) {
            // The request is built once and then reused by every later show.
            if (fragment.adRequest == null) {
                fragment.adRequest = new AdRequest.Builder().build();
            }
            fragment.adView.setVisibility(View.VISIBLE);
            fragment.adView.loadAd(fragment.adRequest);
        }

        if (fragment.getActivity() != null) {
            fragment.getActivity().invalidateOptionsMenu();
        }
    }
}
