/*
 * Filters the topic's current adapter as the search text changes or is submitted. topic.searchOpen
 * is kept true only while the typed query is non-empty.
 */
package com.dordalix.app.freader.activities;

import android.widget.SearchView;

final class TopicQueryListener implements SearchView.OnQueryTextListener {
    private FreaderTopic topic;

    TopicQueryListener(FreaderTopic topic) {
        super();
        this.topic = topic;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // With no adapter, nothing is filtered and searchOpen keeps its old value.
        if(this.topic.currentAdapter != null) {
            this.topic.currentAdapter.getFilter().filter(newText);
            if((newText != null)) {
                if(!newText.equalsIgnoreCase("")) {
                    this.topic.searchOpen = true;
                    return true;
                }
            }

            this.topic.searchOpen = false;
        }

        // Returning true marks the event as handled, so the SearchView does not act on it by
        // default.
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        if(this.topic.currentAdapter != null) {
            this.topic.currentAdapter.getFilter().filter(query);
        }

        return true;
    }
}
