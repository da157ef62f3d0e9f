/*
 * Interface for a page built around a WebView, exposing its root view, title and link.
 */
package com.dordalix.app.freader.fragments;

import android.view.View;
import android.webkit.WebView;

public interface FeedContentView
{
    public View getContentView();

    public WebView getWebView();

    public String getTitle();

    public String getLink();
}
