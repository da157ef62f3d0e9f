/*
 * Dialog button handler that cancels its dialog, so any cancel listener runs before the dialog
 * closes.
 */
package com.dordalix.app.freader.fragments;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener 
{
    CancelDialogListener(final FeedManagerFragment fragment)
    {}

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) 
    {
        dialog.cancel();
    }
}
