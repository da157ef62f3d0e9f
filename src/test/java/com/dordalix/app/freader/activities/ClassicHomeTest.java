/*
 * Exercises FreaderMain, the grid-based home. start() builds the activity and waits until its grid
 * adapter holds twelve tiles. The helpers read a tile by adapter position, read the next started
 * screen, and fake touches on a visible cell. The tests click tiles and buttons, drag tiles in
 * edit mode and check that the order survives a restart, scroll to move the toolbar, and apply
 * configuration changes to recount columns. The controller is kept in a field so a change can be
 * applied to the same running instance.
 */
package com.dordalix.app.freader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dordalix.app.freader.HomeTestBase;
import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.TopicItem;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The classic home FreaderMain: its grid, tiles, buttons, toolbar, edit mode and the saved order. */
public class ClassicHomeTest extends HomeTestBase {

    private ActivityController<FreaderMain> main;

    private FreaderMain start() throws Exception {
        main = Robolectric.buildActivity(FreaderMain.class).setup();
        // The adapter may not be set when setup() returns, so the test polls until it holds all
        // twelve tiles and then runs the remaining posted work.
        waitFor("tiles", () -> main.get().gridView.getAdapter() != null && main.get().gridView.getAdapter().getCount() == 12);
        idle();
        return main.get();
    }

    private static int tile(FreaderMain home, int position) {
        return ((TopicItem) home.gridView.getAdapter().getItem(position)).getIconResId();
    }

    private static String opened(FreaderMain home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    private static void touch(FreaderMain home, int action, int position) {
        // getChildAt counts visible children, so this position matches the adapter position only
        // while the grid is scrolled to its top, as it is right after start().
        View cell = home.gridView.getChildAt(position);
        // The event lands on the centre of the cell in grid coordinates.
        home.gridView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }

    @Test
    public void startFillsGridTileOpensTopicAndButtonsOpenScreens() throws Exception {
        FreaderMain home = start();
        assertTrue(count("freader_rss_feeds", "defaultFlag=1") > 0);
        assertEquals(R.drawable.news, tile(home, 1));

        home.gridView.performItemClick(home.gridView.getChildAt(1), 1, 1);
        // Tile 1 is started for result, with its position passed as the topic extra.
        ShadowActivity.IntentForResult topic = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FreaderTopicMaterial.class.getName(), topic.intent.getComponent().getClassName());
        assertEquals(1, topic.intent.getIntExtra("topic", -1));

        int[] buttons = {R.id.action_show_catalog_button, R.id.action_show_feed_manager_button, R.id.action_show_settings_button,
                R.id.action_show_info_button, R.id.toolbarImageButton};
        // Parallel to buttons; the toolbar image button opens the about screen, just as the info
        // button does.
        Class<?>[] screens = {FreaderFeedCatalog.class, FreaderFeedManager.class, FreaderSettings.class, FreaderAbout.class, FreaderAbout.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), opened(home));
        }
        home.findViewById(R.id.action_add_feed_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backCollapsesMenuThenSavesDraggedOrderThenExits() throws Exception {
        FreaderMain home = start();
        FloatingActionsMenu menu = home.findViewById(R.id.main_floating_actions_menu);
        menu.expand();
        // With the floating menu open, the first Back only collapses it.
        home.onBackPressed();
        assertFalse(menu.isExpanded());

        // A long press picks up the first tile; dropped on the fourth, the two swap.
        touch(home, MotionEvent.ACTION_DOWN, 0);
        // Holding the press for a second of looper time turns the down event into a long press,
        // which puts the grid into edit mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.gridView.isEditMode());
        touch(home, MotionEvent.ACTION_MOVE, 3);
        touch(home, MotionEvent.ACTION_UP, 3);
        assertEquals(R.drawable.technology, tile(home, 0));
        assertEquals(R.drawable.myfeeds, tile(home, 3));

        home.onBackPressed();
        assertFalse(home.gridView.isEditMode());
        // The first Back only leaves edit mode and keeps the screen; the second finishes it, and
        // the restart below shows the swapped order was kept.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        FreaderMain next = start();
        assertEquals(R.drawable.technology, tile(next, 0));
        // Tile 1 keeps its place, so only the two dragged tiles traded positions.
        assertEquals(R.drawable.news, tile(next, 1));
        assertEquals(R.drawable.myfeeds, tile(next, 3));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void scrollingDownHidesTheToolbarAndScrollingUpShowsIt() throws Exception {
        FreaderMain home = start();
        // The small screen makes the grid taller than the window, so it can scroll 300 px. The
        // half second lets the toolbar animation run.
        home.gridView.scrollListBy(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(home.toolbar.getTranslationY() < 0);
        home.gridView.scrollListBy(-300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, home.toolbar.getTranslationY(), 0f);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-long-port")
    public void columnsAreTwoInPortraitAndWidthOver128dpCappedAtFourInLandscape() throws Exception {
        FreaderMain home = start();
        assertEquals(2, home.gridView.getNumColumns());

        // FreaderMain handles rotation and resizing itself (configChanges) and sets the columns anew.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-long-land");
        main.configurationChange();
        idle();
        assertEquals(home, main.get());
        // At 640dp, the width-over-128dp rule named in the test gives 640 / 128 = 5 columns,
        // capped at 4.
        assertEquals(4, home.gridView.getNumColumns());
        RuntimeEnvironment.setQualifiers("w480dp-h360dp-long-land");
        main.configurationChange();
        idle();
        // At 480dp, 480 / 128 = 3.75 rounds down to 3 columns.
        assertEquals(3, home.gridView.getNumColumns());
    }
}
