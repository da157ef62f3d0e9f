/*
 * A spinner dialog whose back key closes it and then passes the back press to the catalog
 * fragment's activity, so back leaves the screen.
 */
package com.dordalix.app.freader.fragments;

import android.app.ProgressDialog;
import android.content.Context;

final class BackDismissProgressDialog extends ProgressDialog {

    private FeedCatalogFragment fragment;

    public BackDismissProgressDialog(FeedCatalogFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final void onBackPressed() {
        dismiss();
        fragment.getActivity().onBackPressed();
    }
}
