/*
 * Must run on the UI thread, because it builds and shows a view. It shows a long snackbar anchored
 * to the activity's content view, with a yellow action button. The action's listener reads the
 * activity back from this runnable, which is why that field is package-visible.
 */
package com.dordalix.app.freader.activities;

import android.graphics.Color;
import android.support.design.widget.Snackbar;

import com.dordalix.app.freader.R;

/**
 * Suggests the feed catalog for a category with few feeds; the action opens it with request code
 * 3, as the home menu does (CatalogSnackbarClickListener).
 */
final class CatalogSnackbarRunnable implements Runnable {
    /**
     * Read by CatalogSnackbarClickListener to start the catalog from this activity.
     */
    final FreaderTopicMaterial activity;

    CatalogSnackbarRunnable(FreaderTopicMaterial activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.catalog_notification_string), Snackbar.LENGTH_LONG)
                .setAction(activity.getString(R.string.catalog_notification_button), new CatalogSnackbarClickListener(this))
                .setActionTextColor(Color.YELLOW)
                .show();
    }
}
