package com.dordalix.app.freader.fragments;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.dordalix.app.freader.util.FreaderWebView;

/**
 * Listener for show animations. When it ends, the view becomes visible, the article may be marked
 * read and a follow-up task is scheduled.
 */
final class ShowAnimationListener implements Animation.AnimationListener {

	final ArticleWebFragment fragment;
	private View view;
	private boolean pageFinished;

	ShowAnimationListener(ArticleWebFragment fragment, View view, boolean pageFinished) {
		super();
		this.fragment = fragment;
		this.view = view;
		this.pageFinished = pageFinished;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Hide loading text
		fragment.progressBar.setVisibility(View.GONE);
		fragment.progressText.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.clearAnimation();

		// Update loading indicators for the WebView
		if (view instanceof FreaderWebView) {
			fragment.progressBar.setVisibility(View.GONE);
			fragment.progressText.setVisibility(View.GONE);

			// The thin header bar shows only if neither this listener nor the web client
			// suppresses it. The client flag is reset below, so it affects a single show.
			if (!pageFinished && !fragment.webClient.isLoadingBarSuppressed())
				fragment.horizontalProgressBar.setVisibility(View.VISIBLE);
			else
				fragment.horizontalProgressBar.setVisibility(View.GONE);

			// Reload the context menu
			if (fragment.getActivity() != null)
				fragment.getActivity().invalidateOptionsMenu();

			// Make the ad visible if available
			fragment.loadAds();

			// Reset view suppression flag
			fragment.webClient.setLoadingBarSuppressed(false);
		}

		// Make view visible
		view.setVisibility(View.VISIBLE);

		// Mark as complete
		fragment.setAnimating(false);

		// Mark article as read
		fragment.markingRead = true;

		// Post a delayed task if the fragment is shown
		if (fragment.shown) {
			// Handler() binds to the calling thread's looper. The task runs 100 ms later and only
			// if the fragment was shown when the animation ended.
			new Handler().postDelayed(new DelayedArticleLoadRunnable(this), 100);
		}
	}
}
