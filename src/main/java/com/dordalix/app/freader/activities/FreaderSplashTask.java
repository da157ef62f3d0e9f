/*
 * Does the splash screen's background work. It loads the regular and bold fonts from assets into
 * the shared FontSpan cache, pauses, then starts FreaderTopicMaterial with notification extras and
 * the data URI from the launching intent. onPostExecute finishes the splash screen after done is
 * set, so it closes once the next activity is started.
 */
package com.dordalix.app.freader.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FontSpan;

final class FreaderSplashTask extends AsyncTask {
    /**
     * Written at the end of prepareAndLaunch whether or not the pause was interrupted, then read
     * in onPostExecute.
     */
    private boolean done = false;
    private FreaderSplashScreen splashScreen;

    FreaderSplashTask(FreaderSplashScreen screen) {
        super();
        splashScreen = screen;
    }

    private Void prepareAndLaunch() {
        try {
            FontSpan.typefaceCache.put(AppSettings.fontRegular, Typeface.createFromAsset(splashScreen.getAssets(),
                    String.format("fonts/%s", AppSettings.fontRegular)));
            FontSpan.typefaceCache.put(AppSettings.fontBold, Typeface.createFromAsset(splashScreen.getAssets(),
                    String.format("fonts/%s", AppSettings.fontBold)));
            // -1 marks a launch without a notification category: it gets the 500 ms pause instead
            // of 300 ms, and no category extra.
            int category = splashScreen.getIntent().getIntExtra("notification_category", -1);
            String feed = splashScreen.getIntent().getStringExtra("notification_feed");
            String article = splashScreen.getIntent().getStringExtra("notification_article");
            String feedTitle = splashScreen.getIntent().getStringExtra("notification_feed_title");
            // The monitor of this must be held for wait, which here only delays the launch.
            synchronized (this) {
                if (category == -1) {
                    wait(500L);
                } else {
                    wait(300L);
                }
            }
            Intent intent = new Intent(splashScreen, FreaderTopicMaterial.class);
            intent.putExtra("splash_screen", true);
            intent.putExtra("update", false);
            if (category != -1) {
                intent.putExtra("notification_category", category);
            }
            // Empty or null strings are left off the next intent rather than passed as blanks.
            if ((feed != null) && (!feed.equalsIgnoreCase(""))) {
                intent.putExtra("notification_feed", feed);
            }
            if ((article != null) && (!article.equalsIgnoreCase(""))) {
                intent.putExtra("notification_article", article);
            }
            if ((feedTitle != null) && (!feedTitle.equalsIgnoreCase(""))) {
                intent.putExtra("notification_feed_title", feedTitle);
            }
            // The data URI of the launching intent is forwarded unchanged when present.
            if (splashScreen.getIntent().getData() != null) {
                intent.setData(splashScreen.getIntent().getData());
            }
            splashScreen.startActivity(intent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        done = true;
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.prepareAndLaunch();
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (this.done) {
            this.splashScreen.finish();
        }
        return;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        return;
    }
}
