/*
 * Shows the update snackbar on the current controller activity's content view for 7000 ms, with a
 * yellow action that opens the download link. VersionInfoFetcher posts it with runOnUiThread
 * because views must be touched on the UI thread.
 */
package com.dordalix.app.freader.helper;

import android.graphics.Color;
import android.support.design.widget.Snackbar;

import com.dordalix.app.freader.R;

final class UpdateSnackbarRunnable implements Runnable {
    final VersionInfoFetcher fetcher;
    UpdateSnackbarRunnable(VersionInfoFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void run() {
        Snackbar.make(CategoryController.activity.findViewById(android.R.id.content), CategoryController.activity.getString(R.string.update_notification_string), Snackbar.LENGTH_LONG)
                .setAction(CategoryController.activity.getString(R.string.notification_button_text), new UpdateLinkClickListener(this))
                .setActionTextColor(Color.YELLOW)
                .setDuration(7000)
                .show();
    }
}
