/*
 * Forwards taps on catalog subscribe buttons to the adapter's fragment, passing the clicked view
 * to toggleSubscription.
 */
package com.dordalix.app.freader.adapter;

import android.view.View;

final class CatalogClickListener implements View.OnClickListener {
		
		CatalogClickListener(FeedCatalogAdapter adapter){
			this.adapter=adapter;
		}
		
		@Override
		public final void onClick(final View v) {
			adapter.fragment.toggleSubscription(v);			
		}
		
		private FeedCatalogAdapter adapter;

}
