/*
 * Drag listener for the category grid; it declares no members and does not keep the controller.
 */
package com.dordalix.app.freader.helper;

import com.dordalix.app.freader.dynamicgrid.DynamicGridDragListener;

final class CategoryDragListener implements DynamicGridDragListener {
    CategoryDragListener(CategoryController controller) {}
}
