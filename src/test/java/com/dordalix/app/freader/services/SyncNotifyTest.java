/*
 * Exercises background sync with Robolectric shadows. The services broadcast arms a repeating
 * alarm aimed at FreaderServiceReceiver, losing the network clears that alarm, and passes of
 * FreaderSyncNotifyService fetch a locally served feed, store and trim its articles and post a
 * notification whose tap leads to the article. serveFeeds answers every /feed… path with the same
 * two-item RSS body and counts requests per path; runPasses relies on those counts to know a pass
 * has fetched. Feeds are inserted straight into freader_rss_feeds, and category_notifications
 * leaves only categories 0 and 3 with notifications on.
 */
package com.dordalix.app.freader.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dordalix.app.freader.HomeTestBase;
import com.dordalix.app.freader.activities.FreaderServiceSplashScreen;
import com.dordalix.app.freader.activities.FreaderTopic;
import com.dordalix.app.freader.activities.FreaderTopicMaterial;
import com.dordalix.app.freader.activities.FreaderWebBrowser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background sync: the services broadcast arms the alarm, the alarm's pass stores a locally served
 * feed's new articles and notifies, and the notification opens the feed's category and the article.
 */
public class SyncNotifyTest extends HomeTestBase {
    /**
     * The server handler runs on the HttpServer's threads while the test thread reads the counts,
     * hence the concurrent map and atomic counters.
     */
    private final Map<String, AtomicInteger> fetches = new ConcurrentHashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void serveFeeds() {
        // HttpServer contexts match by path prefix, so /feed3, /feed0 and any other /feed… path
        // land here. For /feed3 the body holds "Older /feed3" (url /feed3/1, "2") and "Newest
        // /feed3" (url /feed3/2, "3").
        server.createContext("/feed", exchange -> {
            String path = exchange.getRequestURI().getPath();
            fetches.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            byte[] body = rss(item("Older " + path, url(path + "/1"), "2"), item("Newest " + path, url(path + "/2"), "3"))
                    .getBytes(StandardCharsets.UTF_8);
            // Sends the exact body length as the content length, then writes the body and closes
            // the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Only the bells of categories 0 and 3 are on.
        setPref("category_notifications", "0=1\n1=0\n2=0\n3=1\n4=0\n5=0\n6=0\n7=0\n8=0\n9=0\n10=0\n11=0\n");
    }

    /**
     * Bypasses the dialog. The feed's URL is url("/" + name), so a name must start with "feed" to
     * be served. The category is stored by its name from FreaderTopic.categoryNames, not by its
     * index.
     */
    private void addFeed(String name, int category) {
        ContentValues values = new ContentValues();
        values.put("feedName", name);
        values.put("feedUrl", url("/" + name));
        values.put("feedCategory", FreaderTopic.categoryNames[category]);
        values.put("feedPosition", 1);
        values.put("defaultFlag", 0);
        values.put("hiddenFlag", 0);
        db().insert("freader_rss_feeds", null, values);
    }

    private int fetches(String feed) {
        AtomicInteger count = fetches.get("/" + feed);
        // A feed that was never requested has no entry and counts as 0 fetches.
        return count == null ? 0 : count.get();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Idles so the receiver handles the broadcast, then returns the next scheduled alarm, or null
     * if none was armed.
     */
    private ShadowAlarmManager.ScheduledAlarm armByBroadcast() {
        app.sendBroadcast(new Intent("com.dordalix.app.freader.services"));
        idle();
        return alarms().peekNextScheduledAlarm();
    }

    /** Starts passes of the service, as each alarm does, until the feed was fetched that often. */
    private void runPasses(String feed, int times) throws InterruptedException {
        // One service instance is created and reused for every pass. The loop gives up after 100
        // tries of about 100 ms each, roughly 10 seconds, and the assert then reports the failure.
        ServiceController<FreaderSyncNotifyService> service = Robolectric.buildService(FreaderSyncNotifyService.class).create();
        for (int pass = 0; pass < 100 && fetches(feed) < times; pass++) {
            service.startCommand(0, pass);
            Thread.sleep(100);
        }
        assertTrue("the feed was not fetched", fetches(feed) >= times);
        // The pass fetches while it holds the service's monitor: taking it waits for that pass to end.
        synchronized (service.get()) {
            // Work the pass posted, such as the notification, is run only after the pass has
            // ended.
            idle();
        }
    }

    @Test
    public void servicesBroadcastArmsRepeatingAlarmAtStoredTimes() {
        // The stored times are seconds: 60 and 600 become a first trigger about 60000 ms from now
        // (within 5 s) and a 600000 ms interval.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("startedByAppWait", 60).putLong("repeatInterval", 600).commit();
        long now = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = armByBroadcast();
        assertNotNull("no alarm armed", alarm);
        assertEquals(600000L, alarm.getIntervalMs());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000L) < 5000L);
        assertEquals(FreaderServiceReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmCancelledWithoutNetwork() {
        assertNotNull(armByBroadcast());
        // With no active network, the connectivity broadcast must leave no alarm scheduled.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmPassStoresNewArticlesAndNotifies() throws Exception {
        addFeed("feed3", 3);
        // Robolectric only records the service start; it does not run the service, so runPasses
        // performs the pass itself.
        alarms().fireAlarm(armByBroadcast());
        idle();
        assertEquals(FreaderSyncNotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        runPasses("feed3", 1);
        // Both served items are stored under the feed's URL.
        assertEquals(2, count("freader_articles", "feedUrl = ?", url("/feed3")));
        // The feed's own date text is stored, so the newest item leads and is the one notified.
        assertEquals(1, count("freader_articles", "articleUrl = ? AND articlePubTime = ?", url("/feed3/2"), "Mon, 3 Jun 2024 10:00:00 +0000"));
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        // Title is the feed's name; text is the newest item's title; sound is among the defaults.
        assertEquals("feed3", shadowOf(notification).getContentTitle().toString());
        assertEquals("Newest /feed3", shadowOf(notification).getContentText().toString());
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
    }

    @Test
    public void notificationOpensCategoryFeedAndArticle() throws Exception {
        // Category 0 has its bell on, so this feed can be chosen and notified.
        addFeed("feed0", 0);
        runPasses("feed0", 1);
        // The tap's intent is the one saved in the notification's PendingIntent.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(FreaderServiceSplashScreen.class, tap).setup();
        Intent[] topic = new Intent[1];
        waitFor("the topic screen", () -> (topic[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(FreaderTopicMaterial.class.getName(), topic[0].getComponent().getClassName());
        // The service splash screen forwards the category index and the feed URL as extras to
        // FreaderTopicMaterial.
        assertEquals(0, topic[0].getIntExtra("notification_category", -1));
        assertEquals(url("/feed0"), topic[0].getStringExtra("notification_feed"));
        Robolectric.buildActivity(FreaderTopicMaterial.class, topic[0]).setup();
        Intent[] browser = new Intent[1];
        // Other activities may be started first, so started intents are skipped until one aims at
        // FreaderWebBrowser.
        waitFor("the browser", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && FreaderWebBrowser.class.getName().equals(next.getComponent().getClassName())) browser[0] = next;
            return browser[0] != null;
        });
        // The browser opens the notified, newest article: /feed0/2.
        assertEquals(url("/feed0/2"), browser[0].getStringExtra("url"));
    }

    @Test
    public void nothingNewPostsNoNotification() throws Exception {
        addFeed("feed3", 3);
        runPasses("feed3", 1);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        runPasses("feed3", 2);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void categoryWithBellOffIsNeverChosen() throws Exception {
        addFeed("feed2", 2);
        addFeed("feed3", 3);
        // Four passes fetch feed3 while feed2, in category 2 whose bell is off, is never
        // requested.
        runPasses("feed3", 4);
        assertEquals(0, fetches("feed2"));
    }

    @Test
    public void feedTrimmedToFifty() throws Exception {
        addFeed("feed3", 3);
        ContentValues values = new ContentValues();
        // Sixty older articles with timestamps 0 to 59 and one shared pub time. The pass adds the
        // two served items, and the feed is expected to end at 50 articles.
        for (int i = 0; i < 60; i++) {
            values.put("feedUrl", url("/feed3"));
            values.put("articleUrl", url("/old/" + i));
            values.put("articleTitle", "Old " + i);
            values.put("articlePubTime", "Sat, 01 Jun 2024 09:00:00 +0000");
            values.put("articleRead", 0);
            values.put("articleTimeStamp", i);
            db().insert("freader_articles", null, values);
        }
        runPasses("feed3", 1);
        assertEquals(50, count("freader_articles", "feedUrl = ?", url("/feed3")));
        // Trimming does not stop the notification for the new items.
        assertFalse(notifications().isEmpty());
    }
}
