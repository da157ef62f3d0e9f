/*
 * Click handler that hides the catalog fragment's error image and text, then starts a new
 * LoadCatalogTask on the thread pool with true as its single parameter.
 */
package com.dordalix.app.freader.fragments;

import android.os.AsyncTask;
import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    private FeedCatalogFragment fragment;

    RefreshClickListener(FeedCatalogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.errorImageView.setVisibility(View.GONE);
        this.fragment.errorTextView.setVisibility(View.GONE);
        (new LoadCatalogTask(this.fragment)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.valueOf(true)});
    }
}
