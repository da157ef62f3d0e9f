/*
 * Puts an ArticleWebFragment's web view on screen once neither it nor the no-network image is
 * visible, then hides the progress indicators. It reads and writes the fragment's fields directly.
 */
package com.dordalix.app.freader.fragments;

import android.view.View;

final class LayoutUpdater implements Runnable {

	private ArticleWebFragment fragment;

	LayoutUpdater(ArticleWebFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		if (fragment.noNetworkImage != null && fragment.webView != null
				&& fragment.webView.getVisibility() != View.VISIBLE
				&& fragment.noNetworkImage.getVisibility() != View.VISIBLE) {

			// Fragment is shown but WebView is hidden, show it
			if (fragment.animating && fragment.progressBar != null
					&& fragment.progressBar.getVisibility() == View.VISIBLE) {

				fragment.setAnimating(false);

				fragment.progressBar.setVisibility(View.GONE);
				fragment.progressText.setVisibility(View.GONE);
			}

			// Show WebView and ad on screen
			if (fragment.webView != null)
				fragment.webView.setVisibility(View.VISIBLE);

			fragment.loadAds();
		}

		// Hide progress indicators while the WebView is visible
		if (fragment.webView != null
				&& fragment.webView.getVisibility() == View.VISIBLE
				&& fragment.progressBar != null
				&& fragment.progressBar.getVisibility() == View.VISIBLE) {
			// Because this check follows the first block, a web view made visible there while
			// animating was false still gets its visible progress bar and text hidden here.
			fragment.progressBar.setVisibility(View.GONE);
			fragment.progressText.setVisibility(View.GONE);
		}
	}
}
