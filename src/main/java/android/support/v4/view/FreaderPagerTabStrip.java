/*
 * Extends PagerTabStrip only to pass the layout inflater's constructor through to it. It adds no
 * behaviour of its own.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the topic screen's pager (FreaderTopic); InteractiveFragment slides and colours it.
 */
public class FreaderPagerTabStrip extends PagerTabStrip {
    public FreaderPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
