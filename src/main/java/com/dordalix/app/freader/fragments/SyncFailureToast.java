/*
 * Shows a long toast saying the sync failed, using the application context of the owner task's
 * fragment activity. It must run on the UI thread while that fragment is attached, because
 * getActivity() is dereferenced.
 */
package com.dordalix.app.freader.fragments;

import android.widget.Toast;

final class SyncFailureToast implements Runnable {

    // Sync task that posted this
    private ArticleLoadTask owner;

    SyncFailureToast(ArticleLoadTask task) {
        this.owner = task;
    }

    @Override
    public final void run() {

        Toast.makeText(owner.fragment.getActivity().getApplicationContext(),
                "Unable to Sync! Check Internet connection", Toast.LENGTH_LONG).show();
    }
}
