/*
 * WebChromeClient that reports page load progress and handles HTML full-screen video.
 * onProgressChanged updates the host's progress bar and percentage text, and once a real page
 * passes 75 percent it starts a ProgressDelayRunnable that later reveals the view on the UI
 * thread; the package-private progress, loadScheduled and host fields are what that runnable reads
 * and writes. onShowCustomView swaps the activity's content for a black full-screen container
 * holding the supplied view and hides the action bar, and onHideCustomView reverses this. Every
 * callback uses host or the progress bar, and only the one-argument constructor sets them.
 */
package com.dordalix.app.freader.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordalix.app.freader.helper.AppSettings;

public final class FreaderChromeClient extends WebChromeClient {
    /**
     * Set by ProgressDelayRunnable when it hands work to the UI thread and cleared by
     * UiUpdateRunnable; while it is true, progress events start no new delay thread.
     */
    boolean loadScheduled;
    /**
     * Latest value from onProgressChanged, which ProgressDelayRunnable reads again after its
     * sleep.
     */
    int progress;
    WebViewHost host;

    private Activity activity;
    private FrameLayout.LayoutParams containerParams;
    private FrameLayout fullscreenContainer;
    private View customView;
    private ProgressBar progressBar;
    private ViewGroup contentContainer;
    private TextView percentText;
    /**
     * Colour put back on the navigation bar when full screen ends; it stays black until
     * setActivityAndBackground is called.
     */
    private int navigationBarColor;

    public FreaderChromeClient() {
        this.containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.progress = 0;
        this.navigationBarColor = Color.BLACK;
        this.host = null;
    }

    public FreaderChromeClient(WebViewHost owner) {
        this.containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.progress = 0;
        this.navigationBarColor = Color.BLACK;
        this.host = owner;
        this.progressBar = owner.getProgressBar();
        this.percentText = owner.getProgressText();
    }

    public final int getProgress() {
        return this.progress;
    }

    /**
     * activity is used only for the navigation bar colour, so without this call both custom-view
     * methods skip their colour steps.
     */
    public final void setActivityAndBackground(Activity act, int color) {
        this.navigationBarColor = color;
        this.activity = act;
    }

    public final void onHideCustomView() {
        // Undoes the flags added in onShowCustomView; FLAG_FULLSCREEN is kept when the app is set
        // to run full screen anyway.
        this.host.getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(!AppSettings.runFullScreen) {
            this.host.getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The view changes run only while a custom view is showing, so a repeated hide call
        // changes nothing but the window flags.
        if(this.customView != null) {
            this.customView.setVisibility(View.GONE);
            this.fullscreenContainer.removeView(this.customView);
            this.customView = null;
            this.host.setCustomView(null);
            this.fullscreenContainer.setVisibility(View.GONE);
            // Releases the landscape lock set when full screen began.
            this.host.getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            this.contentContainer.setVisibility(View.VISIBLE);
            // Restores the content container that onShowCustomView saved and hid.
            this.host.getHostActivity().setContentView(this.contentContainer);
            // With no framework action bar, the host activity is cast to AppCompatActivity and its
            // support action bar is shown instead.
            if (this.host.getHostActivity().getActionBar() == null) {
                ((AppCompatActivity) this.host.getHostActivity()).getSupportActionBar().show();
            } else {
                this.host.getHostActivity().getActionBar().show();
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.activity != null) {
                this.activity.getWindow().setNavigationBarColor(this.navigationBarColor);
            }
        }
    }

    public final void onProgressChanged(final WebView view, final int newProgress) {
        this.progress = newProgress;
        this.progressBar.setProgress(newProgress);
        if(this.percentText != null) {
            // A newProgress of 42 is shown as " 42%".
            this.percentText.setText(" " + newProgress + "%");
        }

        // Real pages (not about:blank and not data: URLs) at 75 percent or more get the delayed
        // reveal; in every other case, including loads under 75, the host's loading bar is hidden
        // if it has one.
        if(view.getUrl() != null && !view.getUrl().equalsIgnoreCase("about:blank") && !view.getUrl().contains("data:") && newProgress >= 75) {
            // With no run scheduled, each qualifying event starts a thread that sleeps 500 ms and
            // then checks the progress again, so this callback never waits.
            if(!this.loadScheduled) {
                (new Thread(new ProgressDelayRunnable(this, view))).start();
            }
        } else if (this.host.getLoadingBar() != null) {
            this.host.getLoadingBar().setVisibility(View.GONE);
        }

    }

    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // Saved here so onHideCustomView can make it visible and set it back as the content view.
        this.contentContainer = this.host.getContentContainer();
        this.contentContainer.setVisibility(View.GONE);
        this.host.getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(!AppSettings.runFullScreen) {
            this.host.getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // If a custom view is already showing, the new one is refused at once through its
        // callback, though the window flags above have still been added.
        if(this.customView != null) {
            callback.onCustomViewHidden();
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.activity != null) {
                this.activity.getWindow().setNavigationBarColor(Color.BLACK);
            }

            // Full-screen content is locked to landscape until onHideCustomView sets the
            // orientation back to unspecified.
            this.host.getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.fullscreenContainer = new FrameLayout(this.host.getHostActivity());
            // The same MATCH_PARENT params make both the container and the video view fill the
            // screen.
            this.fullscreenContainer.setLayoutParams(this.containerParams);
            this.fullscreenContainer.setBackgroundResource(android.R.color.black);
            view.setLayoutParams(this.containerParams);
            this.fullscreenContainer.addView(view);
            this.customView = view;
            this.host.setCustomView(this.customView);
            this.fullscreenContainer.setVisibility(View.VISIBLE);
            // The black container replaces the whole activity content until onHideCustomView.
            this.host.getHostActivity().setContentView(this.fullscreenContainer);
            this.host.getHostActivity().invalidateOptionsMenu();

            // When there is no framework action bar, the host activity is cast to
            // AppCompatActivity and its support action bar is hidden.
            if (this.host.getHostActivity().getActionBar() == null) {
                ((AppCompatActivity) this.host.getHostActivity()).getSupportActionBar().hide();
            } else {
                this.host.getHostActivity().getActionBar().hide();
            }
        }
    }
}
