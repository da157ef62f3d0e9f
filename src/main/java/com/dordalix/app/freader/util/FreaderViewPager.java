/*
 * ViewPager whose swiping can be switched off: while disabled it neither handles nor intercepts
 * touches, so the page's child views still get them.
 */
package com.dordalix.app.freader.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FreaderViewPager extends ViewPager {
    public FreaderViewPager(Context context) {
        super(context);
    }
    public FreaderViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * True by default; while it is false, both touch overrides return false without reaching
     * ViewPager.
     */
    private boolean swipeEnabled = true;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return !swipeEnabled?false:super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return !swipeEnabled?false:super.onInterceptTouchEvent(e);
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

}
