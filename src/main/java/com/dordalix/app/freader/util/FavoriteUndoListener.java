/*
 * Callback the undo bar calls once its button is clicked, right after it starts fading out.
 */
package com.dordalix.app.freader.util;

public interface FavoriteUndoListener {
    void onUndoClicked();
}
