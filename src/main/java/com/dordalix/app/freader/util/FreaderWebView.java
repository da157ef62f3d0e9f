package com.dordalix.app.freader.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that joins nested scrolling, so a scrolling parent can react to its drags, and reports
 * vertical scroll changes.
 */
public class FreaderWebView extends WebView implements NestedScrollingChild {

    private final int[] offsetInWindow = new int[2];
    private final int[] consumed = new int[2];
    private int lastTouchY;
    private int scrollOffset;
    private NestedScrollingChildHelper nestedHelper;
    private ScrollListener scrollListener;


    public FreaderWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public FreaderWebView(Context context, AttributeSet attrs) {
        // Only this and the one-argument constructor turn on JavaScript, app cache and DOM
        // storage; the three-argument constructor keeps the defaults.
        this(context, attrs, android.R.attr.webViewStyle);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setAppCacheEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    public FreaderWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.nestedHelper = new NestedScrollingChildHelper(this);
        // Nested scrolling is on from construction; every nested-scrolling method below defers to
        // nestedHelper.
        this.setNestedScrollingEnabled(true);
    }

    public final void enableZoomControls(){
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setDisplayZoomControls(false);
    }

    public final void disableZoomControls(){
        this.getSettings().setUseWideViewPort(false);
        this.getSettings().setBuiltInZoomControls(false);
        this.getSettings().setDisplayZoomControls(false);
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    public boolean hasNestedScrollingParent() {
        return this.nestedHelper.hasNestedScrollingParent();
    }

    public boolean isNestedScrollingEnabled() {
        return this.nestedHelper.isNestedScrollingEnabled();
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(this.scrollListener != null) {
            this.scrollListener.onScrolled(t);
        }
    }

    // Forwards vertical drags to the nested scrolling parent and shifts the event by what the parent consumed.
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = false;
        // Works on a copy so the offsets added below never alter the caller's event.
        MotionEvent event2 = MotionEvent.obtain(event);
        int action = MotionEventCompat.getActionMasked(event2);
        if(action == 0) {
            // scrollOffset is the total window shift since the gesture began; it is added to every
            // later event so the page sees steady coordinates while the view moves.
            this.scrollOffset = 0;
        }

        int y = (int)event2.getY();
        event2.offsetLocation(0.0F, (float)this.scrollOffset);
        switch(action) {
            case 0:
                returnValue = super.onTouchEvent(event2);
                this.lastTouchY = y;
                this.startNestedScroll(2);
                break;
            case 1:
                returnValue = super.onTouchEvent(event2);
                this.stopNestedScroll();
                break;
            case 2:
                // Positive when the finger moves up: lastTouchY 500 and y 480 give 20.
                int deltaY = this.lastTouchY - y;
                if(this.dispatchNestedPreScroll(0, deltaY, this.consumed, this.offsetInWindow)) {
                    // If the parent consumed 15 of 20, only 5 is passed on as unconsumed below.
                    deltaY -= this.consumed[1];
                    // The view moved by offsetInWindow[1], so the reference point and the event
                    // shift by the same amount.
                    this.lastTouchY = y - this.offsetInWindow[1];
                    event2.offsetLocation(0.0F, (float)(-this.offsetInWindow[1]));
                    this.scrollOffset += this.offsetInWindow[1];
                }

                returnValue = super.onTouchEvent(event2);
                if(this.dispatchNestedScroll(0, this.offsetInWindow[1], 0, deltaY, this.offsetInWindow)) {
                    event2.offsetLocation(0.0F, (float)this.offsetInWindow[1]);
                    this.scrollOffset += this.offsetInWindow[1];
                    this.lastTouchY -= this.offsetInWindow[1];
                }
                break;
            case 3:
                returnValue = super.onTouchEvent(event2);
                this.stopNestedScroll();
        }

        event2.recycle();
        return returnValue;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        this.nestedHelper.setNestedScrollingEnabled(enabled);
    }

    public void setOnScrollChangedCallback(ScrollListener listener){
        this.scrollListener = listener;
    }

    public boolean startNestedScroll(int axes) {
        return this.nestedHelper.startNestedScroll(axes);
    }

    public void stopNestedScroll() {
        this.nestedHelper.stopNestedScroll();
    }

}
