package com.dordalix.app.freader.activities;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.dordalix.app.freader.R;

/**
 * Suggests the feed catalog for a category with few feeds; the action opens it with request code
 * 3, as the home menu does.
 */
final class CatalogSnackbarRunnable implements Runnable, View.OnClickListener {
    private FreaderTopicMaterial activity;

    CatalogSnackbarRunnable(FreaderTopicMaterial activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.catalog_notification_string), Snackbar.LENGTH_LONG)
                .setAction(activity.getString(R.string.catalog_notification_button), this)
                .setActionTextColor(Color.YELLOW)
                .show();
    }

    @Override
    public final void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, FreaderFeedCatalog.class), 3);
    }
}
