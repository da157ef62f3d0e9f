package com.dordalix.app.freader.dynamicgrid;

/**
 * Stand-in for the DynamicGrid library's drag listener, written from its callers: the app's listeners
 * (CategoryDragListener, MainGridCallback) implement no method of it.
 */
public interface DynamicGridDragListener {
}
