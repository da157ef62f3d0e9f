package com.dordalix.app.freader.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.dordalix.app.freader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The add-feed dialog (FeedManager.showAddFeedDialog) and its save rules (SaveFeedTask). */
@RunWith(RobolectricTestRunner.class)
public class AddFeedTest {

    private FeedManager manager;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(FreaderDatabaseHelper.class, "instance", null);
        db = FreaderDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new FeedManager(activity);
    }

    private String save(String link, String name, int category) {
        manager.showAddFeedDialog(link);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText url = (EditText) dialog.findViewById(R.id.add_topic_url_field);
        if (link == null) {
            url.setText("http://127.0.0.1/feed.xml");
        } else {
            assertEquals(link, url.getText().toString());
        }
        ((EditText) dialog.findViewById(R.id.add_topic_name_field)).setText(name);
        ((Spinner) dialog.findViewById(R.id.add_topic_category_spinner)).setSelection(category);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private int count(String where) {
        Cursor c = db.rawQuery("SELECT * FROM freader_rss_feeds WHERE " + where, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void linkIsPrefilledAndSavedUnderChosenCategory() {
        assertEquals("Saving - Tech", save("http://127.0.0.1/tech.xml", " Tech ", 3));
        assertEquals(1, count("feedName = 'Tech' AND feedCategory = 'technology' AND defaultFlag = 0 AND feedPosition = 1"));
    }

    @Test
    public void blankAndDuplicateFeedsAreRefused() {
        assertEquals("Invalid/Unable to save :(", save(null, "  ", 1));
        assertEquals(0, count("1"));
        assertEquals("Saving - News", save(null, "News", 1));
        assertEquals("Duplicate Feed Name/URL", save(null, "Other", 2));
        assertEquals(1, count("1"));
    }
}
