/*
 * Background-thread step of the delayed page reveal. After a 500 ms pause it checks the chrome
 * client's progress again, and if it is still 75 or more it marks a run as scheduled and posts
 * UiUpdateRunnable to the host activity's UI thread. Nothing is posted if progress has fallen
 * below 75 or the host or its activity is null.
 */
package com.dordalix.app.freader.util;

import android.webkit.WebView;

final class ProgressDelayRunnable implements Runnable {
    final WebView webView;
    final FreaderChromeClient chromeClient;

    ProgressDelayRunnable(FreaderChromeClient webChromeClient, WebView webView) {
        this.chromeClient = webChromeClient;
        this.webView = webView;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // progress may have changed during the sleep, so the threshold is checked again before
        // anything is posted.
        if(this.chromeClient.progress >= 75) {
            this.chromeClient.loadScheduled = true;
            if (this.chromeClient.host != null && this.chromeClient.host.getHostActivity() != null) {
                this.chromeClient.host.getHostActivity().runOnUiThread(new UiUpdateRunnable(this));
            }
        }
    }


}
