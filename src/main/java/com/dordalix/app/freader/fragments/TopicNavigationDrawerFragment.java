/*
 * Hosts the topic feed list in a DrawerLayout and reports a chosen row to the activity through
 * PositionCallback. The activity must call setUp after the view exists, because setUp wires the
 * layout, the action bar and the DrawerToggle, and onConfigurationChanged and
 * onOptionsItemSelected use that toggle. Titles come in through setNavigationItems, which fills a
 * list shared with TopicListAdapter. The checked row is kept in the saved-state bundle across
 * recreation. A preference flag read in onCreate decides whether setUp opens the drawer on its
 * own.
 */
package com.dordalix.app.freader.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dordalix.app.freader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic screen's drawer: lists the feeds of the topic and reports the chosen one to the
 * activity (PositionCallback). It opens by itself until the user has opened it once.
 */
public final class TopicNavigationDrawerFragment extends Fragment {
    /**
     * Set in onAttach by casting the activity, so an activity that does not implement
     * PositionCallback fails with ClassCastException there. It is cleared in onDetach, and
     * selectItem then skips the report.
     */
    private PositionCallback callbacks;
    /**
     * Null until setUp creates it.
     */
    DrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;
    /**
     * The same list object is given to TopicListAdapter in onCreateView. setNavigationItems
     * changes its contents in place, so the adapter always reads the current titles.
     */
    private List<String> items = new ArrayList<String>();
    private int currentSelectedPosition = 0;
    /**
     * True when the fragment is being recreated. setUp then skips the automatic opening, so a
     * recreation does not open the drawer again.
     */
    private boolean fromSavedInstanceState;
    /**
     * Loaded from the navigation_drawer_learned preference and changed through
     * setUserLearnedDrawer. While it is false, a fresh setUp opens the drawer.
     */
    boolean userLearnedDrawer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            // The restored row is checked again in onCreateView.
            currentSelectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedInstanceState = true;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onOptionsItemSelected is called and can pass the home button to the
        // toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is itself the ListView, and it is returned as the fragment's view.
        drawerListView = (ListView) inflater.inflate(R.layout.fragment_topic_navigation_drawer, container, false);
        drawerListView.setOnItemClickListener(new DrawerItemClickListener(this));
        drawerListView.setAdapter(new TopicListAdapter(this, getActivity(), items));
        // Checks the restored row, or row 0 by default, even while items is still empty.
        drawerListView.setItemChecked(currentSelectedPosition, true);
        return drawerListView;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        callbacks = (PositionCallback) activity;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", currentSelectedPosition);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Depends on setUp having created drawerToggle.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home tap. Any other item goes to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public final void setNavigationItems(List<String> titles) {
        items.clear();
        items.addAll(titles);
        // Before onCreateView there is no list to refresh. The new titles appear when the adapter
        // is built over items.
        if (drawerListView != null) {
            ((TopicListAdapter) drawerListView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * @param color hex RGB of the topic, as in FreaderTopic.iconColors
     */
    public final void setHeaderColor(String color) {
        // A null color leaves the background unchanged. The value gets a leading "#" so that
        // parseColor reads it as hex, so ff0000 becomes #ff0000. A malformed value makes
        // parseColor throw IllegalArgumentException.
        if (drawerListView != null && color != null) {
            drawerListView.setBackgroundColor(Color.parseColor("#" + color));
        }
    }

    public final void setUp(int fragmentId, DrawerLayout layout) {
        // Every open, close and isDrawerOpen call after this targets this container view.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        drawerLayout = layout;

        // The home button is enabled so that the toggle's drawer icon can open and close the
        // drawer.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new DrawerToggle(this, getActivity(), drawerLayout, R.drawable.ic_drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The drawer shows itself once, until the user has opened it.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            drawerLayout.openDrawer(fragmentContainerView);
        }

        // Queued on the layout's message queue, so DrawerRefreshRunnable runs after the current
        // setup pass ends.
        drawerLayout.post(new DrawerRefreshRunnable(this));
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Marks the row; a position other than the pager's page (a tap in the list) closes the drawer
     * and is handed to the activity.
     */
    public final void selectItem(int position) {
        // Recorded before the early return, so onSaveInstanceState keeps the position even when
        // the drawer stays open.
        currentSelectedPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        // Example: with the pager on page 2, a tap on row 2 only checks the row, and the activity
        // is not told. The activity needs a ViewPager with id pager.
        if (position == ((ViewPager) getActivity().findViewById(R.id.pager)).getCurrentItem()) {
            return;
        }
        closeDrawer();
        if (callbacks != null) {
            callbacks.onItemSelected(position);
        }
    }

    final void setUserLearnedDrawer(boolean learned) {
        userLearnedDrawer = learned;
    }

    public final boolean isDrawerOpen() {
        // False before setUp, while there is no layout. closeDrawer and openDrawer likewise do
        // nothing then.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public final void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
    }

    public final void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(fragmentContainerView);
        }
    }

    public final DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public final ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }
}
