/*
 * Listens to the hide animation of one view. The view becomes INVISIBLE when the animation starts
 * and GONE with a transparent background when it ends. For the web view, the spinner and its text
 * return unless the no-network image is showing. Then hidingInProgress is cleared, the menu is
 * rebuilt, and the first queued request, if any, goes to setViewVisible.
 */
package com.dordalix.app.freader.activities;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

import com.dordalix.app.freader.util.FreaderWebView;

import java.util.Map;

/**
 * Ends FreaderWebBrowser's hide animation: the view goes, the spinner comes back for the web view,
 * and a show that waited for the hide runs.
 */
final class WebViewHideListener implements Animation.AnimationListener {
    private FreaderWebBrowser browser;
    private View view;

    WebViewHideListener(FreaderWebBrowser browser, View view) {
        this.browser = browser;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.clearAnimation();
        browser.hidingInProgress = false;
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setVisibility(View.GONE);
        if (view instanceof FreaderWebView && browser.noNetworkImage.getVisibility() != View.VISIBLE) {
            browser.progressBar.setVisibility(View.VISIBLE);
            browser.progressText.setVisibility(View.VISIBLE);
        }
        browser.invalidateOptionsMenu();
        if (browser.pendingViews != null && browser.pendingViews.size() > 0) {
            // The entry is read before the pending map is reset, so the queued request outlives
            // the reset.
            Map.Entry<View, Boolean> pending = browser.pendingViews.entrySet().iterator().next();
            FreaderWebBrowser.resetPendingViews(browser, null);
            browser.setViewVisible(pending.getKey(), pending.getValue());
        }
    }
}
