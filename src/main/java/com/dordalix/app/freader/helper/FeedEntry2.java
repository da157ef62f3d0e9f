package com.dordalix.app.freader.helper;

/**
 * Feed row as listed by the feed manager: a default feed counts as subscribed, and a feed that is
 * not hidden as visible.
 */
public final class FeedEntry2 {

	private String name;
	private String url;
	private String category;
	private boolean defaultFeed;
	private boolean hidden;

	public FeedEntry2(String name, String url, String category, boolean defaultFeed, boolean hidden) {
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

	public final boolean isSubscribed() {
		return defaultFeed;
	}

	public final boolean isVisible() {
		return !hidden;
	}
}
