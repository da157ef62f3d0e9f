/*
 * Long-pressing a grid item puts the category grid into edit mode at that position and shows a
 * toast. Returning true consumes the press, so no normal item click follows it.
 */
package com.dordalix.app.freader.helper;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dordalix.app.freader.R;

final class CategoryLongClickListener implements AdapterView.OnItemLongClickListener {
    private CategoryController controller;
    CategoryLongClickListener(CategoryController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        controller.categoryGrid.startEditMode(position);
        Toast.makeText(controller.activity, controller.activity.getString(R.string.category_edit_mode_on), Toast.LENGTH_LONG).show();
        return true;
    }
}
