/*
 * Caches the child views of one article row in a RecyclerView, including an ad banner area, so
 * binding code can fill them without repeated lookups. The whole row is the click target: a tap
 * hands the article last given to setArticle to the fragment's openArticle.
 */
package com.dordalix.app.freader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalix.app.freader.fragments.ArticleListFragment;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.R;

class TopicViewHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener {

	public TopicViewHolder(View itemView, ArticleListFragment fragment) {

		super(itemView);

		this.itemView = itemView;

		this.fragment = fragment;

		image = (ImageView) itemView.findViewById(R.id.topic_image);

		title = (TextView) itemView.findViewById(R.id.topic_title);

		description = (TextView) itemView
				.findViewById(R.id.topic_description);

		updateTime = (TextView) itemView
				.findViewById(R.id.topic_updatetime);

		shareButton = (ImageButton) itemView
				.findViewById(R.id.topic_share_button);

		favButton = (ImageButton) itemView
				.findViewById(R.id.topic_fav_button);
		
		separator = (View) itemView
				.findViewById(R.id.adSeparator);		
		
		// Every lookup runs on the row's own view. An id absent from the inflated layout leaves
		// its field null.
		adView  = (com.google.android.gms.ads.AdView) itemView
				.findViewById(R.id.bannerAdViewEntry);
		
		progressBar  = (ProgressBar) itemView
				.findViewById(R.id.adLoadingProgress);
		
		networkDownImage  = (ImageView) itemView
				.findViewById(R.id.adNetworkDown);

		// Registered once per holder, so each row opens whatever article is set when it is tapped,
		// and rebinding only needs setArticle.
		itemView.setOnClickListener(this);

	}

	public final Article getArticle() {
		return article;
	}

	/**
	 * Must be called on every bind, or a recycled holder opens the previous item's article.
	 */
	public final void setArticle(Article article) {
		this.article = article;
	}

	public final View getItemView() {
		return itemView;
	}

	@Override
	public void onClick(View view) {

		// Opens the article only when both the fragment and the article are set.
		if (fragment != null && article != null) {

			fragment.openArticle(article);

		} else {
			Toast.makeText(fragment.getActivity(), "oops!", Toast.LENGTH_SHORT)
					.show();
		}

	}

	protected ImageView image;

	protected TextView title;

	protected TextView description;

	protected TextView updateTime;

	protected ImageButton shareButton;

	protected ImageButton favButton;

	protected View separator;

	protected com.google.android.gms.ads.AdView adView;

	protected ProgressBar progressBar;

	protected ImageView networkDownImage;

	private View itemView;

	private Article article;

	private ArticleListFragment fragment;

}
