/*
 * Shows the data sync preferences from pref_data_sync and binds the sync_frequency summary to its
 * current value.
 */
package com.dordalix.app.freader.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.dordalix.app.freader.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DataSyncPrefsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.pref_data_sync);
        // The resource must be loaded first, or findPreference finds nothing to bind.
        FreaderSettings.bindPreferenceSummaryToValue(this.findPreference("sync_frequency"));
    }
}
