package com.dordalix.app.freader.fragments;

/**
 * Implemented by the host to receive the index of the chosen item.
 */
public interface PositionCallback {

    /**
     * Callback for when an item has been selected.
     */
    void onItemSelected(int position);
}
