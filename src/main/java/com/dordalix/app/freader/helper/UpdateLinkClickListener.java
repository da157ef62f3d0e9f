package com.dordalix.app.freader.helper;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final
class UpdateLinkClickListener implements View.OnClickListener {
    private UpdateSnackbarRunnable snackbarRunnable;
    UpdateLinkClickListener(UpdateSnackbarRunnable thisInstance) {
        this.snackbarRunnable = thisInstance;
    }

    @Override
    public final void onClick(View v) {
        // downloadLink comes from the online properties. The tap does nothing when the link is
        // missing or empty, and surrounding whitespace is trimmed.
        if (this.snackbarRunnable.versionTask.task.owner.downloadLink != null && !this.snackbarRunnable.versionTask.task.owner.downloadLink.equalsIgnoreCase("")) {
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.snackbarRunnable.versionTask.task.owner.downloadLink.trim()));
            CategoryController.activity.startActivity(downloadIntent);
        }
    }
}
