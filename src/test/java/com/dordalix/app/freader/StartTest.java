package com.dordalix.app.freader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.dordalix.app.freader.activities.FreaderSplashScreen;
import com.dordalix.app.freader.activities.FreaderTopicMaterial;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Launcher, splash, then the home screen on the last opened category, with the default feeds stored. */
public class StartTest extends HomeTestBase {

    @Test
    public void splashOpensLastCategoryAndStoresDefaultFeeds() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("last_opened_category", 0).commit();
        served.put("/mine", rss(item("Mine", "http://f.example/1", "01")));
        addFeed("My own", "/mine");
        FreaderSplashScreen splash = Robolectric.buildActivity(FreaderSplashScreen.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor("the home screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(FreaderTopicMaterial.class.getName(), next[0].getComponent().getClassName());

        controller = Robolectric.buildActivity(FreaderTopicMaterial.class, next[0]).setup();
        assertEquals(0, controller.get().getCategory());
        assertEquals("Mine", cards(0, 1).getArticleAdapter().getItems().get(0).getTitle());
        int defaults = 0;
        for (String json : controller.get().getResources().getStringArray(R.array.topic_list_array)) {
            defaults += json.split("\"url\"").length - 1;
        }
        assertEquals(defaults, count("freader_rss_feeds", "defaultFlag=1"));
    }
}
