package ar.com.daidalos.afiledialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** Part of the FileChooserDialog stand-in: the list's rows, in the given typeface when there is one. */
final class FileNameAdapter extends ArrayAdapter<String> {

    private final Typeface typeface;

    FileNameAdapter(Context context, Typeface typeface) {
        super(context, android.R.layout.simple_list_item_1);
        this.typeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        if (typeface != null) row.setTypeface(typeface);
        return row;
    }
}
