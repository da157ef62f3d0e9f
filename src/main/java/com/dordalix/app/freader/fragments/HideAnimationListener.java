/*
 * Finishes the hide animation of a view inside an ArticleWebFragment by writing to the fragment's
 * fields directly. When the animation ends, the view leaves the layout and the fragment's hiding
 * flag is cleared. The options menu is rebuilt, and any visibility change stored in the fragment's
 * pending map for this view is then applied.
 */
package com.dordalix.app.freader.fragments;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

import com.dordalix.app.freader.util.FreaderWebView;

final class HideAnimationListener implements Animation.AnimationListener {

	private ArticleWebFragment fragment;
	private View view;

	HideAnimationListener(ArticleWebFragment fragment, View view) {
		super();
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		view.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.clearAnimation();
		fragment.hiding = false;
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setVisibility(View.GONE);

		// Show a loading message again
		if (view instanceof FreaderWebView
				&& fragment.noNetworkImage.getVisibility() != View.VISIBLE) {
			fragment.progressBar.setVisibility(View.VISIBLE);
			fragment.progressText.setVisibility(View.VISIBLE);

		}

		// Reload the context menu
		if (fragment.getActivity() != null)
			fragment.getActivity().invalidateOptionsMenu();

		fragment.hiding = false;

		// Process any pending view transitions
		if (fragment.pendingViews != null && fragment.pendingViews.size() > 0) {
			// Only the entry stored for this view is applied. The whole pending map is then
			// emptied and detached, so entries kept for other views are dropped.
			fragment.setViewVisible(view, fragment.pendingViews.get(view));

			fragment.pendingViews.clear();

			fragment.setPendingViews(null);

		}
	}
}
