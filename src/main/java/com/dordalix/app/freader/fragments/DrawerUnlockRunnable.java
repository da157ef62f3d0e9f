package com.dordalix.app.freader.fragments;

import android.view.View;

import com.dordalix.app.freader.activities.FreaderTopic;

/**
 * Hides the fragment's empty view, locks the drawer closed and switches off the drawer toggle. It
 * touches views, so it must run on the UI thread.
 */
final class DrawerUnlockRunnable implements Runnable {

    // Sync task that posted this
    private ArticleLoadTask owner;

    DrawerUnlockRunnable(ArticleLoadTask task) {
        this.owner = task;
    }

    @Override
    public final void run() {
        owner.fragment.getEmptyView().setVisibility(View.GONE);
        // 1: keep the drawer locked closed
        ((FreaderTopic) owner.fragment.getActivity()).getDrawerLayout().setDrawerLockMode(1);
        ((FreaderTopic) owner.fragment.getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
    }
}
