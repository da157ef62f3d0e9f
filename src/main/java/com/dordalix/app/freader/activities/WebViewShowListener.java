/*
 * Listens to the show animation of one view. When it starts, the spinner and its text are hidden;
 * when it ends, the view is VISIBLE and the showing state is reset. For the web view only, the
 * loading bar is set, the menu is rebuilt, ads load if enabled, and the suppression flag is
 * cleared, so a suppression covers just one show.
 */
package com.dordalix.app.freader.activities;

import android.view.View;
import android.view.animation.Animation;

import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.util.FreaderWebView;
import com.google.android.gms.ads.AdRequest;

/**
 * Ends FreaderWebBrowser's show animation: the spinner goes, the thin loading bar shows unless
 * suppressed, the banner loads and the view stays visible.
 */
final class WebViewShowListener implements Animation.AnimationListener {
    private FreaderWebBrowser browser;
    private View view;
    private boolean pageFinished;

    WebViewShowListener(FreaderWebBrowser browser, View view, boolean pageFinished) {
        this.browser = browser;
        this.view = view;
        this.pageFinished = pageFinished;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        browser.progressBar.setVisibility(View.GONE);
        browser.progressText.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.clearAnimation();
        if (view instanceof FreaderWebView) {
            // Hidden again at the end so they stay hidden even if something showed them during the
            // animation.
            browser.progressBar.setVisibility(View.GONE);
            browser.progressText.setVisibility(View.GONE);
            // For example, with pageFinished false and no suppression the bar shows; if either
            // condition holds, it is hidden.
            browser.horizontalProgressBar.setVisibility(!pageFinished && !browser.webViewClient.isLoadingBarSuppressed() ? View.VISIBLE : View.GONE);
            browser.invalidateOptionsMenu();
            if (AppSettings.showAds && browser.adView != null) {
                browser.adView.setVisibility(View.VISIBLE);
                // Built once and reused for later shows. Only the emulator is registered as a test
                // device.
                if (browser.adRequest == null) {
                    browser.adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
                }
                browser.adView.loadAd(browser.adRequest);
            }
            browser.webViewClient.setLoadingBarSuppressed(false);
        }
        view.setVisibility(View.VISIBLE);
        FreaderWebBrowser.resetShowingInProgress(browser, false);
    }
}
