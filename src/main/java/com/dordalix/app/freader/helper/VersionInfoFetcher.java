/*
 * Background job that downloads a properties file named by a string resource, compares its version
 * code with the installed one and stores any service timing and feed-extractor settings it holds.
 * The property key names come from the VersionCheckTask that started it, and the download link is
 * left on the task's controller for the update snackbar. When all three wait times are positive,
 * it saves them, sends a broadcast and starts FullTextFeedFetcher. Any exception is only printed,
 * and the version comparison still runs with whatever was parsed.
 */
package com.dordalix.app.freader.helper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.dordalix.app.freader.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;


final class VersionInfoFetcher implements Runnable {
    final VersionCheckTask task;

    VersionInfoFetcher(VersionCheckTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        HttpURLConnection connection;
        InputStream ios;
        InputStreamReader isrr;
        PackageInfo pInfo = null;
        try {
            pInfo = CategoryController.activity.getPackageManager().getPackageInfo(CategoryController.activity.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays 0 if the package lookup fails, which later suppresses the update notice.
        int thisVersionCode = 0;
        if (pInfo != null) {
            thisVersionCode = pInfo.versionCode;
        }

        int onlineVersionCode = 0;
        try {
            connection = (HttpURLConnection) new URL(CategoryController.activity.getString(R.string.version_info_file_url)).openConnection();
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
            ios = connection.getInputStream();
            isrr = new InputStreamReader(ios);
            Properties prop = new Properties();
            prop.load(isrr);
            isrr.close();
            connection.disconnect();
            // A missing version key makes parseInt throw and skips everything below, leaving
            // onlineVersionCode at 0 so no update notice appears.
            onlineVersionCode = Integer.parseInt(prop.getProperty(task.propertyVersionCode));
            // Stored before the wait times are parsed, so the link is kept even if parsing them
            // fails.
            task.owner.downloadLink = prop.getProperty(task.downloadLinkProperty);
            long startedByAppWait, startedByNetworkWait, repeatInterval;
            startedByAppWait = Long.parseLong(prop.getProperty(task.startWaitProperty));
            startedByNetworkWait = Long.parseLong(prop.getProperty(task.networkWaitProperty));
            repeatInterval = Long.parseLong(prop.getProperty(task.repeatIntervalProperty));
            String extractor = prop.getProperty(task.extractorUrlProperty);
            String extractorTestUrl = prop.getProperty(task.testUrlProperty);
            String overrideDefaultUrl = prop.getProperty(task.overrideUrlProperty);
            // Settings are saved only when all three wait values are positive. For example, a
            // repeat interval of 0 leaves the stored timings, the extractor values and the
            // full-text check untouched.
            if ((startedByAppWait > 0) && (startedByNetworkWait > 0) && (repeatInterval > 0)) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CategoryController.activity);
                SharedPreferences.Editor prefsEditor = preferences.edit();
                prefsEditor.putLong("startedByAppWait", startedByAppWait);
                prefsEditor.putLong("startedByNetworkWait", startedByNetworkWait);
                prefsEditor.putLong("repeatInterval", repeatInterval);
                // A missing or empty extractor value keeps the one saved earlier.
                if (extractor != null && !extractor.equalsIgnoreCase("")) {
                    prefsEditor.putString("saved_feed_data_extractor", extractor);
                    AppSettings.feedDataExtractor = extractor;
                }
                if (extractorTestUrl != null && !extractorTestUrl.equalsIgnoreCase("")) {
                    prefsEditor.putString("saved_feed_extractor_test_url", extractorTestUrl);
                    AppSettings.feedExtractorTestUrl = extractorTestUrl;
                }
                // commit() writes synchronously on this worker thread, so the values are stored
                // before the broadcast below is sent.
                prefsEditor.commit();
                Intent resetTimerIntent = new Intent();
                resetTimerIntent.setAction("com.dordalix.app.freader.services");
                CategoryController.activity.sendBroadcast(resetTimerIntent);
                // A server value of true, compared ignoring case and surrounding spaces, switches
                // the extractor on without waiting for the full-text check.
                if (!AppSettings.useFeedDataExtractor && overrideDefaultUrl != null && overrideDefaultUrl.trim().equalsIgnoreCase("true")) {
                    AppSettings.useFeedDataExtractor = true;
                }
                FullTextFeedFetcher fullTextDownloader = new FullTextFeedFetcher(this);
                Thread fText = new Thread(fullTextDownloader);
                fText.start();
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The notice appears only when both codes are known and the server's is higher, for
        // example installed 12 and online 13; runOnUiThread moves the snackbar onto the UI thread.
        if ((thisVersionCode != 0) && (onlineVersionCode != 0) && (thisVersionCode < onlineVersionCode)) {
            CategoryController.activity.runOnUiThread(new UpdateSnackbarRunnable(this));
        }
    }
}
