package ar.com.daidalos.afiledialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for aFileDialog's file chooser dialog. It lists the folders of the open folder ("..",
 * then the sub-folders A-Z); tapping one opens it. "Select" reports the open folder to the
 * listeners; "Create" makes a sub-folder with the typed name, reports it and opens it.
 * Options: setFolderMode(true) (only folders are listed and chosen; otherwise files are listed too
 * and a tapped file is chosen), setCanCreateFiles(true) (folder creation is offered),
 * setShowFullPath(true) (the open folder's path is shown above the list).
 */
public class FileChooserDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    private final List<OnFileSelectedListener> listeners = new ArrayList<>();
    private final List<File> entries = new ArrayList<>();
    private final ArrayAdapter<String> names;
    private final TextView pathView;
    private final LinearLayout createRow;
    private final EditText nameEdit;
    private final Button selectButton, createButton;
    private boolean folderMode;
    private File folder = Environment.getExternalStorageDirectory();

    public FileChooserDialog(Context context) {
        this(context, null);
    }

    public FileChooserDialog(Context context, Typeface typeface) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(context);
        pathView.setVisibility(View.GONE);
        root.addView(pathView);
        ListView list = new ListView(context);
        names = new FileNameAdapter(context, typeface);
        list.setAdapter(names);
        list.setOnItemClickListener(this);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        createRow = new LinearLayout(context);
        createRow.setVisibility(View.GONE);
        nameEdit = new EditText(context);
        nameEdit.setHint("New folder");
        createRow.addView(nameEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        createButton = new Button(context);
        createButton.setText("Create");
        createButton.setOnClickListener(this);
        createRow.addView(createButton);
        root.addView(createRow);
        selectButton = new Button(context);
        selectButton.setText("Select");
        selectButton.setOnClickListener(this);
        root.addView(selectButton);
        if (typeface != null) {
            for (TextView view : new TextView[]{pathView, nameEdit, createButton, selectButton}) view.setTypeface(typeface);
        }
        setContentView(root);
        refresh();
    }

    public void setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
        refresh();
    }

    public void setCanCreateFiles(boolean canCreate) {
        createRow.setVisibility(canCreate ? View.VISIBLE : View.GONE);
    }

    public void setShowFullPath(boolean showPath) {
        pathView.setVisibility(showPath ? View.VISIBLE : View.GONE);
    }

    /** Opens the folder at path, or its nearest existing parent. */
    public void loadFolder(String path) {
        File f = path == null ? null : new File(path);
        while (f != null && !f.isDirectory()) f = f.getParentFile();
        if (f != null) {
            folder = f;
            refresh();
        }
    }

    public void addListener(OnFileSelectedListener listener) {
        listeners.add(listener);
    }

    private void refresh() {
        entries.clear();
        names.clear();
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            names.add("..");
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory() || !folderMode) {
                    entries.add(f);
                    names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
        pathView.setText(folder.getAbsolutePath());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File f = entries.get(position);
        if (f.isDirectory()) {
            folder = f;
            refresh();
        } else {
            for (OnFileSelectedListener listener : new ArrayList<>(listeners)) listener.onFileSelected(this, f);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == selectButton) {
            for (OnFileSelectedListener listener : new ArrayList<>(listeners)) listener.onFileSelected(this, folder);
        } else if (v == createButton) {
            String name = nameEdit.getText().toString().trim();
            File created = new File(folder, name);
            if (name.length() > 0 && created.mkdir()) {
                File parent = folder;
                nameEdit.setText("");
                folder = created;
                refresh();
                for (OnFileSelectedListener listener : new ArrayList<>(listeners)) listener.onFileSelected(this, parent, name);
            }
        }
    }

    /** Told when a folder is chosen or created in the dialog. */
    public interface OnFileSelectedListener {

        /** The folder (or, outside folder mode, the file) that was chosen. */
        void onFileSelected(Dialog source, File file);

        /** A folder named name was created inside folder. */
        void onFileSelected(Dialog source, File folder, String name);
    }
}
