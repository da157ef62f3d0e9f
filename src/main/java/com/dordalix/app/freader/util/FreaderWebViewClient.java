/*
 * WebViewClient that tracks whether a page load is under way and switches the host's views between
 * the page, the progress indicators and an offline message. onPageStarted marks a load as running
 * and hides the web view. onPageFinished marks it done and either reveals the page through the
 * host or, after a network error reported to onReceivedError, shows the offline icon and message.
 * shouldOverrideUrlLoading loads web links in place or hands them to another app, and together
 * with doUpdateVisitedHistory it keeps the host's back-step count. pageLoaded, skipFinish and
 * errorOccurred carry state between these callbacks.
 */
package com.dordalix.app.freader.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.AppSettings;

public final class FreaderWebViewClient extends WebViewClient {
    /**
     * Set by onReceivedError for network failures and cleared at each page start; read here and by
     * UiUpdateRunnable to keep the page hidden.
     */
    boolean errorOccurred;
    /**
     * False from the start of a load until its finish; it starts true, so a link followed before
     * any load resets the back steps.
     */
    private boolean pageLoaded;
    /**
     * Set when a link replaces a page that is still loading, so the next onPageFinished leaves
     * pageLoaded false and only clears this flag.
     */
    private boolean skipFinish;
    /**
     * When true, web links load in this view even if the device-browser setting is on.
     */
    private boolean loadInPlace;
    /** When set, the next show of the web view leaves the thin loading bar hidden. */
    private boolean loadingBarSuppressed;
    private WebViewHost host;
    private ProgressBar progressBar;
    private View placeholderView;
    private ImageView offlineIcon;
    private TextView progressText;
    private TextView offlineMessage;

    public FreaderWebViewClient() {
        this.pageLoaded = true;
        this.skipFinish = false;
        this.errorOccurred = false;
        this.loadInPlace = false;
        this.host = null;
    }

    public FreaderWebViewClient(WebViewHost owner) {
        this.pageLoaded = true;
        this.skipFinish = false;
        this.errorOccurred = false;
        this.loadInPlace = false;
        this.host = owner;
        this.progressBar = owner.getProgressBar();
        this.placeholderView = owner.getPlaceholderView();
        this.progressText = owner.getProgressText();
        this.offlineIcon = owner.getOfflineIcon();
        this.offlineMessage = owner.getOfflineMessage();
    }

    public final void setLoadInPlace(boolean inPlace) {
        this.loadInPlace = inPlace;
    }

    public final boolean isLoadingBarSuppressed() {
        return this.loadingBarSuppressed;
    }

    public final void setLoadingBarSuppressed(boolean loadingBarSuppressed) {
        this.loadingBarSuppressed = loadingBarSuppressed;
    }

    public final boolean isPageLoaded() {
        return this.pageLoaded;
    }

    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // During a load the host's back steps go up by one: 3 steps give setBackSteps(4).
        if(!this.pageLoaded) {
            this.host.setBackSteps(this.host.getBackSteps() + 1);
        }
    }

    public final void onPageFinished(WebView view, String url) {
        // A skipped finish leaves pageLoaded untouched, and it is false after the link that set
        // skipFinish.
        if(!this.skipFinish) {
            this.pageLoaded = true;
        }

        if(!this.pageLoaded || this.skipFinish) {
            this.skipFinish = false;
        } else {
            // While the placeholder is visible the page stays hidden behind it; otherwise a hidden
            // page is revealed, or the offline state is shown if a network error came in during
            // this load.
            if(this.placeholderView != null) {
                if(this.placeholderView.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                } else if(view.getVisibility() != View.VISIBLE) {
                    if(!this.errorOccurred) {
                        this.host.setViewVisible(view, true);
                    } else {
                        // Error case: all progress indicators go away, and the offline icon and
                        // message, whose text onPageStarted and onReceivedError built, take their
                        // place.
                        this.progressBar.setVisibility(View.GONE);
                        this.progressText.setVisibility(View.GONE);
                        this.host.getLoadingBar().setVisibility(View.GONE);
                        this.offlineIcon.setVisibility(View.VISIBLE);
                        this.offlineMessage.setVisibility(View.VISIBLE);
                    }
                }
            } else if(view.getVisibility() != View.VISIBLE) {
                if(!this.errorOccurred) {
                    this.host.setViewVisible(view, true);
                } else {
                    this.progressBar.setVisibility(View.GONE);
                    this.progressText.setVisibility(View.GONE);
                    this.host.getLoadingBar().setVisibility(View.GONE);
                    this.offlineIcon.setVisibility(View.VISIBLE);
                    this.offlineMessage.setVisibility(View.VISIBLE);
                }
            }

            // The options menu is rebuilt after each real page, but not after about:blank.
            if(!url.equalsIgnoreCase("about:blank") && (this.host != null) && (this.host.getHostActivity() != null)) {
                this.host.getHostActivity().invalidateOptionsMenu();
            }

        }

        super.onPageFinished(view, url);
        // When about:blank finishes and history holds a later entry, the view moves forward to it
        // at once, so the blank page is passed over.
        if(url.equalsIgnoreCase("about:blank") && view.canGoForward()) {
            view.goForward();
        }

    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each new load clears the previous error and marks the page unfinished before the other
        // callbacks read these flags.
        this.errorOccurred = false;
        this.pageLoaded = false;
        // Real pages are hidden through the host's animation, while about:blank is hidden at once.
        if(!url.equalsIgnoreCase("about:blank")) {
            this.host.hideViewWithAnimation(view);
        } else {
            view.setVisibility(View.GONE);
        }

        super.onPageStarted(view, url, favicon);
        this.offlineIcon.setVisibility(View.GONE);
        this.offlineMessage.setVisibility(View.GONE);
        // Resets the offline text to the base message, so onReceivedError appends only this load's
        // error details.
        this.offlineMessage.setText(view.getContext().getResources().getString(R.string.no_network_connection_string));
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only host lookup, connection, I/O and timeout failures count as offline; other error
        // codes leave the flag and views alone.
        if((errorCode == ERROR_HOST_LOOKUP) || (errorCode == ERROR_CONNECT) || (errorCode == ERROR_IO) || (errorCode == ERROR_TIMEOUT)) {
            this.errorOccurred = true;
            if(view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }

            // Each qualifying error adds a line, giving the base text followed by one line per
            // description.
            this.offlineMessage.append("\n" + description);
        }

    }

    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Following a link from a finished page resets the host's back steps to 0.
        if(this.pageLoaded) {
            this.host.setBackSteps(0);
        }

        // Web links load in place; other schemes, XML feeds and (unless overridden) everything with the device-browser setting go to an external app.
        if((!AppSettings.useDeviceBrowser || this.loadInPlace) && ((url.startsWith("http") || url.startsWith("https")) && !url.endsWith("xml"))) {
            // An https link ending in xml fails the endsWith check and goes to an external app.
            // A load that replaces an unfinished page skips that page's finish.
            if(!this.pageLoaded) {
                this.skipFinish = true;
            }
            view.loadUrl(url);
            // The new load counts as running from here on, before onPageStarted, so history
            // updates in between add to the back steps.
            this.pageLoaded = false;
        } else {
            // The URL goes to whichever installed app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link; it is ignored.
            }
        }

        // Returning true tells WebView the link has been dealt with here, whether it was loaded in
        // place, passed to another app or dropped.
        return true;
    }

}
