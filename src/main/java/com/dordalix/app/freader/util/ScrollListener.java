/*
 * Callback through which FreaderWebView passes the page's new vertical scroll offset after each
 * scroll change.
 */
package com.dordalix.app.freader.util;

public interface ScrollListener {
    void onScrolled(int scrollOffset);
}
