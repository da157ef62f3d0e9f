/*
 * Arms or cancels the repeating alarm that delivers a broadcast to FreaderServiceReceiver, which
 * starts the sync notification service. The delay before the first trigger depends on the
 * broadcast action, and stored preferences can override both that delay and the repeat interval.
 * The alarm stays set only while a network is connected or connecting; otherwise it is cancelled.
 */
package com.dordalix.app.freader.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class FreaderServiceScheduler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// =============== Initialize Preferences =============== //
		String preferencesName = context.getPackageName() + "_preferences";
		// All three stored values are in seconds, and 0 means use the default.
		SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);
		// These stay 0 when no preferences object is returned, so the built-in defaults below
		// apply.
		long startedByAppWait = 0, startedByNetworkWait = 0, repeatInterval = 0;
		if (preferences != null) {
			startedByAppWait = preferences.getLong("startedByAppWait", 0);
			startedByNetworkWait = preferences.getLong("startedByNetworkWait", 0);
			repeatInterval = preferences.getLong("repeatInterval", 0);
			// Only the interval is converted, from seconds to the milliseconds AlarmManager
			// expects: 3600 becomes 3600000. The two waits stay in seconds because Calendar.add is
			// called with SECOND.
			repeatInterval = repeatInterval * 1000;
		}		

		// ============== Init AlarmManager & PendingIntents ================ //
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, FreaderServiceReceiver.class);
		// The same intent identity is used on every run, so cancel below also removes an alarm
		// armed by an earlier broadcast. FLAG_CANCEL_CURRENT replaces any existing PendingIntent
		// for it.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// ================= Set Alarm Time =================== //
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// The package's own action uses the longer default wait of 5400 s, which is 90 minutes;
		// every other action uses 900 s, which is 15 minutes.
		if (intent.getAction().equalsIgnoreCase("com.dordalix.app.freader.services")) {
			if (startedByAppWait > 0) {
				cal.add(java.util.Calendar.SECOND, (int) startedByAppWait);
			}
			else {
				cal.add(java.util.Calendar.SECOND, 5400);
			}
		}
		else {
			if (startedByNetworkWait > 0) {
				cal.add(java.util.Calendar.SECOND, (int) startedByNetworkWait);
			}
			else {
				cal.add(java.util.Calendar.SECOND, 900);
			}
		}

		// ============== Start Repeating Alarm ============== //		
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		// Without a connection the alarm is cancelled rather than rearmed, so no syncs run until
		// another broadcast arrives while connected.
		if (isConnected) {
			if (repeatInterval > 0) {
				// RTC does not wake a sleeping device, and the inexact repeating alarm lets the
				// system shift triggers to batch them with other alarms.
				am.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(), repeatInterval, pending);
			}
			else {
				// The default interval of 7200000 ms is two hours.
				am.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(), 7200000L, pending);
			}
		}
		else {
			am.cancel(pending);
		}
	}
}
