package com.github.florent37.materialviewpager;

import android.support.v7.widget.RecyclerView;

/** Part of the MaterialViewPager stand-in: slides the header as a registered list scrolls. */
final class HeaderScrollListener extends RecyclerView.OnScrollListener {

    private final MaterialViewPager viewPager;

    HeaderScrollListener(MaterialViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onScrolled(RecyclerView list, int dx, int dy) {
        viewPager.onListScrolled(list.computeVerticalScrollOffset());
    }
}
