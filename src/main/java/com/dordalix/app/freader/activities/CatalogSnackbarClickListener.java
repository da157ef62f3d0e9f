/*
 * Starts FreaderFeedCatalog for a result from the activity held by the runnable that built the
 * snackbar. Android then delivers the catalog's result to that same activity under request code 3.
 */
package com.dordalix.app.freader.activities;

import android.content.Intent;
import android.view.View;

/**
 * The catalog Snackbar's action: opens the feed catalog with request code 3.
 */
final class CatalogSnackbarClickListener implements View.OnClickListener {
    private CatalogSnackbarRunnable snackbarRunnable;

    CatalogSnackbarClickListener(CatalogSnackbarRunnable snackbarRunnable) {
        this.snackbarRunnable = snackbarRunnable;
    }

    @Override
    public final void onClick(View view) {
        snackbarRunnable.activity.startActivityForResult(new Intent(snackbarRunnable.activity, FreaderFeedCatalog.class), 3);
    }
}
