package com.dordalix.app.freader.helper;

/**
 * Immutable pair of a topic's list index and its title.
 */
public final class TopicItem {
	private int index;
	private String title;

	public TopicItem(int index, String title) {
		this.index = index;
		this.title = title;
	}

	public final int getIndex() {
		return index;
	}

	public final String getTitle() {
		return title;
	}
}
