/*
 * Click handler for the catalog bar's action button that starts the bar's fade-out and then tells
 * the bar's listener the action was pressed.
 */
package com.dordalix.app.freader.util;

import android.view.View;

final class CatalogButtonListener implements View.OnClickListener {
    private CatalogNotificationBar bar;

    CatalogButtonListener(CatalogNotificationBar notificationBar) {
        this.bar = notificationBar;
    }

    @Override
    public final void onClick(View view) {
        this.bar.dismiss(false);
        this.bar.listener.onActionClicked();
    }

}
