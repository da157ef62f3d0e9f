/*
 * Value holder for one feed page, filled once in the constructor and read through getters. getName
 * and getTitle return the same field, and getLogo and getIcon return the same icon resource id.
 */
package com.dordalix.app.freader.helper;

import android.content.Context;

/**
 * One feed page of a category: its name (also the page title), URL, position and the category's
 * icon, which doubles as the logo handed to the browser.
 */
public final class Feed {
	private int category;
	private String name;
	private String url;
	private int position;
	private int icon;

	public Feed(int category, String name, String url, int position, int icon, Context context) {
		this.category = category;
		this.name = name;
		this.url = url;
		this.position = position;
		this.icon = icon;
	}

	public final int getCategory() {
		return category;
	}

	public final String getName() {
		return name;
	}

	public final String getTitle() {
		return name;
	}

	public final String getUrl() {
		return url;
	}

	public final int getLogo() {
		return icon;
	}

	public final int getIcon() {
		return icon;
	}
}
