/*
 * Reads the activity's fragments and feedTitles lists on every call instead of copying them. The
 * two lists must therefore keep the same length and order.
 */
package com.dordalix.app.freader.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One page per feed of the open category: the fragments and titles FreaderTopicMaterial built,
 * in the same order.
 */
final class MaterialPagerAdapter extends FragmentPagerAdapter {
    private FreaderTopicMaterial activity;

    MaterialPagerAdapter(FreaderTopicMaterial activity, FragmentManager manager) {
        super(manager);
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a position whose fragment it has not added yet.
        // Replacing an entry in the list therefore does not replace a page already created.
        return activity.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return activity.fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return activity.feedTitles.get(position);
    }
}
