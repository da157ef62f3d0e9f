/*
 * Returns a background page build to the UI thread and applies it to the fragment's web view. It
 * always clears workerThread first, so a new load can start even when this result is dropped.
 */
package com.dordalix.app.freader.fragments;

/**
 * TopicLoadRunnable's UI step: loads the built page into the web view, or the article itself when
 * there is none. Back (articleOpen) drops it.
 */
final class TopicPageShowRunnable implements Runnable {
    private InteractiveFragment fragment;
    private String url;
    private String title;
    private String html;

    TopicPageShowRunnable(InteractiveFragment fragment, String url, String title, String html) {
        this.fragment = fragment;
        this.url = url;
        this.title = title;
        this.html = html;
    }

    @Override
    public final void run() {
        // Cleared before the early return, so a dropped result still releases the worker slot.
        fragment.workerThread = null;
        if (fragment.articleOpen || fragment.webView == null) {
            return;
        }
        // With built html, the page title is the article title. Without it, the raw url is both
        // the title and what is loaded, trimmed of surrounding whitespace.
        if (html != null) {
            fragment.pageTitle = title;
            fragment.webView.loadData(html, "text/html; charset=UTF-8", null);
        } else {
            fragment.pageTitle = url;
            fragment.webView.loadUrl(url.trim());
        }
        // History is cleared after the load call, so back cannot step into a page shown earlier in
        // this view.
        fragment.webView.clearHistory();
        fragment.webView.enableZoomControls();
        fragment.webLoading = false;
    }
}
