/*
 * Wraps an inflated update bar view and wires its button once, at construction.
 */
package com.dordalix.app.freader.util;

import android.view.View;

import com.dordalix.app.freader.R;

/**
 * The update bar: starts hidden; its button (UpdateButtonListener) hides it and reports the tap to
 * its listener.
 */
public final class UpdateNotificationBar {
    final View view;
    final UpdateBarListener listener;

    public UpdateNotificationBar(View view, UpdateBarListener listener) {
        this.view = view;
        this.listener = listener;
        // The view must contain a child with id updateNotificationBar_button. Otherwise
        // findViewById returns null and this line throws.
        view.findViewById(R.id.updateNotificationBar_button).setOnClickListener(new UpdateButtonListener(this));
        view.setVisibility(View.GONE);
    }
}
