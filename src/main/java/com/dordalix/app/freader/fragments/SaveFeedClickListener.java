/*
 * Save-button handler of the edit dialog. It keeps the dialog's name field, URL field and category
 * spinner together with the feed's values from when the dialog opened. On click it posts a
 * SaveFeedRunnable to the UI thread, which reads these package-visible fields and calls saveFeed.
 */
package com.dordalix.app.freader.fragments;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

final class SaveFeedClickListener implements DialogInterface.OnClickListener
{
    final FeedManagerFragment fragment;
    final EditText nameField, urlField;
    final Spinner categorySpinner;
    final String originalName, originalUrl;
    /**
     * Spinner index preselected when the dialog opened; saveFeed compares it with the current
     * selection to detect a category change.
     */
    final int originalCategory;

    SaveFeedClickListener(final FeedManagerFragment fragment, final EditText nameField,
                          final EditText urlField, final Spinner categorySpinner,
                          final String originalName, final String originalUrl,
                          final int originalCategory)
    {
        this.fragment = fragment;
        this.nameField = nameField;
        this.urlField = urlField;
        this.categorySpinner = categorySpinner;
        this.originalName = originalName;
        this.originalUrl = originalUrl;
        this.originalCategory = originalCategory;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        this.fragment.getActivity().runOnUiThread(new SaveFeedRunnable(this));
    }
}
