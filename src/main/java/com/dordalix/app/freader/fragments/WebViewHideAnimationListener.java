/*
 * Handles the hide half of a view swap in InteractiveFragment. The view turns invisible as the
 * animation starts, and when it ends the view becomes GONE and hideAnimating is cleared. If
 * setViewVisible was queued in pendingViews while the animation ran, that request is replayed for
 * this view, and then the queue is emptied.
 */
package com.dordalix.app.freader.fragments;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

import com.dordalix.app.freader.util.FreaderWebView;

/**
 * Ends the slide-out of the web view while a new page loads: the view is gone, the loading
 * indicator shows again, and a show that waited for this runs.
 */
final class WebViewHideAnimationListener implements Animation.AnimationListener {
    private InteractiveFragment fragment;
    private View view;

    WebViewHideAnimationListener(InteractiveFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        view.clearAnimation();
        fragment.hideAnimating = false;
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setVisibility(View.GONE);

        // The progress indicator returns only for the web view, and not while the no-network image
        // is showing.
        if (view instanceof FreaderWebView && fragment.noNetworkImage.getVisibility() != View.VISIBLE) {
            fragment.webProgress.setVisibility(View.VISIBLE);
            fragment.webProgressText.setVisibility(View.VISIBLE);
        }

        // The menu is rebuilt only while the fragment is attached to an activity.
        if (fragment.getActivity() != null) {
            fragment.getActivity().invalidateOptionsMenu();
        }

        // Only this view's queued value is used. Entries for other views are dropped by the clear.
        if (fragment.pendingViews != null && fragment.pendingViews.size() > 0) {
            fragment.setViewVisible(view, fragment.pendingViews.get(view));
            fragment.pendingViews.clear();
            InteractiveFragment.resetPendingViews(fragment, null);
        }
    }
}
