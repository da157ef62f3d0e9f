/*
 * Does not download inside the WebView; it sends an ACTION_VIEW intent for the URL from the host's
 * activity. The user agent, content disposition, MIME type and length are all ignored.
 */
package com.dordalix.app.freader.activities;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.dordalix.app.freader.util.WebViewHost;

/**
 * Hands a download started inside a page to the app that views its URL.
 */
public final class FreaderDownloadListener implements DownloadListener {
    private WebViewHost host;

    public FreaderDownloadListener(WebViewHost host) {
        this.host = host;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        host.getHostActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
