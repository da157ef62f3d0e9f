package com.dordalix.app.freader.util;

import android.view.View;

import com.dordalix.app.freader.R;

/**
 * The update bar: starts hidden; its button hides it and reports the tap to its listener.
 */
public final class UpdateNotificationBar implements View.OnClickListener {
    private final View view;
    private final UpdateBarListener listener;

    public UpdateNotificationBar(View view, UpdateBarListener listener) {
        this.view = view;
        this.listener = listener;
        view.findViewById(R.id.updateNotificationBar_button).setOnClickListener(this);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        view.setVisibility(View.GONE);
        listener.onUpdateClicked();
    }
}
