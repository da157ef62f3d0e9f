/*
 * Attached to the error image. A tap hides the image and its text and calls loadArticles, which
 * shows the progress bar because the list is still hidden.
 */
package com.dordalix.app.freader.fragments;

import android.view.View;

final class OnErrorRetryClickListener implements View.OnClickListener {

    // Parent Fragment
    private ArticleListFragment fragment;

    OnErrorRetryClickListener(ArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.errorImage.setVisibility(View.GONE);
        fragment.errorText.setVisibility(View.GONE);
        fragment.loadArticles();
    }
}
