/*
 * Judges the scroll direction by comparing each callback with the previous first visible row and
 * that row's top offset. FreaderMain.setToolbarVisible is called only when the wanted state
 * changes.
 */
package com.dordalix.app.freader.activities;

import android.widget.AbsListView;

/**
 * Hides FreaderMain's toolbar while the grid scrolls down and shows it again when it scrolls up.
 */
final class ScrollListener implements AbsListView.OnScrollListener {
    private final FreaderMain main;
    private int lastFirst, lastTop;
    private boolean toolbarVisible = true;

    ScrollListener(FreaderMain main) {
        this.main = main;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int top = view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0;
        // With the same first row, the toolbar is wanted while the top has not moved up; for
        // example, a top of -40 after -20 hides it. With a new first row, it is wanted only if the
        // index went down.
        boolean visible = firstVisibleItem == lastFirst ? top >= lastTop : firstVisibleItem < lastFirst;
        // Callbacks with no movement, such as layout passes, leave the toolbar as it is.
        if (firstVisibleItem != lastFirst || top != lastTop) {
            if (visible != toolbarVisible) {
                toolbarVisible = visible;
                FreaderMain.setToolbarVisible(main, visible);
            }
        }
        lastFirst = firstVisibleItem;
        lastTop = top;
    }
}
