/*
 * Drawer toggle that asks the activity to rebuild its options menu on each open or close, but only
 * while the fragment is attached. The first open also marks the drawer as learned, both in the
 * fragment and in the default shared preferences.
 */
package com.dordalix.app.freader.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.dordalix.app.freader.R;

final class DrawerToggle extends ActionBarDrawerToggle {

    private TopicNavigationDrawerFragment fragment;

    DrawerToggle(TopicNavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int
            closeDrawerContentDescRes){
        // The super call gets the drawer icon and the open and close description strings straight
        // from R.
        super(activity, drawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.fragment = fragment;
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        if (fragment.isAdded()) {
            fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
        }
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (fragment.isAdded()) {

            // This runs only once: after the flag is set, later opens skip the preference write,
            // and apply() saves in the background without blocking the UI thread.
            if (!fragment.userLearnedDrawer) {
                fragment.setUserLearnedDrawer(true);
                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(fragment.getActivity());
                sp.edit().putBoolean("navigation_drawer_learned", true).apply();
            }

            fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
        }
    }
}
