/*
 * Reads markingRead only when the runnable executes, so if the flag is cleared before then nothing
 * is written; both URLs come from the fragment's arguments bundle.
 */
package com.dordalix.app.freader.fragments;

/**
 * Marks the article named by the fragment's feedURL and articleURL arguments as read, only once
 * markingRead has been set.
 */
final class MarkArticleReadRunnable implements Runnable {

	private ArticleWebFragment fragment;

	MarkArticleReadRunnable(ArticleWebFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// Mark this article as read
		if (fragment.markingRead)
			fragment.markArticleRead(fragment.getArguments().getString("feedURL"),
					fragment.getArguments().getString("articleURL"));
	}
}
