/*
 * Flips a category's notification bell. The Boolean tag gives the current state, the content
 * description gives the key, and the adapter's notifications map gets 1 or 0 for that key. The
 * whole map is then serialized and saved to shared preferences. AppSettings.categoryNotifications
 * is refreshed from there, so adapters built later read the new state.
 */
package com.dordalix.app.freader.adapter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.R;

import java.io.IOException;
import java.io.StringWriter;

final class NotifyToggleListener implements View.OnClickListener {
		
		NotifyToggleListener(FeedManagerAdapter adapter){
			this.adapter=adapter;
		}
		
		@Override
		public final void onClick(final View v) {
			
			// Locks the shared map so the update and the store that follows see one consistent
			// state.
			synchronized (adapter.notifications) {
				
				
			if (v.getTag().equals(true)){
				
				v.setTag(false);
			
		
				((ImageButton)v).setImageResource(R.drawable.ic_notifications_off_white);
				adapter.notifications.put(v.getContentDescription().toString().trim(), "0");
				
			}
			else {
				
				v.setTag(true);
				
				
				((ImageButton)v).setImageResource(R.drawable.ic_notifications_active_white);
				adapter.notifications.put(v.getContentDescription().toString().trim(), "1");
			}
			
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(adapter.activity);
			
			StringWriter strWriter = new StringWriter();
			
			String notificationCategories = null;
			
			if (adapter.notifications != null && adapter.notifications.size() != 0) {
			
				try {
					
					// If storing fails, the string stays null and nothing is saved, while the
					// button and the in-memory map keep the new state.
					adapter.notifications.store(strWriter, "MODIFIED_CATEGORY_NOTIFICATION_LIST");
					
					notificationCategories = strWriter.toString();
					
				} catch (IOException e) {
	
					e.printStackTrace();
	
				}
			
			}
			
			
	        
			if (notificationCategories!=null){	
	                            
	            mPrefs.edit().putString("category_notifications", notificationCategories).apply();
				
				AppSettings.categoryNotifications = mPrefs.getString("category_notifications", 
						"0=0\n1=1\n2=0\n3=0\n4=0\n5=0\n6=0\n7=0\n8=0\n9=0\n10=0\n11=0\n");
				
			}		
		
		}
		
			
		}
		
		private FeedManagerAdapter adapter;

}
