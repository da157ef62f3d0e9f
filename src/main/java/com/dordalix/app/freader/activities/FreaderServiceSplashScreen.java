/*
 * Shows the splash layout when the app is opened from a notification service, and starts
 * FreaderServiceSplashTask. onNewIntent forwards the notification's category, feed and article to
 * FreaderTopicMaterial, marked with splash_screen true. Before creation, the static fullscreen
 * flag is cleared.
 */
package com.dordalix.app.freader.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.AppSettings;

public class FreaderServiceSplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppSettings.applyFullScreen = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_layout);

        new FreaderServiceSplashTask(this).execute();


	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// Extras come from the new intent. A category of -1 counts as absent.
		int category = intent.getIntExtra("notification_category", -1);
		String feedUrl = intent.getStringExtra("notification_feed");
		String articleUrl = intent.getStringExtra("notification_article");
		// Only extras actually present are copied: a category other than -1, and feed and article
		// URLs that are neither null nor empty.
		Intent topicIntent = new Intent(this, FreaderTopicMaterial.class);
		
		topicIntent.putExtra("splash_screen", true);
		
		if (category != -1)
			topicIntent.putExtra("notification_category", category);
		
		if (category != -1) {
	    	topicIntent.putExtra("notification_category", category);
	    }
	    
	    if (feedUrl != null && !feedUrl.equalsIgnoreCase(""))
	    	topicIntent.putExtra("notification_feed", feedUrl);
	    
	    if (articleUrl != null && !articleUrl.equalsIgnoreCase(""))
	    	topicIntent.putExtra("notification_article", articleUrl);
		
		startActivity(topicIntent);
		
	}
}
