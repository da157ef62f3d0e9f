/*
 * Both text changes and submits go through onQueryTextChange. The text is stored on the activity
 * first, and it is filtered only when SearchOpenListener has picked an adapter.
 */
package com.dordalix.app.freader.activities;

import android.support.v7.widget.SearchView;

/**
 * Filters the open page's cards as the search text changes, and keeps the text so that
 * onPrepareOptionsMenu can put it back.
 */
final class SearchQueryListener implements SearchView.OnQueryTextListener {
    private FreaderTopicMaterial activity;

    SearchQueryListener(FreaderTopicMaterial activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        activity.searchQuery = newText;
        if (activity.searchAdapter != null) {
            activity.searchAdapter.getFilter().filter(newText);
        }
        // Returning true tells SearchView the query was handled, so a submit starts no search of
        // its own.
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return onQueryTextChange(query);
    }
}
