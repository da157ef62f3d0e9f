package com.dordalix.app.freader.helper;

/**
 * Immutable pair of a topic's icon drawable id and its title.
 */
public final class TopicItem {
	private int iconResId;
	private String title;

	public TopicItem(int iconResId, String title) {
		this.iconResId = iconResId;
		this.title = title;
	}

	public final int getIconResId() {
		return iconResId;
	}

	public final String getTitle() {
		return title;
	}
}
