/*
 * Drives the feed catalog screen, opened from the home drawer, against the local server that the
 * base class fills through served. It covers a failed load, retries from both error views,
 * subscribing and unsubscribing a technology feed, and a reload from a smaller catalog. Between
 * steps the test sets the fragment's catalogUrl (and once clears properties) to steer what the
 * next retry loads. box finds a feed's subscribe view by walking the adapter, and subscribed reads
 * the state from that view's FeedEntry tag.
 */
package com.dordalix.app.freader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.dordalix.app.freader.HomeTestBase;
import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderFeedCatalog;
import com.dordalix.app.freader.activities.FreaderTopicMaterial;
import com.dordalix.app.freader.helper.FeedEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The feed catalog (FreaderFeedCatalog, FeedCatalogFragment, LoadCatalogTask) from the home menu, read from the shipped catalog file. */
public class FeedCatalogTest extends HomeTestBase {

    /**
     * Assigned inside the test once the catalog activity is built, so box and subscribed work only
     * after that point.
     */
    private FeedCatalogFragment fragment;

    /** The subscribe box of the listed technology feed of that name (its tag is the entry), or null. */
    private View box(String name) {
        // The entry at index 3 of category_list_array is the technology group's label. The inner
        // loop condition fails at once for any group with another label, so only that group's
        // children are scanned.
        String label = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.category_list_array)[3];
        for (int g = 0; g < fragment.catalogAdapter.getGroupCount(); g++) {
            for (int i = 0; label.equals(fragment.catalogAdapter.getGroup(g)) && i < fragment.catalogAdapter.getChildrenCount(g); i++) {
                FeedEntry e = (FeedEntry) fragment.catalogAdapter.getChild(g, i);
                if (e.getName().equals(name)) {
                    // A fresh child view is built with no recycled view, and the subscribe box is
                    // found by the FeedEntry it carries as its tag.
                    return fragment.catalogAdapter.getChildView(g, i, false, null, fragment.catalogListView).findViewWithTag(e);
                }
            }
        }
        // Reached when no technology entry has the name, or when the built row has no view tagged
        // with that entry.
        return null;
    }

    /**
     * Dereferences box without a check, so it is only called for feeds that are listed and carry a
     * box.
     */
    private boolean subscribed(String name) {
        return ((FeedEntry) box(name).getTag()).isSubscribed();
    }

    @Test
    public void failedCatalogRetriesThenSubscribesAndUnsubscribes() throws Exception {
        // The shipped catalog file is read from the working directory as UTF-8 and served at the
        // path the first load uses.
        served.put("/catalog.properties", new String(Files.readAllBytes(Paths.get("stubs/www/catalog.properties")), "UTF-8"));
        // The start stores the default feeds, Hacker News among them.
        FreaderTopicMaterial home = open(0);
        ((DrawerLayout) home.findViewById(R.id.freader_topic_material_navigation_layout)).openDrawer(Gravity.LEFT, false);
        home.findViewById(R.id.action_show_catalog_button).performClick();
        // The catalog is started for a result, so its intent is taken from the home shadow and
        // replayed in a freshly built activity.
        FreaderFeedCatalog activity = Robolectric.buildActivity(FreaderFeedCatalog.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        fragment = (FeedCatalogFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // Either outcome of the first load is accepted. The steps that follow only need it to have
        // finished.
        waitFor("the first load", () -> fragment.errorTextView.getVisibility() == View.VISIBLE || fragment.catalogAdapter != null);

        // This path is never put in served, so the load triggered by tapping the error text fails:
        // the error view shows and the list stays hidden.
        fragment.catalogUrl = url("/missing.properties");
        fragment.errorTextView.performClick();
        waitFor("the error view", () -> fragment.errorTextView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.catalogListView.getVisibility());

        fragment.catalogUrl = url("/catalog.properties");
        // The error image is a second retry trigger. This time the catalog URL is served, so the
        // list appears.
        fragment.errorImageView.performClick();
        waitFor("the catalog", () -> fragment.catalogListView.getVisibility() == View.VISIBLE && fragment.catalogAdapter != null);
        assertEquals(null, box("Hacker News"));
        assertTrue(!subscribed("Wired"));

        // Tapping the box stores the feed as a non-default technology row. The tag's entry then
        // reports subscribed, and a toast names the category.
        box("Wired").performClick();
        assertEquals(1, count("freader_rss_feeds", "feedName = 'Wired' AND feedCategory = 'technology' AND defaultFlag = 0"));
        waitFor("the subscribed box", () -> subscribed("Wired"));
        assertEquals(activity.getString(R.string.catalog_category_updated, "technology"), ShadowToast.getTextOfLatestToast().toString());

        // An article under Wired's feed URL is inserted so the unsubscription can be seen clearing
        // that feed's articles as well as its feed row.
        db().execSQL("INSERT INTO freader_articles (feedUrl, articleUrl, articleTitle) VALUES ('https://www.wired.com/feed/rss', 'http://127.0.0.1/a', 'A')");
        box("Wired").performClick();
        assertEquals(0, count("freader_rss_feeds", "feedName = 'Wired'"));
        waitFor("the removal", () -> count("freader_articles", null) == 0 && !subscribed("Wired"));

        // A reload with fewer categories than the open group's position opens the last one.
        served.put("/small.properties", "news={\"news\":[{\"feedName\":\"Town news\",\"feedUrl\":\"http://127.0.0.1/town\"}]}");
        fragment.catalogUrl = url("/small.properties");
        // Cleared along with the URL so the retry builds the list from the one-category catalog
        // alone.
        fragment.properties = null;
        fragment.errorImageView.performClick();
        // Before this, the technology group was open. The new catalog has one group, so the list
        // must expand group 0.
        waitFor("the smaller catalog", () -> fragment.catalogAdapter != null && fragment.catalogAdapter.getGroupCount() == 1 && fragment.catalogListView.isGroupExpanded(0));
    }
}
