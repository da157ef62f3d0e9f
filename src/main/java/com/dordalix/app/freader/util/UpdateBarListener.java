/*
 * The callback a screen gives UpdateNotificationBar to act on the update tap.
 */
package com.dordalix.app.freader.util;

public interface UpdateBarListener {
    /**
     * Called when the update bar's button is tapped, after the bar is hidden.
     */
    void onUpdateClicked();
}
