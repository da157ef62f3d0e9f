/*
 * Replaces the catalog screen's single shared toast with a new long one. It uses the font-styled
 * SpannableString or the plain text depending on the app-font setting. It reads getActivity()
 * directly, so it must run on the UI thread while the fragment is still attached.
 */
package com.dordalix.app.freader.fragments;

import android.text.SpannableString;
import android.widget.Toast;

import com.dordalix.app.freader.helper.AppSettings;

/**
 * Shows a long toast: the styled message when the app font is on, the plain text otherwise.
 */
final class CatalogToastRunnable implements Runnable{

    private FeedCatalogFragment fragment;
    private SpannableString message;
    private String text;

    CatalogToastRunnable(FeedCatalogFragment fragment, SpannableString message, String text){
        this.fragment = fragment;
        this.message = message;
        this.text = text;
    }

    @Override
    public final void run() {
        // The static field keeps only one toast, so cancelling the previous one stops toasts from
        // queueing behind each other.
        if (FeedCatalogFragment.toast != null) {
            FeedCatalogFragment.toast.cancel();
        }
        // The setting is read when the toast is shown, not when the message was built, so a change
        // in between takes effect.
        if (AppSettings.useAppFont) {
            // The application context keeps the toast from holding on to the activity.
            FeedCatalogFragment.toast = Toast.makeText(fragment.getActivity().getApplicationContext(), message, Toast.LENGTH_LONG);
            FeedCatalogFragment.toast.show();
        } else {
            FeedCatalogFragment.toast = Toast.makeText(fragment.getActivity().getApplicationContext(), text, Toast.LENGTH_LONG);
            FeedCatalogFragment.toast.show();
        }
    }
}
