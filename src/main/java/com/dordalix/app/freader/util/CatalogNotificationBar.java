/*
 * Drives a short-lived notification bar, built over an existing view, that shows a message and one
 * action button. show sets the text, fades the view in and schedules a delayed hide. dismiss
 * either hides at once or fades out, and when the fade ends CatalogHideListener sets the view to
 * GONE and clears the message and saved state. The helper classes read and write the
 * package-private fields, so those fields are the state the bar shares with its listeners. The
 * timed hide runs on the looper of the thread that built the bar.
 */
package com.dordalix.app.freader.util;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.TextView;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FontSpan;

public final class CatalogNotificationBar {
    View view;
    CatalogNotificationListener listener;
    /**
     * The Parcelable passed to the last show, set back to null whenever the bar finishes hiding.
     */
    Parcelable savedState;
    CharSequence shownMessage;
    /**
     * Bound to the creating thread's looper, which delivers hideRunnable, so the bar has to be
     * built on a looper thread such as the UI thread.
     */
    private Handler handler = new Handler();
    private TextView messageView;
    private Button actionButton;
    /**
     * One animator serves both fades, and each fade cancels the running one before it starts.
     */
    private ViewPropertyAnimator animator;
    private Runnable hideRunnable = new CatalogHideRunnable(this);
    private Typeface messageTypeface = FontSpan.typefaceCache.get(AppSettings.fontRegular);
    private Typeface buttonTypeface = FontSpan.typefaceCache.get(AppSettings.fontBold);

    public CatalogNotificationBar(View view, CatalogNotificationListener listener) {
        this.view = view;
        this.animator = this.view.animate();
        this.listener = listener;
        this.messageView = (TextView)this.view.findViewById(R.id.catalogNotificationBar_message);
        this.actionButton = (Button)this.view.findViewById(R.id.catalogNotificationBar_button);
        if(AppSettings.useAppFont){
            this.messageView.setTypeface(messageTypeface);
            this.actionButton.setTypeface(buttonTypeface);
        }
        this.view.findViewById(R.id.catalogNotificationBar_button).setOnClickListener(new CatalogButtonListener(this));
        // The bar starts hidden and fully transparent, so the first show fades in from alpha 0.
        this.dismiss(true);
    }

    public final void dismiss(boolean immediate) {
        // The pending timed hide is removed first so it cannot start a second dismissal later.
        this.handler.removeCallbacks(this.hideRunnable);
        if(immediate) {
            this.view.setVisibility(View.GONE);
            // Alpha 0 lets the next show fade in from fully transparent.
            this.view.setAlpha(0.0F);
            this.shownMessage = null;
            this.savedState = null;
        } else {
            this.animator.cancel();
            // The hide listener is attached only to this fade; show sets the listener back to
            // null, so a fade-in never runs the hide cleanup.
            this.animator.alpha(0.0F).setDuration(this.view.getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new CatalogHideListener(this));
        }
    }

    public final void show(boolean animate, CharSequence message, Parcelable savedState) {
        this.savedState = savedState;
        this.shownMessage = message;
        this.messageView.setText(this.shownMessage);
        // Removing and reposting restarts the timer, so a second show during the delay gets the
        // full delay again.
        this.handler.removeCallbacks(this.hideRunnable);
        this.handler.postDelayed(this.hideRunnable, this.view.getResources().getInteger(R.integer.notificationbar_hide_delay));
        // The view is made visible before the fade so the alpha change can be seen.
        this.view.setVisibility(View.VISIBLE);
        this.animator.cancel();
        this.animator.alpha(1.0F).setDuration(this.view.getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
    }
}
