/*
 * When the pager settles on a page, selects the action bar tab at the same index, keeping the tabs
 * in step with swipes.
 */
package com.dordalix.app.freader;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;

final class TabPageListener extends ViewPager.SimpleOnPageChangeListener {
		
		private ActionBar actionBar;
		
		TabPageListener(Test test, ActionBar actionBar){
			this.actionBar=actionBar;
		}
		
		@Override
		public final void onPageSelected(int position) {
			actionBar.setSelectedNavigationItem(position);
		}

	}
