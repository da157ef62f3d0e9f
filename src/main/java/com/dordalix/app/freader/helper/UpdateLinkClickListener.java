/*
 * Action handler for the update snackbar. It opens the trimmed download link that
 * VersionInfoFetcher stored on the controller, using whatever app handles ACTION_VIEW for it.
 * Nothing happens when the link is null or empty.
 */
package com.dordalix.app.freader.helper;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final
class UpdateLinkClickListener implements View.OnClickListener {
    private UpdateSnackbarRunnable snackbarRunnable;
    UpdateLinkClickListener(UpdateSnackbarRunnable snackbarRunnable) {
        this.snackbarRunnable = snackbarRunnable;
    }

    @Override
    public final void onClick(View v) {
        if (this.snackbarRunnable.fetcher.task.owner.downloadLink != null && !this.snackbarRunnable.fetcher.task.owner.downloadLink.equalsIgnoreCase("")) {
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.snackbarRunnable.fetcher.task.owner.downloadLink.trim()));
            CategoryController.activity.startActivity(downloadIntent);
        }
    }
}
