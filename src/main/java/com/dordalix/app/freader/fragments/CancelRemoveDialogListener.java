/*
 * No-button handler of the remove-feed prompt; it cancels the dialog, which also fires any
 * registered cancel listener.
 */
package com.dordalix.app.freader.fragments;

import android.content.DialogInterface;

final class CancelRemoveDialogListener implements DialogInterface.OnClickListener 
{
    CancelRemoveDialogListener(final FeedManagerFragment fragment)
    {}
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) 
    {
        dialog.cancel();
    }
}
