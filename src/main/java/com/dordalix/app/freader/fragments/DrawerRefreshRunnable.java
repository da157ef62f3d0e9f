/*
 * When run, brings the drawer toggle's indicator in line with the drawer's current open or closed
 * state.
 */
package com.dordalix.app.freader.fragments;

final class DrawerRefreshRunnable implements Runnable {

    private TopicNavigationDrawerFragment fragment;

    DrawerRefreshRunnable(TopicNavigationDrawerFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.drawerToggle.syncState();
    }
}
