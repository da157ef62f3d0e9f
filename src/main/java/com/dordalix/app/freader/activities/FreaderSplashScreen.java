/*
 * Shows the splash layout and starts FreaderSplashTask with this activity; when the activity
 * receives a new intent, it forwards any notification category, feed URL and article URL extras to
 * FreaderTopicMaterial.
 */
package com.dordalix.app.freader.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.AppSettings;

public class FreaderSplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so nothing created from here sees a stale full-screen
        // flag.
        AppSettings.applyFullScreen = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        new FreaderSplashTask(this).execute();

    }

    @Override
    public void onNewIntent(Intent intent) {
        // A category of -1 marks the extra as absent, so it is forwarded only when present; the
        // URLs are forwarded only when non-null and non-empty.
        int category = intent.getIntExtra("notification_category", -1);
        String feedUrl = intent.getStringExtra("notification_feed");
        String articleUrl = intent.getStringExtra("notification_article");

        Intent topicIntent = new Intent(FreaderSplashScreen.this, FreaderTopicMaterial.class);

        // Tells FreaderTopicMaterial that the launch came through the splash screen.
        topicIntent.putExtra("splash_screen", true);

        if (category != -1)
            topicIntent.putExtra("notification_category", category);

        if (category != -1)
            topicIntent.putExtra("notification_category", category);

        if (feedUrl != null && !feedUrl.equalsIgnoreCase(""))
            topicIntent.putExtra("notification_feed", feedUrl);

        if (articleUrl != null && !articleUrl.equalsIgnoreCase(""))
            topicIntent.putExtra("notification_article", articleUrl);
        startActivity(topicIntent);
    }
}
