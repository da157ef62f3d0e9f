package ar.com.daidalos.afiledialog;

import android.app.Dialog;

import java.io.File;

/**
 * Stand-in for aFileDialog's chooser listener (obfuscated name kept, written from its caller
 * BackupFileSelectListener): told when a folder is chosen or created in the dialog m.
 */
public interface o {

    /** The folder (or, outside folder mode, the file) that was chosen. */
    void a(Dialog dialog, File file);

    /** A folder named name was created inside folder. */
    void a(Dialog dialog, File folder, String name);
}
