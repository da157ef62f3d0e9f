/*
 * Opens a folder-mode file chooser when the backup/restore location preference is clicked. It
 * starts at AppSettings.backupFileLocation and reports the choice to the fragment's shared
 * fileSelectListener. The preference's own text-edit dialog is then dismissed so only the chooser
 * stays on screen.
 */
package com.dordalix.app.freader.activities;

import android.preference.EditTextPreference;
import android.preference.Preference;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.dordalix.app.freader.helper.AppSettings;

final class BackupPathClickListener implements Preference.OnPreferenceClickListener {
    private GeneralPrefsFragment fragment;
    private EditTextPreference backupPreference;

    BackupPathClickListener( GeneralPrefsFragment fragment, EditTextPreference backupPreference ) {
        super();
        this.fragment = fragment;
        this.backupPreference = backupPreference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The key is compared ignoring case. Any other key skips the chooser but still reaches the
        // dismissal below.
        if(preference.getKey().equalsIgnoreCase("backup_restore_file_location")) {
            FileChooserDialog fileSelectDialog = null;
            // The fragment's cached regular typeface is given to the chooser unless the device
            // font is in use.
            if(!AppSettings.useDeviceFont) {
                fileSelectDialog = new FileChooserDialog( fragment.getActivity(),
                        fragment.primaryTypeface );
            }else {
                fileSelectDialog = new FileChooserDialog( fragment.getActivity() );
            }

            fileSelectDialog.setTitle( "Choose Backup/Restore Directory" );
            fileSelectDialog.setCanCreateFiles( true );
            fileSelectDialog.setShowFullPath( true );
            fileSelectDialog.setFolderMode( true );
            fileSelectDialog.loadFolder( AppSettings.backupFileLocation );
            fileSelectDialog.addListener( fragment.fileSelectListener );
            fileSelectDialog.show();
        }

        if(this.backupPreference.getDialog() != null) {
            this.backupPreference.getDialog().dismiss();
        }
        // Returning true marks the click as handled.
        return true;
    }
}
