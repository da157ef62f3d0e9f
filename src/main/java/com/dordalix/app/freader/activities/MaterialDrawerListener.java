/*
 * Overrides only onDrawerClosed; the other drawer events keep SimpleDrawerListener's empty
 * handlers.
 */
package com.dordalix.app.freader.activities;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Closing the drawer collapses the home menu and saves a reordered category grid.
 */
final class MaterialDrawerListener extends DrawerLayout.SimpleDrawerListener {
    private FreaderTopicMaterial activity;

    MaterialDrawerListener(FreaderTopicMaterial activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        // categoryController can still be null when the drawer closes, and then nothing happens.
        if (activity.categoryController != null) {
            activity.categoryController.collapseMenuAndSave();
        }
    }
}
