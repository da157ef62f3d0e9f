/*
 * Keeps the topic screen's UI consistent when the pager moves to another page. The action mode it
 * ends is a static field shared by all InteractiveFragment instances, so a mode from the previous
 * page never carries over.
 */
package com.dordalix.app.freader.fragments;

import android.support.v4.view.ViewPager;

/**
 * When another page is chosen: ends the action mode, brings the tab strip back and rebuilds the
 * menu for the new page.
 */
final class TopicPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private InteractiveFragment fragment;

    TopicPageChangeListener(InteractiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageSelected(int position) {
        if (InteractiveFragment.actionMode != null) {
            InteractiveFragment.actionMode.finish();
        }
        // The bars and the menu are only touched while the fragment is attached. The bars are
        // shown again only if they were faded, with an alpha below 1.
        if (fragment.getActivity() != null) {
            if (fragment.getTabStrip().getAlpha() < 1) {
                InteractiveFragment.updateBarsVisible(fragment, true);
            }
            fragment.getActivity().invalidateOptionsMenu();
        }
    }
}
