/*
 * Returning true marks the long press as consumed, so the adapter view does no more with it. The
 * tile at that position becomes the dragged one, and a long toast says that edit mode is on.
 */
package com.dordalix.app.freader.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dordalix.app.freader.R;

/**
 * A long press puts FreaderMain's grid into edit mode with that tile picked up.
 */
final class LongClickListener implements AdapterView.OnItemLongClickListener {
    private final FreaderMain main;

    LongClickListener(FreaderMain main) {
        this.main = main;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        main.gridView.startEditMode(position);
        Toast.makeText(main, main.getString(R.string.category_edit_mode_on), Toast.LENGTH_LONG).show();
        return true;
    }
}
