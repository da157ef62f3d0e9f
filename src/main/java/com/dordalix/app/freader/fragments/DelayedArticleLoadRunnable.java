/*
 * Calls refreshAfterLoad on the fragment held by the given ShowAnimationListener, so the step can
 * be posted and run later on the UI thread.
 */
package com.dordalix.app.freader.fragments;

/**
 * Runs a shown page's after-load step once its web view has come in, as WebPagerAdapter does when a
 * page comes to the front: the article is then marked read.
 */
final class DelayedArticleLoadRunnable implements Runnable {

	private ShowAnimationListener listener;

	DelayedArticleLoadRunnable(ShowAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.fragment.refreshAfterLoad();
	}
}
