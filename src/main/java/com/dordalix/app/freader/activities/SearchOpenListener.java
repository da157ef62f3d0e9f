/*
 * When the search view opens, records the pager's current page as currentFragment and its adapter
 * as searchAdapter. SearchQueryListener then filters that adapter. Nothing changes while there are
 * no pages.
 */
package com.dordalix.app.freader.activities;

import android.view.View;

import com.dordalix.app.freader.fragments.ArticleListFragment;

/**
 * Opening the search view points the search at the cards of the page that is showing.
 */
final class SearchOpenListener implements View.OnClickListener {
    private FreaderTopicMaterial activity;

    SearchOpenListener(FreaderTopicMaterial activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if ((activity.fragments != null) && (activity.fragments.size() > 0)) {
            // The pager index is used as an index into fragments, so both must be in the same
            // order.
            ArticleListFragment page = activity.fragments.get(activity.viewPager.getViewPager().getCurrentItem());
            activity.currentFragment = page;
            activity.searchAdapter = page.getArticleAdapter();
        }
    }
}
