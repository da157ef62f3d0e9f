/*
 * Implements DynamicGridDragListener without overriding anything. The constructor ignores the
 * FreaderMain it is given.
 */
package com.dordalix.app.freader.activities;

import com.dordalix.app.freader.dynamicgrid.DynamicGridDragListener;

/**
 * FreaderMain's grid drag listener. Holds no state: the new order is saved when edit mode ends.
 */
final class MainGridCallback implements DynamicGridDragListener {
    MainGridCallback(FreaderMain main) {}
}
