/*
 * Starts the app from the splash screen against a version.properties body served by the test. It
 * then checks what follows: an update snackbar whose action opens the download link, timings and
 * the extractor URL stored in the default preferences, and a broadcast on the
 * "com.dordalix.app.freader.services" action. Before each test the JVM's HTTP proxy properties are
 * pointed at the test server's port, and afterwards they are restored, so later tests in the same
 * JVM see the old routing. The three tests vary only the version code and the repeat interval
 * passed to startWithVersionFile.
 */
package com.dordalix.app.freader.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dordalix.app.freader.HomeTestBase;
import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderSplashScreen;
import com.dordalix.app.freader.activities.FreaderTopicMaterial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The version check of a start from the splash screen, against a version file served by the test.
 * R.string.version_info_file_url names 127.0.0.1:8000; the JVM's HTTP proxy setting routes it, and
 * the full-text probe, to the test's server.
 */
public class VersionCheckTest extends HomeTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static final String[] ROUTE = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
    /**
     * Holds each property's previous value; System.setProperty returns it, or null when the
     * property was unset.
     */
    private final String[] before = new String[ROUTE.length];

    @Before
    public void routeHttpToServer() {
        String[] route = {"127.0.0.1", String.valueOf(server.getAddress().getPort()), ""};
        for (int i = 0; i < ROUTE.length; i++) {
            before[i] = System.setProperty(ROUTE[i], route[i]);
        }
    }

    @After
    public void restoreRoute() {
        for (int i = 0; i < ROUTE.length; i++) {
            // System.setProperty throws on a null value, so a property that was unset is cleared
            // instead.
            if (before[i] == null) {
                System.clearProperty(ROUTE[i]);
            } else {
                System.setProperty(ROUTE[i], before[i]);
            }
        }
    }

    /**
     * The tests treat code 2 as newer than the installed app and code 1 as the same. The other
     * three timings are always positive, so repeatInterval alone decides whether the timings are
     * stored.
     */
    private FreaderTopicMaterial startWithVersionFile(int code, int repeatInterval) throws Exception {
        served.put("/version.properties", "freader_version_code=" + code + "\nfreader_download_link=http://127.0.0.1:8000/freader.apk\n"
                + "freader_notify_service_started_by_app_wait_time=5400\nfreader_notify_service_started_by_network_wait_time=900\n"
                + "freader_notify_service_repeat_interval_time=" + repeatInterval + "\n"
                + "freader_feed_data_extractor_url=http://127.0.0.1:8001/makefulltextfeed.php?url=\n"
                + "freader_feed_extractor_test_url=http://127.0.0.1:8000/feed.xml\nfreader_override_default_url=true\n");
        prefs.edit().putInt("last_opened_category", 0).commit();
        // Built without an intent, so no feed link is involved; home is started asynchronously,
        // hence the wait.
        FreaderSplashScreen splash = Robolectric.buildActivity(FreaderSplashScreen.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor("the home screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(FreaderTopicMaterial.class, next[0]).setup().get();
    }

    private boolean servicesBroadcastSent() {
        // True if any broadcast sent during the test had the services action, not just the latest
        // one.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.dordalix.app.freader.services".equals(i.getAction()));
    }

    @Test
    public void newerVersionStoresSettingsAndOffersTheDownload() throws Exception {
        FreaderTopicMaterial home = startWithVersionFile(2, 7200);
        // The version file is fetched in the background, so the snackbar appears only later.
        waitFor("the update snackbar", () -> home.findViewById(R.id.snackbar_action) != null);
        assertEquals(app.getString(R.string.update_notification_string),
                ((TextView) home.findViewById(R.id.snackbar_text)).getText().toString());
        // Stored as a long: 7200 from the file comes back from getLong as 7200. The extractor URL
        // is stored verbatim.
        assertEquals(7200, prefs.getLong("repeatInterval", 0));
        assertEquals("http://127.0.0.1:8001/makefulltextfeed.php?url=", prefs.getString("saved_feed_data_extractor", null));
        assertTrue(servicesBroadcastSent());
        home.findViewById(R.id.snackbar_action).performClick();
        Intent view;
        // getNextStartedActivity removes each intent it returns. The loop therefore skips non-VIEW
        // starts until the download intent appears, or stops on null once none are left.
        do {
            view = shadowOf(app).getNextStartedActivity();
        } while (view != null && !Intent.ACTION_VIEW.equals(view.getAction()));
        assertNotNull("the link was not opened", view);
        assertEquals("http://127.0.0.1:8000/freader.apk", view.getDataString());
    }

    @Test
    public void sameVersionShowsNoSnackbar() throws Exception {
        FreaderTopicMaterial home = startWithVersionFile(1, 7200);
        // repeatInterval is written when the version file is handled. The pause and idle give any
        // snackbar that was posted afterwards time to appear before its absence is asserted.
        waitFor("the version file", () -> prefs.contains("repeatInterval"));
        Thread.sleep(500);
        idle();
        assertNull(home.findViewById(R.id.snackbar_text));
    }

    @Test
    public void timingsAreStoredOnlyWhenAllArePositive() throws Exception {
        // Interval 0 with the other timings positive: the snackbar still shows, so the update
        // offer does not depend on the timings. Waiting for it also ensures the file was handled
        // before the absences are asserted.
        FreaderTopicMaterial home = startWithVersionFile(2, 0);
        waitFor("the update snackbar", () -> home.findViewById(R.id.snackbar_action) != null);
        assertFalse(prefs.contains("startedByAppWait"));
        assertFalse(prefs.contains("repeatInterval"));
        assertFalse(servicesBroadcastSent());
    }
}
