/*
 * AsyncTask that loads the default feeds in the background for a newly created CategoryController.
 * On the UI thread it then rebuilds the category grid, marks the data as loaded and handles the
 * launch intent. Its constructor reads from string resources the property key names that
 * VersionInfoFetcher later looks up in the downloaded version file, so it must be built while
 * CategoryController.activity is set.
 */
package com.dordalix.app.freader.helper;

import android.os.AsyncTask;

import com.dordalix.app.freader.R;

final class VersionCheckTask extends AsyncTask {
    final CategoryController         owner;
    String                             propertyVersionCode;
    String                             downloadLinkProperty;
    String                             startWaitProperty;
    String                             networkWaitProperty;
    String                             repeatIntervalProperty;
    String                             extractorUrlProperty;
    String                             testUrlProperty;
    String                             overrideUrlProperty;
    VersionCheckTask(CategoryController owner) {
        propertyVersionCode = CategoryController.activity.getString(R.string.freader_version_code_property);
        downloadLinkProperty = CategoryController.activity.getString(R.string.freader_download_link_property);
        startWaitProperty = CategoryController.activity.getString(R.string.freader_notify_service_started_by_app_wait_time);
        networkWaitProperty = CategoryController.activity.getString(R.string.freader_notify_service_started_by_network_wait_time);
        repeatIntervalProperty = CategoryController.activity.getString(R.string.freader_notify_service_repeat_interval_time);
        extractorUrlProperty = CategoryController.activity.getString(R.string.freader_feed_data_extractor_url);
        testUrlProperty = CategoryController.activity.getString(R.string.freader_feed_extractor_test_url);
        overrideUrlProperty = CategoryController.activity.getString(R.string.freader_override_default_url);
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        owner.feedManager.loadDefaultFeeds();
        return null;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final void onPostExecute(Object o) {
        owner.loadCategories();
        // Set before handleIntent runs, so later attachTo calls handle intents themselves.
        CategoryController.dataLoaded = true;

        // The version check runs on a plain thread only when update checks are on and the activity
        // was launched with the splash_screen extra; a launch without that extra skips it.
        if (AppSettings.checkUpdatesOnStartup && CategoryController.activity.getIntent().getBooleanExtra("splash_screen", false)) {
            VersionInfoFetcher vInfo = new VersionInfoFetcher(this);
            Thread t = new Thread(vInfo);
            t.start();
        }
        owner.handleIntent();
    }
}
