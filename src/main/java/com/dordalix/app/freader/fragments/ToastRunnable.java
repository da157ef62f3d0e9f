/*
 * Shows one message as a long toast on the UI thread. The static ArticleListFragment.toast is
 * cancelled first, so a new message replaces any toast still on screen. AppSettings.useAppFont is
 * read when this runs, not when it is created, to choose between the styled and the plain text.
 * The fragment must still be attached, because its activity supplies the application context.
 */
package com.dordalix.app.freader.fragments;

import android.text.SpannableString;
import android.widget.Toast;

import com.dordalix.app.freader.helper.AppSettings;

final class ToastRunnable implements Runnable {

    // Parent Fragment
    private ArticleListFragment fragment;
    // Message with and without the app font
    private SpannableString styledMessage;
    private String message;

    ToastRunnable(ArticleListFragment fragment, SpannableString message, String rawMessage) {
        this.fragment = fragment;
        this.styledMessage = message;
        this.message = rawMessage;
    }

    @Override
    public final void run() {
        // The static field is null before the first toast, so cancelling happens only from the
        // second message on.
        if (ArticleListFragment.toast != null) {
            ArticleListFragment.toast.cancel();
        }
        if (AppSettings.useAppFont) {
            ArticleListFragment.toast = Toast.makeText(fragment.getActivity().getApplicationContext(), this.styledMessage, Toast.LENGTH_LONG);
            ArticleListFragment.toast.show();
        } else {
            ArticleListFragment.toast = Toast.makeText(fragment.getActivity().getApplicationContext(), this.message, Toast.LENGTH_LONG);
            ArticleListFragment.toast.show();
        }
    }
}
