/*
 * Sets a preference's summary to reflect a new value and always accepts the change. List
 * preferences show the label of the chosen entry. Ringtone preferences show the ringtone's title
 * or a silent label. Other preferences show the raw value, wrapped in a FontSpan with the app's
 * regular font unless the device font is in use.
 */
package com.dordalix.app.freader.activities;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FontSpan;

final class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must not be null, since toString is called on it.
        String value = newValue.toString();
        if ((preference instanceof ListPreference)) {
            ListPreference listPreference = ((ListPreference) preference);
            // findIndexOfValue returns -1 for a value not among the entry values, which clears the
            // summary. For example, value "3" with values {"1","3"} gives index 1 and shows entry
            // 1.
            int index = listPreference.findIndexOfValue(value);
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else {
            if (!(preference instanceof RingtonePreference)) {
                if (AppSettings.useDeviceFont) {
                    preference.setSummary(value);
                } else {
                    FontSpan span = new FontSpan(preference.getContext(),
                            AppSettings.fontRegular);
                    SpannableStringBuilder builder = new SpannableStringBuilder(value);
                    // The span covers the whole text, from 0 to its length.
                    builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    preference.setSummary(builder);
                }
            } else {
                // An empty ringtone value stands for silent.
                if (TextUtils.isEmpty(value)) {
                    preference.setSummary(R.string.pref_ringtone_silent);
                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(value));
                    // getRingtone returns null when the URI cannot be resolved, and the summary is
                    // then cleared.
                    if (ringtone == null) {
                        preference.setSummary(null);
                    } else {
                        preference.setSummary(ringtone.getTitle(preference.getContext()));
                    }
                }
            }
        }
        // Returning true lets the new value be stored.
        return true;
    }
}
