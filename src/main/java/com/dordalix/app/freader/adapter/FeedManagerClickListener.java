/*
 * Forwards taps on a feed's remove button to the adapter's fragment, passing the clicked view to
 * showFeedOptionsDialog.
 */
package com.dordalix.app.freader.adapter;

import android.view.View;

final class FeedManagerClickListener implements View.OnClickListener {
		
		FeedManagerClickListener(FeedManagerAdapter adapter){
			this.adapter=adapter;
		}
		
		@Override
		public final void onClick(final View v) {
			adapter.fragment.showFeedOptionsDialog(v);		
		}
		
		private FeedManagerAdapter adapter;

}
