/*
 * Robolectric tests for the category grid and the action buttons in the drawer of
 * FreaderTopicMaterial, using HomeTestBase's open, idle and controller. The first test checks the
 * default tiles and that a tap starts the topic screen with that tile's index. It also checks that
 * a drag reorder survives destroying and reopening the activity. The second test presses each
 * button with the drawer open and reads which activity, if any, was started.
 */
package com.dordalix.app.freader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;

import com.dordalix.app.freader.activities.FreaderAbout;
import com.dordalix.app.freader.activities.FreaderFeedCatalog;
import com.dordalix.app.freader.activities.FreaderFeedManager;
import com.dordalix.app.freader.activities.FreaderSettings;
import com.dordalix.app.freader.activities.FreaderTopicMaterial;
import com.dordalix.app.freader.dynamicgrid.DynamicGridView;
import com.dordalix.app.freader.helper.TopicItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;

/** The drawer: category grid (open, reorder, kept order) and the floating action menu. */
public class CategoryGridTest extends HomeTestBase {

    @Test
    public void tileOpensCategoryAndDraggedOrderIsKept() throws Exception {
        FreaderTopicMaterial activity = open(0);
        DynamicGridView grid = activity.findViewById(R.id.category_list);
        // This is the default order on a fresh database, because resetProcess clears the app's
        // singletons.
        assertEquals("My Feeds", title(grid, 0));
        assertEquals("News", title(grid, 1));
        assertEquals(12, grid.getAdapter().getCount());

        // Tapping tile 1 must start FreaderTopicMaterial again, with 1 as the topic extra.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreaderTopicMaterial.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("topic", -1));

        activity = open(0);
        grid = activity.findViewById(R.id.category_list);
        DrawerLayout drawer = activity.findViewById(R.id.freader_topic_material_navigation_layout);
        // Opened without animation so the grid can take touches. The long press starts dragging,
        // and the down and up touches at the centres of cells 0 and 2 move the first tile.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));
        assertEquals("Entertainment", title(grid, 0));
        drawer.closeDrawer(GravityCompat.START, false);
        idle();

        // Destroying and reopening checks that the new order was stored, not only held in the
        // adapter. My Feeds ends at 2 and Entertainment at 0.
        controller.pause().stop().destroy();
        grid = open(0).findViewById(R.id.category_list);
        assertEquals("Entertainment", title(grid, 0));
        assertEquals("My Feeds", title(grid, 2));
    }

    @Test
    public void menuButtonsOpenTheirScreens() throws Exception {
        FreaderTopicMaterial activity = open(0);
        assertEquals(FreaderFeedCatalog.class.getName(), clickInDrawer(activity, R.id.action_show_catalog_button));
        assertEquals(FreaderFeedManager.class.getName(), clickInDrawer(activity, R.id.action_show_feed_manager_button));
        assertEquals(FreaderSettings.class.getName(), clickInDrawer(activity, R.id.action_show_settings_button));
        assertEquals(FreaderAbout.class.getName(), clickInDrawer(activity, R.id.action_show_info_button));
        // The header image leads to the same screen as the info button.
        assertEquals(FreaderAbout.class.getName(), clickInDrawer(activity, R.id.headerImageButton));
        // The add-feed button starts no activity. It shows a dialog instead, and the screen must
        // stay open.
        clickInDrawer(activity, R.id.action_add_feed_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!activity.isFinishing());
    }

    /**
     * Returns the class name of the activity the button started, or null if none was started.
     * getNextStartedActivity removes the recorded intent, so each call sees only its own click.
     */
    private static String clickInDrawer(FreaderTopicMaterial activity, int button) {
        DrawerLayout drawer = activity.findViewById(R.id.freader_topic_material_navigation_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        activity.findViewById(button).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    private static String title(DynamicGridView grid, int position) {
        return ((TopicItem) grid.getAdapter().getItem(position)).getTitle();
    }

    /**
     * Builds a touch at the cell's centre in grid coordinates, with equal down and event times.
     * For example, a cell at left 0 with width 160 is hit at x 80.
     */
    private static void touch(View grid, int action, View cell) {
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, cell.getLeft() + cell.getWidth() / 2f,
                cell.getTop() + cell.getHeight() / 2f, 0));
    }
}
