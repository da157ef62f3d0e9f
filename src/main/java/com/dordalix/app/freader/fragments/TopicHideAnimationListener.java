/*
 * Listens to the list's hide animation in InteractiveFragment and reads the fragment's loading
 * state to decide what to show next.
 */
package com.dordalix.app.freader.fragments;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the slide-out of the list after a row was tapped: the list is gone and the page's loading
 * indicator shows until the article's web view slides in; an article that finished loading during
 * the slide is shown at once.
 */
final class TopicHideAnimationListener implements Animation.AnimationListener {
    private InteractiveFragment fragment;
    private View view;
    private String url;

    TopicHideAnimationListener(InteractiveFragment fragment, View view, String url) {
        this.fragment = fragment;
        this.view = view;
        this.url = url;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        view.clearAnimation();
        view.setVisibility(View.GONE);
        // When there is no web view or articleOpen is set, only the list is hidden.
        if (fragment.webView == null || fragment.articleOpen) {
            return;
        }
        // The page counts as ready only if loading has ended, it is for this same URL and the
        // client reports it loaded, so a page left from an earlier tap is not shown.
        if (!fragment.webLoading && url.equals(fragment.pageUrl) && fragment.webViewClient.isPageLoaded()) {
            fragment.setViewVisible(fragment.webView, true);
        } else if (fragment.webView.getVisibility() != View.VISIBLE) {
            fragment.webProgress.setVisibility(View.VISIBLE);
            fragment.webProgressText.setVisibility(View.VISIBLE);
        }
        if (fragment.getActivity() != null) {
            fragment.getActivity().invalidateOptionsMenu();
        }
    }
}
