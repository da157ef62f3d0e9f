package com.dordalix.app.freader.activities;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.WindowManager.LayoutParams;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.util.AppCompatPreferenceActivity;

import java.util.List;

/**
 * A PreferenceActivity that presents the application settings as a single list.
 */
public class FreaderSettings extends AppCompatPreferenceActivity {
    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    static Preference.OnPreferenceChangeListener summaryListener = new PreferenceSummaryListener();

    /**
     * Applies the app font to the title, summary and, for list preferences,
     * the dialog title of the given preference.
     */
    static void applyFontToPreference(Preference preference) {
        // One span instance is shared by the title, summary and dialog title.
        FontSpan fontSpan = new FontSpan(preference.getContext(), AppSettings.fontRegular);
        if (preference.getTitle() != null) {
            // toString() drops any existing styling, so only the app font span remains.
            SpannableStringBuilder builder = new SpannableStringBuilder(preference.getTitle().toString());
            // EXCLUSIVE_INCLUSIVE lets text appended at the end pick up the font as well.
            builder.setSpan(fontSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            preference.setTitle(builder);
        }
        if (preference.getSummary() != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(preference.getSummary().toString());
            builder.setSpan(fontSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            preference.setSummary(builder);
        }
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            SpannableStringBuilder builder = new SpannableStringBuilder(listPreference.getDialogTitle());
            builder.setSpan(fontSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            listPreference.setDialogTitle(builder);
        }
    }

    /**
     * Binds the summary of an EditText/List/Ringtone preference to its value: the listener keeps it
     * updated, and calling it once with the stored value shows the current summary on open.
     */
    static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryListener);
        summaryListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    /**
     * Only the known preference fragments may be loaded, which stops
     * fragment injection from other applications.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // GeneralPrefsFragment is not listed because onPostCreate attaches it directly rather
        // than by name.
        return DataSyncPrefsFragment.class.getName().equals(fragmentName)
                || NotificationPrefsFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller receives RESULT_OK on both back and up, since the up
        // button routes here.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * No headers are built; the whole list comes from the fragment placed in onPostCreate.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppSettings.applyFullScreen && Build.VERSION.SDK_INT > AppSettings.fullscreenMinSdk)
            getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The title span is always built but is applied only when useAppFont is set.
        SpannableString titleString = new SpannableString(getTitle());
        titleString.setSpan(new FontSpan(this, AppSettings.fontRegular), 0, titleString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (AppSettings.useAppFont)
            setTitle(titleString);
    }

    @Override
    public boolean onIsMultiPane() {
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // single pane is used on every screen size
        }
        // Always single pane, so headers never appear beside the content, whatever the screen
        // size.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished. replace() swaps out any fragment already in the
        // content view instead of stacking a second one.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPrefsFragment()).commit();
    }

    /**
     * This fragment shows general preferences only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Both keys below must exist in pref_general; findPreference returns null otherwise
            // and the next call would throw.
            addPreferencesFromResource(R.xml.pref_general);

            final Preference exampleText = findPreference("example_text");
            exampleText.setOnPreferenceChangeListener(FreaderSettings.summaryListener);
            // Calling the listener once with the stored value shows the current summary on open.
            // An empty string is used when nothing is stored.
            FreaderSettings.summaryListener.onPreferenceChange(
                    exampleText,
                    PreferenceManager.getDefaultSharedPreferences(exampleText.getContext())
                            .getString(exampleText.getKey(), ""));
            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are updated
            // to reflect the new value, per the Android Design guidelines.
            final Preference exampleList = findPreference("example_list");
            exampleList.setOnPreferenceChangeListener(FreaderSettings.summaryListener);
            FreaderSettings.summaryListener.onPreferenceChange(
                    exampleList,
                    PreferenceManager.getDefaultSharedPreferences(exampleList.getContext())
                            .getString(exampleList.getKey(), ""));
        }

    }

}
