/*
 * WebView that acts as a nested scrolling child, so a scrolling parent can move together with the
 * page. Each touch is copied, shifted by how far the view has moved in the window since the
 * gesture began and passed to WebView, and on each move the drag is offered to the parent both
 * before and after the page scrolls. Every NestedScrollingChild method goes straight to a
 * NestedScrollingChildHelper. The one- and two-argument constructors also turn on JavaScript, app
 * cache and DOM storage, which the three-argument one does not. Vertical scroll changes go to an
 * optional ScrollListener.
 */
package com.dordalix.app.freader.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class FreaderWebView extends WebView implements NestedScrollingChild {

    /**
     * Filled by the helper with how far this view moved in the window during a nested dispatch;
     * index 1 is the vertical shift.
     */
    private final int[] offsetInWindow = new int[2];
    /**
     * Filled by dispatchNestedPreScroll with how much of the offered scroll the parent took; index
     * 1 is vertical.
     */
    private final int[] consumed = new int[2];
    /**
     * Raw Y of the previous event, corrected for window shifts, from which each move's delta is
     * taken.
     */
    private int lastTouchY;
    private int nestedOffsetY;
    private NestedScrollingChildHelper nestedHelper;
    private ScrollListener scrollListener;


    public FreaderWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public FreaderWebView(Context context, AttributeSet attrs) {
        // Chaining to the three-argument constructor first means the nested helper exists before
        // the settings below are applied.
        this(context, attrs, android.R.attr.webViewStyle);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setAppCacheEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    public FreaderWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.nestedHelper = new NestedScrollingChildHelper(this);
        // All the nested scrolling overrides go through nestedHelper, so it is created before this
        // first call to them.
        this.setNestedScrollingEnabled(true);
    }

    public final void enableZoomControls(){
        // Turns on the wide viewport and pinch zoom but keeps the on-screen zoom buttons hidden;
        // disableZoomControls turns all three off.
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
            // Only the new vertical offset t is passed on; horizontal scrolling is not reported.
            this.scrollListener.onScrolled(t);
        }
    }

    // Forwards vertical drags to the nested scrolling parent and shifts the event by what the parent consumed.
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = false;
        // A copy is changed and passed on so the caller's event keeps its coordinates; the copy is
        // recycled before returning.
        MotionEvent eventCopy = MotionEvent.obtain(event);
        int action = MotionEventCompat.getActionMasked(eventCopy);
        if(action == MotionEvent.ACTION_DOWN) {
            // nestedOffsetY is the total window shift since the gesture began; it is added to every
            // later event so the page sees steady coordinates while the view moves.
            this.nestedOffsetY = 0;
        }

        // y is read before the offset is applied, so lastTouchY and deltaY stay in raw view
        // coordinates.
        int y = (int)eventCopy.getY();
        eventCopy.offsetLocation(0.0F, this.nestedOffsetY);
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                returnValue = super.onTouchEvent(eventCopy);
                this.lastTouchY = y;
                // Asks a parent to join vertical nested scrolling for this gesture.
                this.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_UP:
                returnValue = super.onTouchEvent(eventCopy);
                this.stopNestedScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: lastTouchY 300 and y 280 give deltaY 20.
                int deltaY = this.lastTouchY - y;
                // The parent gets first claim on the move, and what it takes comes off deltaY: if
                // it takes 15 of a 20-pixel move, 5 is left for the page and the later report. A
                // view shift it causes is folded into lastTouchY, the event and nestedOffsetY.
                if(this.dispatchNestedPreScroll(0, deltaY, this.consumed, this.offsetInWindow)) {
                    deltaY -= this.consumed[1];
                    this.lastTouchY = y - this.offsetInWindow[1];
                    eventCopy.offsetLocation(0.0F, -this.offsetInWindow[1]);
                    this.nestedOffsetY += this.offsetInWindow[1];
                }

                // WebView scrolls the page itself from the shifted event.
                returnValue = super.onTouchEvent(eventCopy);
                // The part of deltaY the parent did not take is offered again as unconsumed
                // scroll, and any window shift from that is folded into the offsets the same way.
                if(this.dispatchNestedScroll(0, this.offsetInWindow[1], 0, deltaY, this.offsetInWindow)) {
                    eventCopy.offsetLocation(0.0F, this.offsetInWindow[1]);
                    this.nestedOffsetY += this.offsetInWindow[1];
                    this.lastTouchY -= this.offsetInWindow[1];
                }
                break;
            // Cancel ends the nested scroll like ACTION_UP; any other action, such as a second
            // pointer going down, is not passed to WebView and returns false.
            case MotionEvent.ACTION_CANCEL:
                returnValue = super.onTouchEvent(eventCopy);
                this.stopNestedScroll();
        }

        eventCopy.recycle();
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
