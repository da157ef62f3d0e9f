/*
 * Exercises the feed manager opened from the home drawer: editing a feed through its dialog,
 * removing a user feed or hiding a default one, the per-category notification bell, and backup
 * followed by restore. setUp seeds three user feeds and a notification setting before the manager
 * opens, so both are part of its first load. row builds a fresh technology row, and clickYes
 * confirms the latest dialog. The dialog's work is posted to the main looper, so assertions about
 * the database must come after clickYes has drained it.
 */
package com.dordalix.app.freader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.dordalix.app.freader.HomeTestBase;
import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderFeedManager;
import com.dordalix.app.freader.activities.FreaderTopicMaterial;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FeedManagerEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.StringReader;
import java.util.Properties;

/** The feed manager (FreaderFeedManager, FeedManagerFragment) from the home menu, and its backup and restore. */
public class FeedManagerTest extends HomeTestBase {

    /**
     * Each test gets a fresh folder as the backup location, so a backup file never carries over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SQLiteDatabase db;
    private FreaderFeedManager activity;
    private FeedManagerFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The start stores the default feeds and loads the settings.
        FreaderTopicMaterial home = open(0);
        // Properties text with one key per category 0..11. Only category 1 is on, so the bell test
        // can tell a newly switched key from one that was already set.
        AppSettings.categoryNotifications = "0=0\n1=1\n2=0\n3=0\n4=0\n5=0\n6=0\n7=0\n8=0\n9=0\n10=0\n11=0\n";
        AppSettings.pushNotificationsEnabled = true;
        db = db();
        for (int i = 1; i <= 3; i++) {
            ContentValues v = new ContentValues();
            v.put("feedName", "Mine " + i);
            v.put("feedUrl", "http://127.0.0.1/mine" + i);
            v.put("feedCategory", "technology");
            // Positions 101..103 lie outside 1..n. The renumbering check after a removal can pass
            // only if the remaining feeds are rewritten.
            v.put("feedPosition", 100 + i);
            v.put("defaultFlag", 0);
            v.put("hiddenFlag", 0);
            db.insert("freader_rss_feeds", null, v);
        }
        ((DrawerLayout) home.findViewById(R.id.freader_topic_material_navigation_layout)).openDrawer(Gravity.LEFT, false);
        home.findViewById(R.id.action_show_feed_manager_button).performClick();
        activity = Robolectric.buildActivity(FreaderFeedManager.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        fragment = (FeedManagerFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // The manager fills its list asynchronously, so nothing below may touch feedAdapter before
        // it exists.
        waitFor("the feed list", () -> fragment.feedAdapter != null);
    }

    /**
     * Returns the number of rows the query yields and closes the cursor before returning.
     */
    private int count(String sql) {
        Cursor c = db.rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The row of the named feed in the technology group (group 2: categories 1..10 are groups 0..9). */
    private View row(String name) {
        for (int i = 0; i < fragment.feedAdapter.getChildrenCount(2); i++) {
            if (((FeedManagerEntry) fragment.feedAdapter.getChild(2, i)).getName().equals(name)) {
                return fragment.feedAdapter.getChildView(2, i, false, null, fragment.feedListView);
            }
        }
        // A missing feed fails the test with its name, not with a null view later on.
        throw new AssertionError(name);
    }

    private void clickYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler posts its work, so the main looper is idled before any
        // caller reads the database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedFeedIsEditedAndOpeningAGroupClosesTheOthers() throws Exception {
        ExpandableListView list = fragment.feedListView;
        // The manager opens with group 0 expanded. Expanding the technology group must collapse
        // it.
        assertTrue(list.isGroupExpanded(0));
        list.expandGroup(2);
        assertFalse(list.isGroupExpanded(0));

        int child = 0;
        while (!((FeedManagerEntry) fragment.feedAdapter.getChild(2, child)).getName().equals("Mine 2")) child++;
        // performItemClick expects a flat list position, which is derived from the packed group
        // and child pair.
        long packed = ExpandableListView.getPackedPositionForChild(2, child);
        list.performItemClick(row("Mine 2"), list.getFlatListPosition(packed), child);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("http://127.0.0.1/mine2", ((EditText) dialog.findViewById(R.id.add_topic_url_field)).getText().toString());
        ((EditText) dialog.findViewById(R.id.add_topic_name_field)).setText("Renamed");
        ((Spinner) dialog.findViewById(R.id.add_topic_category_spinner)).setSelection(4);
        clickYes();
        assertEquals(1, count("SELECT * FROM freader_rss_feeds WHERE feedUrl = 'http://127.0.0.1/mine2'"
                + " AND feedName = 'Renamed' AND feedCategory = 'photography'"));
    }

    @Test
    public void removalRenumbersAndADefaultFeedIsOnlyHidden() throws Exception {
        // This article belongs to Mine 2, so it must disappear together with the feed.
        db.execSQL("INSERT INTO freader_articles (feedUrl, articleUrl, articleTitle) VALUES ('http://127.0.0.1/mine2', 'http://127.0.0.1/a', 'A')");
        // The remove button in a row is tagged with the feed's URL.
        row("Mine 2").findViewWithTag("http://127.0.0.1/mine2").performClick();
        clickYes();
        assertEquals(0, count("SELECT * FROM freader_rss_feeds WHERE feedUrl = 'http://127.0.0.1/mine2'"));
        assertEquals(0, count("SELECT * FROM freader_articles"));
        int feeds = count("SELECT * FROM freader_rss_feeds WHERE feedCategory = 'technology'");
        // The distinct positions within 1..n equal the feed count n only when the remaining
        // technology feeds hold exactly 1..n. Kept values of 101 and 103 would fail the check.
        assertEquals(feeds, count("SELECT DISTINCT feedPosition FROM freader_rss_feeds WHERE feedCategory = 'technology'"
                + " AND feedPosition BETWEEN 1 AND " + feeds));

        // The first technology child is a default feed stored at start. Confirming its removal
        // sets hiddenFlag instead of deleting the row.
        FeedManagerEntry first = (FeedManagerEntry) fragment.feedAdapter.getChild(2, 0);
        assertTrue(first.isDefaultFeed());
        row(first.getName()).findViewWithTag(first.getUrl()).performClick();
        clickYes();
        assertEquals(1, count("SELECT * FROM freader_rss_feeds WHERE hiddenFlag = 1 AND feedUrl = '" + first.getUrl() + "'"));
    }

    @Test
    public void bellTogglesItsOwnCategory() throws Exception {
        // A fresh group view for the technology group (category 3) supplies the bell button.
        View group = fragment.feedAdapter.getGroupView(2, false, null, fragment.feedListView);
        group.findViewById(R.id.feed_category_notify_button).performClick();
        Properties saved = new Properties();
        // The saved preference is parsed back as Properties. Key 3 must now be on while key 1
        // keeps its earlier value.
        saved.load(new StringReader(PreferenceManager.getDefaultSharedPreferences(activity).getString("category_notifications", "")));
        assertEquals("1", saved.getProperty("3"));
        assertEquals("1", saved.getProperty("1"));
    }

    @Test
    public void backupThenRestoreIntoAnEmptiedDatabase() throws Exception {
        // A saved article is added so the restore can be seen bringing back saved articles as well
        // as feeds.
        db.execSQL("INSERT INTO freader_saved_articles (articleUrl, articleTitle, articleDesc, articlePubTime, articleTimeStamp, articleRead)"
                + " VALUES ('http://127.0.0.1/s', 'Saved', 'D', 'today', 1, 0)");
        AppSettings.backupFileLocation = tmp.getRoot().getPath();
        shadowOf(activity).clickMenuItem(R.id.action_backup_feeds);
        File backup = new File(tmp.getRoot(), "Freader_Backup/freaderbkp.fbkp");
        // The backup runs in the background, and its toast marks the end. The file is checked only
        // after that.
        waitFor("the backup", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(backup.length() > 0);

        // Both tables are emptied, so anything that reappears can only come from the backup file.
        db.delete("freader_rss_feeds", null, null);
        db.delete("freader_saved_articles", null, null);
        shadowOf(activity).clickMenuItem(R.id.action_restore_feeds);
        // Only one group with three children comes back: the three seeded user feeds. The default
        // feeds are not among the restored rows.
        waitFor("the restored list", () -> fragment.feedAdapter.getGroupCount() == 1);
        assertEquals(3, fragment.feedAdapter.getChildrenCount(0));
        assertEquals(1, count("SELECT * FROM freader_saved_articles WHERE articleTitle = 'Saved'"));
        // The success toast names the backup file's path.
        assertEquals(activity.getString(R.string.restore_success_msg, backup.getPath()), ShadowToast.getTextOfLatestToast().toString());
    }
}
