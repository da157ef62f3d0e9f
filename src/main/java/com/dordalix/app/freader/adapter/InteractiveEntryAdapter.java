/*
 * Binds articles to list rows and supports text filtering by swapping the list the view reads. It
 * keeps two references: items, the full set, and shown, which getCount, getItem and getView use.
 * Both point to the same list until showFiltered installs a filter result built from the
 * allArticles copy. Thumbnails come from the optional images list by row position, or are decoded
 * from each article's Base64 image.
 */
package com.dordalix.app.freader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.helper.TextIndentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a topic page (InteractiveFragment): title, time and text of each article, read ones
 * greyed. The title view carries the article URL as its content description. The filter keeps the
 * rows whose title or text holds the query.
 */
public final class InteractiveEntryAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<Article> items;
    /**
     * The same object as items unless a filter result was installed, so changes made through one
     * are seen in the other only while unfiltered.
     */
    private List<Article> shown;
    /**
     * Indexed by shown position, not by article, so after filtering row k takes the k-th thumbnail
     * of this list.
     */
    private List<Bitmap> images;

    /**
     * @param images thumbnails by row; null decodes each article's stored image
     */
    public InteractiveEntryAdapter(Context context, List<Article> items, List<Bitmap> images) {
        this.context = context;
        this.items = items;
        this.shown = items;
        this.images = images;
    }

    /**
     * Installing a new list also drops any active filter; this does not call notifyDataSetChanged,
     * so the caller must do that for the view to refresh.
     */
    public final void setItems(List<Article> items) {
        this.items = items;
        this.shown = items;
    }

    /**
     * @return the rows as shown, filtered or not
     */
    public final List<Article> getEntries() {
        return shown;
    }

    @Override
    public final int getCount() {
        return shown.size();
    }

    @Override
    public final Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so text, colour, image and visibility are all set again below
        // for every call and nothing from the previous article stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.interactive_entry, parent, false);
        }
        Article article = shown.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.topic_title);
        TextView time = (TextView) convertView.findViewById(R.id.topic_updatetime);
        TextView description = (TextView) convertView.findViewById(R.id.topic_description);
        ImageView image = (ImageView) convertView.findViewById(R.id.topic_image);

        title.setText(article.getTitle());
        // TopicItemLongClickListener reads the article URL back from this description, so it must
        // stay the link.
        title.setContentDescription(article.getLink().toString());
        title.setTextColor(article.isRead() ? Color.GRAY : Color.BLACK);
        time.setText(article.getPubTime());
        // HTML markup is flattened to plain text and trimmed; a null description shows an empty
        // string.
        description.setText(article.getDescription() != null ? Html.fromHtml(article.getDescription()).toString().trim() : "");
        if (AppSettings.useAppFont) {
            title.setTypeface(FontSpan.typefaceCache.get(AppSettings.fontBold));
            description.setTypeface(FontSpan.typefaceCache.get(AppSettings.fontRegular));
        }

        Bitmap bitmap = null;
        if (AppSettings.showThumbnails) {
            // The supplied list wins for the positions it covers; beyond its size, or when it is
            // null, the stored image is decoded. For example, with 3 thumbnails, the row at
            // position 3 decodes its own.
            if (images != null && position < images.size()) {
                bitmap = images.get(position);
            } else if (article.getImage() != null) {
                byte[] bytes = Base64.decode(article.getImage(), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        image.setImageBitmap(bitmap);
        // GONE rather than INVISIBLE, so a row without a thumbnail gives its text the full width.
        image.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        if (bitmap != null) {
            // A long text wraps under the thumbnail instead of running beside it.
            TextIndentHelper.applyHangingIndent(description.getText().toString(), image, description,
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), 0);
        }
        return convertView;
    }

    @Override
    public final Filter getFilter() {
        return new ArticleFilter(null, this);
    }

    final List<Article> allArticles() {
        // A copy, so filtering works on a snapshot that later changes to items do not alter.
        return new ArrayList<Article>(items);
    }

    final void showFiltered(List<Article> found) {
        // Replaces only the shown list; items keeps the full set for the next filter pass.
        shown = found;
        notifyDataSetChanged();
    }
}
