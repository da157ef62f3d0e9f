/*
 * Click handler created in UpdateNotificationBar's constructor. It reads the bar's package-private
 * view and listener fields.
 */
package com.dordalix.app.freader.util;

import android.view.View;

/**
 * Hides the update bar, then reports the tap to the bar's listener.
 */
final class UpdateButtonListener implements View.OnClickListener {
    private UpdateNotificationBar bar;

    UpdateButtonListener(UpdateNotificationBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View view) {
        // The bar is hidden before the callback, so the listener already sees it gone.
        bar.view.setVisibility(View.GONE);
        bar.listener.onUpdateClicked();
    }
}
