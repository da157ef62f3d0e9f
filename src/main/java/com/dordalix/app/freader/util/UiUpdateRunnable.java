/*
 * UI-thread half of the delayed reveal. For a real page it shows a still-hidden web view unless a
 * network error was seen, and it hides the loading bar once progress reaches 100.
 */
package com.dordalix.app.freader.util;

import android.view.View;

final class UiUpdateRunnable implements Runnable {
    private ProgressDelayRunnable runner;

    UiUpdateRunnable(ProgressDelayRunnable webProgressRunnable) {
        this.runner = webProgressRunnable;
    }

    @Override
    public final void run() {
        // The URL is checked again on the UI thread because the page may have changed since the
        // background check.
        if((this.runner.webView.getUrl() != null) && !this.runner.webView.getUrl().equalsIgnoreCase("about:blank") && !this.runner.webView.getUrl().contains("data:")){
            if(this.runner.webView.getVisibility() != View.VISIBLE && !this.runner.chromeClient.host.getWebViewClient().errorOccurred) {
                // false tells the host the page has not finished, unlike the true that
                // onPageFinished passes.
                this.runner.chromeClient.host.setViewVisible(this.runner.webView, false);
            }
            if(this.runner.chromeClient.progress >= 100 && this.runner.chromeClient.host.getLoadingBar() != null) {
                this.runner.chromeClient.host.getLoadingBar().setVisibility(View.GONE);
            }
        }

        // Cleared in every case, including blank and data: URLs, so the next progress event at 75
        // or more can schedule another run.
        this.runner.chromeClient.loadScheduled = false;
    }

}
