/*
 * Uses the CardAdapter when it is set; otherwise the InteractiveEntryAdapter must be non-null.
 * performFiltering runs on Filter's worker thread over the adapter's full list, never the filtered
 * one, so each query starts from all articles. publishResults then runs on the UI thread and hands
 * the matches to the same adapter.
 */
package com.dordalix.app.freader.adapter;

import android.widget.Filter;

import com.dordalix.app.freader.helper.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * The search filter of both article lists, CardAdapter's cards or InteractiveEntryAdapter's rows:
 * keeps the articles that match the query off the UI thread, then has the adapter show them.
 */
final class ArticleFilter extends Filter {
    private final CardAdapter cards;
    private final InteractiveEntryAdapter entries;

    ArticleFilter(CardAdapter cards, InteractiveEntryAdapter entries) {
        this.cards = cards;
        this.entries = entries;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence text) {
        List<Article> found = new ArrayList<Article>();
        for (Article article : cards != null ? cards.allArticles() : entries.allArticles()) {
            // Article.matches decides whether an article matches, and the full list's order is
            // kept.
            if (article.matches(text)) {
                found.add(article);
            }
        }
        FilterResults results = new FilterResults();
        // publishResults reads only values; count is filled to keep Filter's contract.
        results.values = found;
        results.count = found.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void publishResults(CharSequence text, FilterResults results) {
        if (cards != null) {
            cards.showFiltered((List<Article>) results.values);
        } else {
            entries.showFiltered((List<Article>) results.values);
        }
    }
}
