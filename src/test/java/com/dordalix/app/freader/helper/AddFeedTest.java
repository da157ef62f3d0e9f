/*
 * Drives the add-feed dialog two ways through Robolectric: a "feed:" link handed to the splash
 * screen, and the add button in the home screen's drawer. Each test then checks the toast text and
 * the freader_rss_feeds rows the save leaves behind. save() fills whichever dialog was shown last
 * and presses its positive button, and addFromMenu only opens the dialog before handing over to
 * save. The local server, the row counts and the waiting all come from HomeTestBase helpers
 * (served, url, count, idle, waitFor).
 */
package com.dordalix.app.freader.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Spinner;

import com.dordalix.app.freader.HomeTestBase;
import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderSplashScreen;
import com.dordalix.app.freader.activities.FreaderTopicMaterial;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The add-feed dialog (FeedManager.showAddFeedDialog) from a feed link and from the home menu, and its save rules (SaveFeedTask). */
public class AddFeedTest extends HomeTestBase {

    /**
     * Returns the text of the latest toast, so the caller can tell an accepted save ("Saving -
     * <name>") from a refused one. The name is typed as given, untrimmed, and the category is a
     * spinner index.
     */
    private String save(String link, String name, int category) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText url = (EditText) dialog.findViewById(R.id.add_topic_url_field);
        if (link == null) {
            // Every menu add uses this same URL. That is why, in blankAndDuplicateFeedsAreRefused,
            // the save after "News" is a duplicate even under the new name "Other".
            url.setText("http://127.0.0.1/feed.xml");
        } else {
            // With a link given, the field must already hold it: this asserts the prefill rather
            // than typing the URL.
            assertEquals(link, url.getText().toString());
        }
        ((EditText) dialog.findViewById(R.id.add_topic_name_field)).setText(name);
        ((Spinner) dialog.findViewById(R.id.add_topic_category_spinner)).setSelection(category);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save runs after the click, so queued work is let through before the toast is read.
        idle();
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private String addFromMenu(FreaderTopicMaterial home, String name, int category) {
        ((DrawerLayout) home.findViewById(R.id.freader_topic_material_navigation_layout)).openDrawer(Gravity.LEFT, false);
        home.findViewById(R.id.action_add_feed_button).performClick();
        return save(null, name, category);
    }

    @Test
    public void feedLinkIsPrefilledAndTheSavedFeedShowsInItsCategory() throws Exception {
        // commit() writes synchronously, so the value is in place before the splash screen starts
        // and cannot be left over from an earlier test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("last_opened_category", 0).commit();
        served.put("/tech.xml", rss(item("Tech item", "http://f.example/1", "01")));
        // The URL field is expected to show url("/tech.xml") without the "feed:" prefix (see the
        // save call below).
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("feed:" + url("/tech.xml")));
        FreaderSplashScreen splash = Robolectric.buildActivity(FreaderSplashScreen.class, link).setup().get();
        Intent[] next = new Intent[1];
        // The home screen is started asynchronously, so its intent is polled for. The one-element
        // array lets the lambda hand the intent out, because captured locals must be effectively
        // final.
        waitFor("the home screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Built from the splash screen's intent, so the link reaches the home screen that shows
        // the dialog.
        FreaderTopicMaterial home = Robolectric.buildActivity(FreaderTopicMaterial.class, next[0]).setup().get();
        idle();
        // Worked case: name " Tech " at spinner index 0 gives the toast "Saving - Tech" and a row
        // with feedName 'Tech', feedCategory 'none', feedPosition 1 and defaultFlag 0.
        assertEquals("Saving - Tech", save(url("/tech.xml"), " Tech ", 0));
        assertEquals(1, count("freader_rss_feeds", "feedName = 'Tech' AND feedCategory = 'none' AND defaultFlag = 0 AND feedPosition = 1"));
        assertTrue(home.isFinishing());
        // Saving finishes the home screen. Its successor is kept in the inherited controller
        // field, and the next line reads the articles through cards(0, 1).
        controller = Robolectric.buildActivity(FreaderTopicMaterial.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals("Tech item", cards(0, 1).getArticleAdapter().getItems().get(0).getTitle());
        // A second link, opened while the app runs, reaches the existing controller too.
        FreaderSplashScreen again = Robolectric.buildActivity(FreaderSplashScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("feed:" + url("/more.xml")))).setup().get();
        waitFor("the home screen", () -> (next[0] = shadowOf(again).getNextStartedActivity()) != null);
        Robolectric.buildActivity(FreaderTopicMaterial.class, next[0]).setup();
        idle();
        // /more.xml is never served; only the prefilled URL is checked and nothing is saved.
        assertEquals(url("/more.xml"), ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.add_topic_url_field)).getText().toString());
    }

    @Test
    public void blankAndDuplicateFeedsAreRefused() throws Exception {
        FreaderTopicMaterial home = open(0);
        // A blank name is refused and leaves no row with defaultFlag 0.
        assertEquals("Invalid/Unable to save :(", addFromMenu(home, "  ", 1));
        assertEquals(0, count("freader_rss_feeds", "defaultFlag = 0"));
        assertEquals("Saving - News", addFromMenu(home, "News", 1));
        // Same URL as "News", so this is refused and the count stays at 1.
        assertEquals("Duplicate Feed Name/URL", addFromMenu(home, "Other", 2));
        assertEquals(1, count("freader_rss_feeds", "defaultFlag = 0"));
    }
}
