package com.dordalix.app.freader.dynamicgrid;

/**
 * Stand-in for the DynamicGrid library's drag listener, written from its callers: DynamicGridView
 * reports a drag start and a completed swap. Both are optional, since the app's listeners
 * (CategoryDragListener, MainGridCallback) implement neither.
 */
public interface DynamicGridDragListener {

    default void onDragStarted(int position) {
    }

    default void onDragPositionsChanged(int oldPosition, int newPosition) {
    }
}
