/*
 * Shows the progress bar before the work and hides it afterwards, both on the UI thread.
 * loadCategories runs only after loadDefaultFeeds returns, so the grid reads the feeds it wrote.
 * Like any AsyncTask, an instance can run only once.
 */
package com.dordalix.app.freader.activities;

import android.os.AsyncTask;
import android.view.View;

/**
 * FreaderMain's start-up load: writes the default feeds into the database off the UI thread, then
 * fills the category grid on it.
 */
final class StartupLoadTask extends AsyncTask<Void, Void, Void> {
    private final FreaderMain main;

    StartupLoadTask(FreaderMain main) {
        this.main = main;
    }

    @Override
    protected void onPreExecute() {
        main.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        main.feedAddHelper.loadDefaultFeeds();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        main.progressBar.setVisibility(View.GONE);
        main.loadCategories();
    }
}
