/*
 * Switches between the article list and the in-app web view around a slide animation on the given
 * view. When the animation starts on the list, paging and swipe refresh come back on, and for list
 * types other than 11 the tab strip and drawer do too. When it starts on any other view, the ad is
 * torn down, the web view's loading bar is unsuppressed and animateSlide runs on the list. When it
 * ends, the web page is stopped, its history cleared, about:blank loaded and the web view hidden
 * while the list is shown. Ending on a FreaderWebView also destroys the ad, and ending on another
 * view hides the web progress views.
 */
package com.dordalix.app.freader.fragments;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;

import com.dordalix.app.freader.activities.FreaderTopic;
import com.dordalix.app.freader.util.FreaderViewPager;
import com.dordalix.app.freader.util.FreaderWebView;

/**
 * AnimationListener used for animating various fragment transition animations.
 */
final class TopicAnimationListener implements Animation.AnimationListener {
    private InteractiveFragment fragment;
    private View view;

    TopicAnimationListener(InteractiveFragment fragment, View view) {

        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        view.clearAnimation();

        if (view instanceof FreaderWebView) {
            fragment.listView.setVisibility(View.VISIBLE);
            fragment.webView.stopLoading();
            fragment.webView.clearHistory();
            fragment.webView.loadUrl("about:blank");
            fragment.webView.setVisibility(View.GONE);
            fragment.destroyAd();
        } else {
            fragment.webProgress.setVisibility(View.GONE);
            fragment.webProgressText.setVisibility(View.GONE);
            fragment.webView.stopLoading();
            fragment.webView.clearHistory();
            fragment.webView.loadUrl("about:blank");
            fragment.webView.setVisibility(View.GONE);
            fragment.listView.setVisibility(View.VISIBLE);
        }

        // getActivity() returns null once the fragment is detached, which can happen before the
        // animation ends, so the menu is rebuilt only while it is attached.
        if (fragment.getActivity()!= null) {
            fragment.getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (view instanceof ListView) {

            // List type 11 does not turn the tab strip or drawer back on here; the other list
            // types unlock the drawer.
            if (fragment.listType != 11) {
                fragment.getTabStrip().setVisibility(View.VISIBLE);
                ((FreaderTopic) fragment.getActivity()).getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                ((FreaderTopic) fragment.getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);
            }

            ((FreaderViewPager) fragment.pager).setSwipeEnabled(true);
            fragment.swipeRefresh.setEnabled(true);
            fragment.listView.setVisibility(View.VISIBLE);
        } else {
            fragment.destroyAd();
            fragment.webViewClient.setLoadingBarSuppressed(false);
            InteractiveFragment.animateSlide(fragment, fragment.listView);
        }
    }
}
