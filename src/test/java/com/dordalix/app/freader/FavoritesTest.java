/*
 * Follows the star end to end. The first tap stores the article URL and image as a saved row, the
 * second deletes the row, and isFavorite follows both. After a third tap, topic 11 lists the saved
 * article. Removing it there shows an undo bar that brings it back, and without undo the row is
 * deleted once the bar runs out.
 */
package com.dordalix.app.freader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.dordalix.app.freader.fragments.ArticleListFragment;

import org.junit.Test;

/** The star saves an article with its image and removes it; in Favorites a removal can be undone. */
public class FavoritesTest extends HomeTestBase {

    @Test
    public void starSavesAndRemovesAndFavoritesUndo() throws Exception {
        // Any non-empty body makes this path answer 200 for the card's image request.
        served.put("/img.png", "image");
        served.put("/rss", rss(item("Plain", "http://g.example/1", "01"),
                "<item><title>Pictured</title><link>http://g.example/2</link><media:content url=\"" + url("/img.png")
                        + "\"/><pubDate>Mon, 03 Jun 2024 10:00:00 +0000</pubDate></item>"));
        addFeed("News", "/rss");
        open(0);
        ArticleListFragment page = cards(0, 2);
        View card = card(page, 0);
        // The star is pressed only after the image is visible, and the saved row is then expected
        // to carry an image value.
        waitFor("the card's image", () -> card.findViewById(R.id.topic_image).getVisibility() == View.VISIBLE);

        card.findViewById(R.id.topic_fav_button).performClick();
        try (Cursor saved = db().query("freader_saved_articles", null, null, null, null, null, null)) {
            saved.moveToFirst();
            assertEquals("http://g.example/2", saved.getString(saved.getColumnIndex("articleUrl")));
            assertNotNull(saved.getString(saved.getColumnIndex("articleImg")));
        }
        assertTrue(page.isFavorite("http://g.example/2"));
        card(page, 0).findViewById(R.id.topic_fav_button).performClick();
        assertEquals(0, count("freader_saved_articles", null));
        assertFalse(page.isFavorite("http://g.example/2"));
        // The third tap saves the article again, so topic 11 has one entry to list.
        card(page, 0).findViewById(R.id.topic_fav_button).performClick();
        controller.pause().stop().destroy();

        // Topic 11 is the last of the 12 grid tiles, the Favorites page.
        open(11);
        ArticleListFragment favorites = cards(0, 1);
        card(favorites, 0).findViewById(R.id.topic_fav_button).performClick();
        View undoBar = favorites.getView().findViewById(R.id.favoriteUndoNotificationBar);
        // The bar must be showing while the card has already left the list.
        waitFor("the undo bar", () -> undoBar.getVisibility() == View.VISIBLE && favorites.getArticleAdapter().getItemCount() == 0);
        undoBar.findViewById(R.id.favoriteUndoNotificationBar_button).performClick();
        assertEquals("Pictured", cards(0, 1).getArticleAdapter().getItems().get(0).getTitle());
        assertEquals(1, count("freader_saved_articles", null));

        // Without undo the removal is final once the bar's time is up.
        card(favorites, 0).findViewById(R.id.topic_fav_button).performClick();
        // Polls because the deletion happens only after the bar's time has passed.
        waitFor("the saved row to go", () -> count("freader_saved_articles", null) == 0);
        assertEquals(0, favorites.getArticleAdapter().getItemCount());
    }
}
