/*
 * Drives the topic home screen through its search box, the share button on an article card, and
 * the first-run showcase with its catalog snackbar. Each test registers a feed with the base class
 * and opens category 0. It then acts on views found by id and reads the started activities back
 * from the Robolectric shadow.
 */
package com.dordalix.app.freader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.dordalix.app.freader.activities.FreaderFeedCatalog;
import com.dordalix.app.freader.activities.FreaderTopicMaterial;
import com.github.florent37.materialviewpager.MaterialViewPager;

import org.junit.Test;

import java.time.Duration;

/** Search, share, the first-run showcase and the catalog hint. */
public class SearchShareTest extends HomeTestBase {

    @Test
    public void searchFiltersTheOpenPageAndShareSendsTheArticle() throws Exception {
        served.put("/rss", rss(item("Alpha", "http://h.example/1", "01"), item("Beta", "http://h.example/2", "02")));
        addFeed("News", "/rss");
        FreaderTopicMaterial activity = open(0);
        // Waiting for two cards makes sure both items are listed before the filter narrows them.
        cards(0, 2);
        Toolbar toolbar = ((MaterialViewPager) activity.findViewById(R.id.materialViewPager)).getToolbar();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        // Passing false updates the query without submitting it, so the list filters as typed. The
        // lowercase "alp" still matches "Alpha" and leaves one card.
        search.setQuery("alp", false);
        assertEquals("Alpha", cards(0, 1).getArticleAdapter().getItems().get(0).getTitle());

        card(page(0), 0).findViewById(R.id.topic_share_button).performClick();
        // The share button starts a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Alpha\nhttp://h.example/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showcaseAndCatalogHintOpensCatalog() throws Exception {
        addFeed("Only one", "/none");
        FreaderTopicMaterial activity = open(0);
        assertEquals(1, spotlights(activity.getWindow().getDecorView()));
        // Advancing the main looper by three seconds gives the snackbar time to appear before its
        // action view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View action = activity.findViewById(R.id.snackbar_action);
        action.performClick();
        Intent catalog = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreaderFeedCatalog.class.getName(), catalog.getComponent().getClassName());
    }

    /**
     * Counts every view in the tree whose simple class name is SpotlightView, matching by name
     * rather than by type, and recurses into each ViewGroup's children. The showcase test expects
     * exactly one.
     */
    private static int spotlights(View view) {
        int found = view.getClass().getSimpleName().equals("SpotlightView") ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found += spotlights(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }
}
