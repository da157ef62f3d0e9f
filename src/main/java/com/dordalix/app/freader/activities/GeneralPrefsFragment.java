/*
 * Builds the general settings screen from pref_general. Before the summaries are bound, it writes
 * AppSettings.backupFileLocation into the backup_restore_file_location preference. When
 * AppSettings.useAppFont is set, the app font is applied to eight preferences, and three get
 * summaries bound to their values. The backup location opens a folder chooser through
 * BackupPathClickListener, which uses this fragment's primaryTypeface and fileSelectListener;
 * BackupFileSelectListener then stores the chosen path and rebinds the summary.
 */
package com.dordalix.app.freader.activities;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FontSpan;

public final class GeneralPrefsFragment extends PreferenceFragment {
    /**
     * Taken from the FontSpan cache when the fragment is constructed, so it holds whatever that
     * cache has at that moment; the splash tasks fill it.
     */
    Typeface primaryTypeface;
    /**
     * Package-visible so BackupPathClickListener can register this one listener on each chooser it
     * opens.
     */
    FileChooserDialog.OnFileSelectedListener fileSelectListener;

    public GeneralPrefsFragment() {
        super();
        this.primaryTypeface = FontSpan.typefaceCache.get(AppSettings.fontRegular);
        this.fileSelectListener = new BackupFileSelectListener(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PreferenceCategory(this.getActivity());
        this.addPreferencesFromResource(R.xml.pref_general);
        // Each time the screen is created, the stored location is reset to
        // AppSettings.backupFileLocation, before the summary is bound to it.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit();
        editor.putString("backup_restore_file_location", AppSettings.backupFileLocation);
        editor.commit();
        if (AppSettings.useAppFont) {
            FreaderSettings.applyFontToPreference(this.findPreference("use_device_font"));
            FreaderSettings.applyFontToPreference(this.findPreference("use_device_browser"));
            FreaderSettings.applyFontToPreference(this.findPreference("num_articles_to_sync"));
            FreaderSettings.applyFontToPreference(this.findPreference("num_articles_to_show"));
            FreaderSettings.applyFontToPreference(this.findPreference("show_thumbnails_if_exists"));
            FreaderSettings.applyFontToPreference(this.findPreference("backup_restore_file_location"));
            FreaderSettings.applyFontToPreference(this.findPreference("enable_push_notifications"));
            FreaderSettings.applyFontToPreference(this.findPreference("push_notifications_sound"));
        }
        FreaderSettings.bindPreferenceSummaryToValue(this.findPreference("num_articles_to_sync"));
        FreaderSettings.bindPreferenceSummaryToValue(this.findPreference("num_articles_to_show"));
        FreaderSettings.bindPreferenceSummaryToValue(this.findPreference("backup_restore_file_location"));
        // The cast requires the XML to declare this key as an EditTextPreference; otherwise a
        // ClassCastException is thrown.
        EditTextPreference backupPreference = ((EditTextPreference) this.findPreference("backup_restore_file_location"));
        backupPreference.setOnPreferenceClickListener(new BackupPathClickListener(this, backupPreference));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // setPadding takes pixels, so the list gets 10 px on each side whatever the screen
        // density.
        if (view != null) {
            ((ListView) view.findViewById(android.R.id.list)).setPadding(10, 10, 10, 10);
        }

        return view;
    }
}
