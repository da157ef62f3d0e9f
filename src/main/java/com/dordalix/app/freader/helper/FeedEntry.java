/*
 * Holds a feed's name, URL, category and subscribed flag, all fixed at construction.
 */
package com.dordalix.app.freader.helper;

/**
 * Catalog feed row, ordered by name; subscribed when the feed is stored as the user's own.
 */
public final class FeedEntry implements Comparable {

	private String name;
	private String url;
	private String category;
	private boolean subscribed;

	public FeedEntry(String name, String url, String category, boolean silentMode, boolean imageMode,
			boolean subscribed) {
		super();
		this.name = name;
		this.url = url;
		this.category = category;
		this.subscribed = subscribed;
	}

	public final String getName() {
		return name;
	}

	public final String getUrl() {
		return url;
	}

	public final String getCategory() {
		return category;
	}

	/**
	 * Uses String.compareTo on the names, which is case-sensitive, so "Zoo" sorts before "apple".
	 * When the other entry or either name is null it returns 1, placing this entry after the
	 * other.
	 */
	@Override
	public final int compareTo(Object other) {
		FeedEntry entry = (FeedEntry) other;
		if (entry != null && name != null && entry.getName() != null) {
			return name.compareTo(entry.getName());
		} else {
			return 1;
		}
	}

	public final boolean isSubscribed() {
		return subscribed;
	}
}
