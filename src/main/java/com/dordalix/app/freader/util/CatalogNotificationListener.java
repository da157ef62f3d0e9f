/*
 * Callback the catalog bar calls when its action button is pressed, right after it starts fading
 * out.
 */
package com.dordalix.app.freader.util;

public interface CatalogNotificationListener {
    void onActionClicked();
}
