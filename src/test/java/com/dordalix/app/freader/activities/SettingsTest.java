/*
 * Walks from the topic home's drawer into the settings and about screens and checks what they show
 * and return. Settings are changed through the preference list and its dialogs, and the screen is
 * then left with Back. Its result is fed to the home screen, which then holds the new values in
 * AppSettings. Two helpers search a view tree by type and text, and click a list row by its
 * adapter item.
 */
package com.dordalix.app.freader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dordalix.app.freader.HomeTestBase;
import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The settings screen opened from the home menu, and the about screen.
 */
public class SettingsTest extends HomeTestBase {
    /**
     * Depth-first search that returns the first view of the given type whose text equals text, or
     * any view of that type when text is null. The text is read through a TextView cast, so text
     * may only be passed with TextView types such as Button.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Finds the item's adapter index by equals and clicks that row, adding the header count
     * because performItemClick positions include header rows, then runs posted work. A missing
     * item fails the test instead of clicking nothing.
     */
    private static void clickItem(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    public void settingsFromHomeMenuChangeValuesThatHomeLoadsOnReturn() {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "backups");
        // mkdirs must actually create the folder, so the chooser finds it as a new entry under the
        // files directory.
        assertTrue(folder.mkdirs());
        // Pointing the stored location at the files directory makes the chooser start there, where
        // "backups/" is listed.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("backup_restore_file_location", app.getFilesDir().getAbsolutePath()).commit();
        FreaderTopicMaterial home = open(0);
        ((DrawerLayout) home.findViewById(R.id.freader_topic_material_navigation_layout)).openDrawer(Gravity.LEFT, false);
        home.findViewById(R.id.action_show_settings_button).performClick();
        Intent settingsIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        FreaderSettings settings = Robolectric.buildActivity(FreaderSettings.class, settingsIntent).setup().get();
        idle();
        // The preference fragment sits in the content view, and its rows are in the standard list.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);

        // A list preference shows its entry, and the picked one after a change.
        ListPreference show = (ListPreference) fragment.findPreference("num_articles_to_show");
        assertEquals("50 articles", show.getSummary().toString());
        clickItem(list, show);
        // Row 1 of the choice dialog is the 25-article entry, so the summary moves from 50 to 25.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        idle();
        assertEquals("25 articles", show.getSummary().toString());

        // The backup location opens the folder chooser; the chosen folder becomes value and summary.
        Preference backup = fragment.findPreference("backup_restore_file_location");
        clickItem(list, backup);
        Dialog chooser = ShadowDialog.getLatestDialog();
        View chooserView = chooser.getWindow().getDecorView();
        // The chooser lists folders with a trailing slash. Picking one and then pressing Select
        // stores its absolute path.
        clickItem(find(chooserView, ListView.class, null), "backups/");
        find(chooserView, Button.class, "Select").performClick();
        assertEquals(folder.getAbsolutePath(), backup.getSummary().toString());

        settings.onBackPressed();
        // Back leaves with RESULT_OK; handing that result to the home screen makes it load the
        // changed values into AppSettings.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(home).receiveResult(settingsIntent, Activity.RESULT_OK, null);
        assertEquals(25, AppSettings.showArticleCount);
        assertEquals(folder.getAbsolutePath(), AppSettings.backupFileLocation);
    }

    @Test
    public void aboutFromHeaderShowsNameAndVersion() {
        FreaderTopicMaterial home = open(0);
        ((DrawerLayout) home.findViewById(R.id.freader_topic_material_navigation_layout)).openDrawer(Gravity.LEFT, false);
        // The drawer header's image button opens the about screen for result.
        home.findViewById(R.id.headerImageButton).performClick();
        Intent aboutIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        FreaderAbout about = Robolectric.buildActivity(FreaderAbout.class, aboutIntent).setup().get();
        View content = about.findViewById(R.id.container);
        assertNotNull(find(content, TextView.class, "Freader"));
        // The version line is matched exactly as shown, so a changed version string breaks this
        // check.
        assertNotNull(find(content, TextView.class, "Version 1.0"));
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }
}
