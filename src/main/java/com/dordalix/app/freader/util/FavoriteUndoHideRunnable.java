/*
 * The undo bar posts this with a delay after each show, and it starts the bar's animated
 * dismissal.
 */
package com.dordalix.app.freader.util;

final class FavoriteUndoHideRunnable implements Runnable {
    private FavoriteUndoNotificationBar bar;

    FavoriteUndoHideRunnable(FavoriteUndoNotificationBar notificationBar) {
        this.bar = notificationBar;
    }

    @Override
    public final void run() {
        this.bar.dismiss(false);
    }
}
