/*
 * Receives the folder chosen in the backup/restore chooser. It stores the folder's absolute path
 * under the backup_restore_file_location preference, refreshes that preference's summary and
 * toasts the path. The second callback only dismisses the dialog and reports the created name.
 */
package com.dordalix.app.freader.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import java.io.File;

final class BackupFileSelectListener implements FileChooserDialog.OnFileSelectedListener {
    private GeneralPrefsFragment fragment;

    BackupFileSelectListener(GeneralPrefsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onFileSelected(Dialog dialog, File file) {
        dialog.dismiss();
        Toast toast = Toast.makeText( this.fragment.getActivity(), "Selected: " + file.getAbsolutePath(), Toast.LENGTH_LONG );
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.fragment.getActivity()).edit();
        editor.putString("backup_restore_file_location", file.getAbsolutePath());
        editor.commit();
        // The summary is bound again after the commit so it shows the new path. The toast is built
        // above but shown only after this step.
        FreaderSettings.bindPreferenceSummaryToValue(fragment.findPreference("backup_restore_file_location"));
        toast.show();
    }

    @Override
    public final void onFileSelected(Dialog dialog, File file, String filename) {
        dialog.dismiss();
        Toast.makeText( this.fragment.getActivity(), "File created: " + file.getName() + "/" + filename, Toast.LENGTH_LONG ).show();
    }
}
