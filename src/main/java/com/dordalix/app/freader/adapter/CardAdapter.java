/*
 * A RecyclerView adapter over two lists: allItems is the full set from the constructor or
 * setItems, and items is what is shown. ArticleFilter replaces only items, through showFiltered.
 * The star and share buttons carry their holder as a tag and route to onClick, which reads the
 * bound article from it. Images come from a Base64 string when the article has one, else from a
 * pool task when thumbnails are on. Every created holder's AdView is collected for ad callers.
 */
package com.dordalix.app.freader.adapter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.astuetz.PagerSlidingTabStrip;
import com.dordalix.app.freader.R;
import com.dordalix.app.freader.fragments.ArticleListFragment;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.FontSpan;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Article cards of one ArticleListFragment page. A tap on a card opens the article, the star saves
 * or removes it as a favorite, and share sends its title and link. getFilter narrows the cards to
 * those whose title or description holds the search text.
 */
public final class CardAdapter extends RecyclerView.Adapter<TopicViewHolder> implements Filterable, View.OnClickListener {

    /**
     * After a search this is a new list; otherwise it is the same object as allItems.
     */
    private List<Article> items;
    /**
     * The unfiltered list that each search starts from.
     */
    private List<Article> allItems;
    private ArticleListFragment fragment;
    private PagerSlidingTabStrip tabStrip;
    /**
     * An optional outer adapter that is also refreshed when the filter result changes.
     */
    private RecyclerView.Adapter parentAdapter;
    private List<AdView> adViews = new ArrayList<AdView>();
    private Filter filter;

    public CardAdapter(List<Article> items, ArticleListFragment fragment) {
        this.items = items;
        this.allItems = items;
        this.fragment = fragment;
    }

    public final List<Article> getItems() {
        return items;
    }

    /**
     * Drops any filter result, because both lists point at the new data. The adapter is not
     * notified here.
     */
    public final void setItems(List<Article> items) {
        this.items = items;
        this.allItems = items;
    }

    public final void setTabStrip(PagerSlidingTabStrip tabStrip) {
        this.tabStrip = tabStrip;
    }

    public final void setParentAdapter(RecyclerView.Adapter parentAdapter) {
        this.parentAdapter = parentAdapter;
    }

    public final List<AdView> getAdViews() {
        return adViews;
    }

    public final void pauseAd(AdView adView) {
        adView.pause();
    }

    public final void resumeAd(AdView adView) {
        adView.resume();
    }

    public final void destroyAd(AdView adView) {
        adView.destroy();
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public final TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_card, parent, false);
        TopicViewHolder holder = new TopicViewHolder(view, fragment);
        holder.favButton.setTag(holder);
        holder.favButton.setOnClickListener(this);
        holder.shareButton.setTag(holder);
        holder.shareButton.setOnClickListener(this);
        if (AppSettings.useAppFont) {
            holder.title.setTypeface(FontSpan.typefaceCache.get(AppSettings.fontBold));
            holder.description.setTypeface(FontSpan.typefaceCache.get(AppSettings.fontRegular));
            holder.updateTime.setTypeface(FontSpan.typefaceCache.get(AppSettings.fontRegular));
        }
        // Synchronized on the adapter, so adding here is serialized with other code that locks the
        // adapter. Nothing in this class removes an entry.
        synchronized (this) {
            adViews.add(holder.adView);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(TopicViewHolder holder, int position) {
        Article article = items.get(position);
        holder.setArticle(article);
        holder.title.setText(article.getTitle());
        // Read articles are drawn at half opacity.
        holder.title.setAlpha(article.isRead() ? 0.5f : 1.0f);
        holder.description.setText(article.getDescription());
        holder.updateTime.setText(article.getPubTime());
        // Local-feed articles always show a filled star. Others are looked up as favorites by
        // their trimmed link.
        boolean saved = fragment.isLocalFeed() || fragment.isFavorite(article.getLink().toString().trim());
        holder.favButton.setImageResource(saved ? R.drawable.star_on : R.drawable.star_off);
        // A recycled holder may still show the previous article's picture, so it is hidden and its
        // tag cleared first.
        holder.image.setTag(null);
        holder.image.setVisibility(View.GONE);
        // A stored Base64 image wins over the URL and is decoded on the UI thread. The URL is
        // fetched only when thumbnails are enabled.
        if (article.getImage() != null) {
            byte[] bytes = Base64.decode(article.getImage(), Base64.DEFAULT);
            holder.image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            holder.image.setVisibility(View.VISIBLE);
        } else if (article.getImageUrl() != null && AppSettings.showThumbnails) {
            holder.image.setTag(article.getImageUrl());
            new CardImageTask(holder.image, article.getImageUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public final void onClick(View view) {
        TopicViewHolder holder = (TopicViewHolder) view.getTag();
        Article article = holder.getArticle();
        // A holder clicked before any bind has no article, and the click is dropped.
        if (article == null) {
            return;
        }
        if (view == holder.favButton) {
            // An article that is not saved yet is added.
            fragment.toggleFavorite(!fragment.isFavorite(article.getLink().toString().trim()), article, holder.image);
        } else {
            // Any view other than the star counts as share. The text is the title, a newline, then
            // the link.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
            share.putExtra(Intent.EXTRA_TEXT, article.getTitle() + "\n" + article.getLink().toString());
            // createChooser always shows the picker, even if a default app is set.
            fragment.startActivity(Intent.createChooser(share, fragment.getString(R.string.share_article)));
        }
    }

    @Override
    public final Filter getFilter() {
        // One filter, so a newer query replaces a pending one instead of racing it.
        if (filter == null) {
            // Passing null for entries makes ArticleFilter work on this adapter.
            filter = new ArticleFilter(this, null);
        }
        return filter;
    }

    final List<Article> allArticles() {
        return allItems;
    }

    /** ArticleFilter's result: the cards shown, and the pager's titles that count them. */
    final void showFiltered(List<Article> found) {
        // Only items is replaced, so clearing the query brings every card back from allItems.
        items = found;
        notifyDataSetChanged();
        if (parentAdapter != null) {
            parentAdapter.notifyDataSetChanged();
        }
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
    }
}
