/*
 * Forwards each tap on a drawer list row to the navigation drawer fragment, passing only the row
 * position; the view and row id are ignored.
 */
package com.dordalix.app.freader.fragments;

import android.view.View;
import android.widget.AdapterView;

final class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    private TopicNavigationDrawerFragment fragment;

    DrawerItemClickListener(TopicNavigationDrawerFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.selectItem(position);
    }
}
