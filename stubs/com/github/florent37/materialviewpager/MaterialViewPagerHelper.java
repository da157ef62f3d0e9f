package com.github.florent37.materialviewpager;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Stand-in for MaterialViewPager's list helper: ties a list's scroll to the activity's
 * MaterialViewPager header.
 */
public final class MaterialViewPagerHelper {

    private MaterialViewPagerHelper() {
    }

    /**
     * The third argument is ignored here, whereas the library also passes the list's scroll events
     * on to that listener.
     */
    public static void registerRecyclerView(Activity activity, RecyclerView recyclerView, Object unused) {
        final MaterialViewPager viewPager = MaterialViewPager.find((ViewGroup) activity.getWindow().getDecorView());
        if (viewPager == null) {
            return;
        }
        recyclerView.addOnScrollListener(new HeaderScrollListener(viewPager));
    }
}
