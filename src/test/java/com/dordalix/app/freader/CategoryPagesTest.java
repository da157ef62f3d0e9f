/*
 * Tests the article pages of a topic end to end. Feeds are inserted into the database and served
 * by the local server. The tests check parsing and ordering, page titles, the stored row counts,
 * the error view and retry, duplicate filtering on refresh, and the cap on shown articles. Each
 * check waits for a card count through cards, because loads finish off the main thread.
 */
package com.dordalix.app.freader;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.dordalix.app.freader.activities.FreaderTopicMaterial;
import com.dordalix.app.freader.fragments.ArticleListFragment;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.FeedParser;
import com.github.florent37.materialviewpager.MaterialViewPager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** Category pages: a page per feed, its cards, sync, error and retry, refresh, and the sync rules. */
public class CategoryPagesTest extends HomeTestBase {

    @Test
    public void pagesListStoredThenSyncedArticlesNewestFirst() throws Exception {
        // An undated item whose image source is unquoted is kept and sorts after the dated ones.
        served.put("/rss", rss(item("Old news", "http://a.example/1", "01"), "<item><title>Undated news</title><link>http://a.example/0</link>"
                + "<description>&lt;img src=http://a.example/0.png&gt;Plain</description></item>", item("New news", "http://a.example/2", "03")));
        // The feed declares its own encoding; an id that is no URL leaves the entry's link.
        server.createContext("/atom", exchange -> {
            // Encoded as ISO-8859-1 to match the declared encoding, so the accented title survives
            // only if the parser honours the XML declaration.
            byte[] bytes = ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Blog</title>"
                    + "<entry><title>Caf\u00e9 post</title><link href=\"http://b.example/1\"/><id>tag:b.example,2024:1</id>"
                    + "<updated>2024-06-01T10:00:00Z</updated><summary>Hello</summary></entry></feed>").getBytes(StandardCharsets.ISO_8859_1);
            // An exact content length is sent, so the body is not chunked.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // Atom blog is added first and becomes page 0. Rss news becomes page 1.
        addFeed("Atom blog", "/atom");
        addFeed("Rss news", "/rss");
        // A feed whose stored category is not in the list is titled by its name alone.
        db().execSQL("UPDATE freader_rss_feeds SET feedCategory = ? WHERE feedName = ?", new Object[]{"gone", "Rss news"});
        FreaderTopicMaterial activity = open(0);

        // Page 1 must show three cards: the day-03 item, then the day-01 item, then the undated
        // one.
        List<Article> rssCards = cards(1, 3).getArticleAdapter().getItems();
        assertEquals("New news", rssCards.get(0).getTitle());
        assertEquals("Old news", rssCards.get(1).getTitle());
        assertEquals("Undated news", rssCards.get(2).getTitle());
        // Parsing the same feed directly and sorting it checks that Article's own ordering puts
        // the undated item last, not only the page.
        List<Article> fetched = new FeedParser().fetch(url("/rss"));
        Collections.sort(fetched);
        assertEquals("Undated news", fetched.get(2).getTitle());
        Article post = cards(0, 1).getArticleAdapter().getItems().get(0);
        assertEquals("Caf\u00e9 post", post.getTitle());
        assertEquals("http://b.example/1", post.getLink().toString());
        // The Atom feed's stored category none appears as [None] after its name. The feed moved to
        // a missing category shows only its name.
        assertEquals("Atom blog [None]", ((MaterialViewPager) activity.findViewById(R.id.materialViewPager)).getViewPager().getAdapter().getPageTitle(0));
        assertEquals("Rss news", ((MaterialViewPager) activity.findViewById(R.id.materialViewPager)).getViewPager().getAdapter().getPageTitle(1));
        // The description comes from the item's description element, which item() builds as "About
        // " plus the title.
        assertEquals("About New news", ((TextView) card(page(1), 0).findViewById(R.id.topic_description)).getText().toString());
        // All three RSS items were stored under the feed's URL.
        assertEquals(3, count("freader_articles", "feedUrl=?", url("/rss")));

        // Opened again, the page shows the stored articles, and a sync adds the feed's new item.
        served.put("/rss", rss(item("Newest news", "http://a.example/3", "05")));
        controller.pause().stop().destroy();
        open(0);
        // Four cards: the three stored ones plus the newly synced item, which sorts first.
        assertEquals("Newest news", cards(1, 4).getArticleAdapter().getItems().get(0).getTitle());
    }

    @Test
    public void unreachableFeedShowsErrorAndTapRetries() throws Exception {
        // The path has no entry in served yet, so the server answers 404 and the page shows its
        // error view.
        addFeed("Later", "/later");
        FreaderTopicMaterial activity = open(0);
        waitFor("error view", () -> page(0) != null && page(0).getView().findViewById(R.id.rss_feed_error_image_view).getVisibility() == View.VISIBLE);

        // Serving the path now lets the retry succeed.
        served.put("/later", rss(item("Back online", "http://c.example/1", "02")));
        page(0).getView().findViewById(R.id.rss_feed_error_image_view).performClick();
        assertEquals("Back online", cards(0, 1).getArticleAdapter().getItems().get(0).getTitle());
        // The retry hides the error text as well as the image.
        assertEquals(View.GONE, page(0).getView().findViewById(R.id.rss_feed_error_text_view).getVisibility());
    }

    @Test
    public void pullToRefreshStoresOnlyNewItemsByUrlAndTitle() throws Exception {
        served.put("/rss", rss(item("Alpha", "http://d.example/1", "01"), item("Beta", "http://d.example/2", "02")));
        addFeed("News", "/rss");
        open(0);
        // Waits for the first sync to store Alpha and Beta.
        cards(0, 2);

        // Same URL under a new title, same title under a new URL: both are duplicates.
        served.put("/rss", rss(item("Alpha renamed", "http://d.example/1", "03"), item("Beta", "http://d.example/9", "03"),
                item("Gamma", "http://d.example/3", "04")));
        pullToRefresh(page(0));
        // Only Gamma is new, so the page grows from two cards to three and the table holds three
        // rows.
        assertEquals("Gamma", cards(0, 3).getArticleAdapter().getItems().get(0).getTitle());
        assertEquals(3, count("freader_articles", null));
        // Finished loads leave the list of running tasks.
        waitFor("no running tasks", ArticleListFragment.pendingTasks::isEmpty);
    }

    @Test
    public void articlesOverTheShowLimitMoveToDeleted() throws Exception {
        // With a limit of two, the oldest of the three items is not kept among the articles. It is
        // recorded in the deleted-articles table instead.
        setPref("num_articles_to_show", "2");
        served.put("/rss", rss(item("One", "http://e.example/1", "01"), item("Two", "http://e.example/2", "02"),
                item("Three", "http://e.example/3", "03")));
        addFeed("News", "/rss");
        open(0);

        assertEquals("Three", cards(0, 2).getArticleAdapter().getItems().get(0).getTitle());
        assertEquals(2, count("freader_articles", null));
        assertEquals(1, count("freader_deleted_articles", "articleUrl=?", "http://e.example/1"));
    }

    /**
     * Calls the refresh listener directly, since no gesture is simulated. The listener is read
     * from SwipeRefreshLayout's private mListener field by reflection, which ties this helper to
     * that field name.
     */
    static void pullToRefresh(ArticleListFragment page) throws Exception {
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.pullToRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
