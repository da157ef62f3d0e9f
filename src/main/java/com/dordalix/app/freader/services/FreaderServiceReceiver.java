/*
 * Starts FreaderSyncNotifyService whenever a broadcast reaches it, such as the repeating alarm
 * armed by FreaderServiceScheduler, and does no other work itself.
 */
package com.dordalix.app.freader.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FreaderServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		//============== Start Sync Notification Service =============//
		context.startService(new Intent(context, FreaderSyncNotifyService.class));
	}	
}
