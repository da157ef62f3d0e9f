/*
 * Negative-button handler of the add-feed dialog; dismissing the dialog is all it does.
 */
package com.dordalix.app.freader.helper;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	CancelClickListener(FeedManager feedManager) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Exit dialog
		dialog.dismiss();
	}

}
