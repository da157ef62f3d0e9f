/*
 * Reaches the fragment and its activity through the ArticleLoadTask it holds; the activity must be
 * a FreaderTopic, or the casts throw ClassCastException.
 */
package com.dordalix.app.freader.fragments;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.dordalix.app.freader.activities.FreaderTopic;

/**
 * Hides the fragment's empty view, locks the drawer closed and switches off the drawer toggle. It
 * touches views, so it must run on the UI thread.
 */
final class DrawerLockRunnable implements Runnable {

    // Sync task that posted this
    private ArticleLoadTask owner;

    DrawerLockRunnable(ArticleLoadTask task) {
        this.owner = task;
    }

    @Override
    public final void run() {
        // Locking the drawer and disabling its indicator go together, so the drawer can be neither
        // swiped open nor opened from the toggle.
        owner.fragment.getEmptyView().setVisibility(View.GONE);
        ((FreaderTopic) owner.fragment.getActivity()).getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ((FreaderTopic) owner.fragment.getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
    }
}
