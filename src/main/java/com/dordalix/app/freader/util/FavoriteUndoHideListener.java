/*
 * Runs when the undo bar's fade-out ends: it sets the bar's view to GONE and clears the message
 * and saved state the bar kept while it was showing.
 */
package com.dordalix.app.freader.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class FavoriteUndoHideListener extends AnimatorListenerAdapter{
    private FavoriteUndoNotificationBar bar;

    FavoriteUndoHideListener(FavoriteUndoNotificationBar notificationBar){
        super();
        this.bar = notificationBar;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.bar.view.setVisibility(View.GONE);
        this.bar.shownMessage = null;
        this.bar.savedState = null;
    }
}
