/*
 * Chooses at run time between a font-styled SpannableString and the plain string, according to
 * AppSettings.useAppFont. When the fragment is detached and getActivity() is null, it shows
 * nothing, so it can be posted after the screen has gone.
 */
package com.dordalix.app.freader.fragments;

import android.text.SpannableString;
import android.widget.Toast;

import com.dordalix.app.freader.helper.AppSettings;

/**
 * Shows a short toast on the UI thread, in the app font when it is in use.
 */
final class ShowToastRunnable implements Runnable {
    private InteractiveFragment fragment;
    private SpannableString styled;
    private String message;

    ShowToastRunnable(InteractiveFragment fragment, SpannableString styled, String message) {
        this.fragment = fragment;
        this.styled = styled;
        this.message = message;
    }

    @Override
    public final void run() {
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), AppSettings.useAppFont ? styled : message, Toast.LENGTH_SHORT).show();
        }
    }
}
