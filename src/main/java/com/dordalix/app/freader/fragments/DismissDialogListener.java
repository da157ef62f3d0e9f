/*
 * Dialog button handler that dismisses its dialog without cancelling it, so no cancel listener
 * runs; the edit dialog uses it.
 */
package com.dordalix.app.freader.fragments;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
    DismissDialogListener(final FeedManagerFragment fragment)
    {

    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        dialog.dismiss();
    }
}
