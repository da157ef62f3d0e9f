/*
 * Deletes every stored article of one feed, matching feedUrl against the single value in
 * selectionArgs. It then has the catalog fragment show a message built from the feed's trimmed
 * category.
 */
package com.dordalix.app.freader.fragments;

import com.dordalix.app.freader.helper.FeedEntry;

final class FeedDeleteTask implements Runnable{

    private FeedCatalogFragment fragment;
    private String[] selectionArgs;
    private FeedEntry feed;

    FeedDeleteTask (FeedCatalogFragment fragment, String[] selectionArgs, FeedEntry feed){
        this.fragment = fragment;
        this.selectionArgs = selectionArgs;
        this.feed = feed;
    }

    @Override
    public final void run() {
        fragment.writableDb.delete("freader_articles", "feedUrl =?", selectionArgs);
        fragment.showMessage(feed.getCategory().trim());
    }
}
