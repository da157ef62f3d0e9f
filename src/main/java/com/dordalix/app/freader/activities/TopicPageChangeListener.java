/*
 * Keeps the action bar's navigation selection in step with the pager by selecting the navigation
 * item at each newly selected page index.
 */
package com.dordalix.app.freader.activities;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;

final class TopicPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private ActionBar actionBar;

    TopicPageChangeListener(FreaderTopic topic, ActionBar actionBar) {
        super();
        this.actionBar = actionBar;
    }

    @Override
    public final void onPageSelected(int position) {
        // Indexes map one to one: page 2 selects navigation item 2.
        this.actionBar.setSelectedNavigationItem(position);
        return;
    }
}
