/*
 * Starts the activity named Test and checks that its action bar holds six tabs tied to a
 * ViewPager. Selecting a tab moves the pager, the page shows its section number, and moving the
 * pager selects the matching tab.
 */
package com.dordalix.app.freader;

import static org.junit.Assert.assertEquals;

import android.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Test screen: six numbered pages under tabs that follow the pager both ways. */
@RunWith(RobolectricTestRunner.class)
public class TabsScreenTest {

    @Test
    public void sixTitledPagesAndTabsAndPagerFollowEachOther() {
        // Written fully qualified because the class name clashes with the JUnit @Test annotation
        // imported above.
        com.dordalix.app.freader.Test screen = Robolectric.buildActivity(com.dordalix.app.freader.Test.class).setup().get();
        ActionBar bar = screen.getActionBar();
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(6, bar.getTabCount());
        assertEquals("SECTION 1", bar.getTabAt(3).getText().toString());
        assertEquals("SECTION 3", bar.getTabAt(5).getText().toString());

        bar.selectTab(bar.getTabAt(4));
        // Tab selection reaches the pager through the main looper, so the looper is drained before
        // the page is read.
        ShadowLooper.idleMainLooper();
        assertEquals(4, pager.getCurrentItem());
        Fragment page = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("section_number") == 5).findFirst().get();
        assertEquals("5", ((TextView) page.getView().findViewById(R.id.section_label)).getText().toString());

        pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());
    }
}
