/*
 * Read-only row for the feed manager list, with the category kept as a string. The constructor
 * takes hidden while the getter answers isVisible, so passing true for hidden makes isVisible
 * return false.
 */
package com.dordalix.app.freader.helper;

/**
 * Feed row as listed by the feed manager: whether it is a default feed, and visible unless hidden.
 */
public final class FeedManagerEntry {

	private String name;
	private String url;
	private String category;
	private boolean defaultFeed;
	private boolean hidden;

	public FeedManagerEntry(String name, String url, String category, boolean defaultFeed, boolean hidden) {
		this.name = name;
		this.url = url;
		this.category = category;
		this.defaultFeed = defaultFeed;
		this.hidden = hidden;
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

	public final boolean isDefaultFeed() {
		return defaultFeed;
	}

	public final boolean isVisible() {
		return !hidden;
	}
}
