/*
 * Pages state-saving fragments from a caller-supplied list of article web fragments. getItem and
 * getCount read that list directly. setPrimaryItem keeps each fragment's shown and foreground
 * flags in step with the page in front, and currentPosition remembers that page.
 */
package com.dordalix.app.freader.adapter;

import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dordalix.app.freader.activities.FreaderWebBrowserPager;
import com.dordalix.app.freader.fragments.ArticleWebFragment;
import com.dordalix.app.freader.R;

import java.util.List;

public final class WebPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Private, so every instance is built with a fragment list.
	 */
	private WebPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public WebPagerAdapter(FragmentManager fm, List<ArticleWebFragment> frags) {
		this(fm);
		this.fragments = frags;
	}

	@Override
	public final Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public final int getCount() {
		return fragments.size();
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		return null;
	}
	
	// Tracks the page now in front: the old one and its neighbours are
	// released, the new one is shown and its neighbours are prepared.
	@Override
	public final void setPrimaryItem(ViewGroup container, int position, Object object){
		
		super.setPrimaryItem(container, position, object);
		
		// Repeated calls for the page already in front return early, so refreshAfterLoad runs once
		// per page change.
		if(position == currentPosition){
			return;
		}
				
		// Skipped on the first call, while currentPosition is still -1. For example, moving from
		// page 3 to page 4 hides 3 and clears foreground on 2 and 4, then shows 4 and sets
		// foreground on 3 and 5.
		if ( currentPosition>=0 && fragments!=null && fragments.size()>0 && fragments.get(currentPosition)!=null){
			fragments.get(currentPosition).setShown(false);
			
			if ((currentPosition-1)>=0 && fragments.get(currentPosition-1)!=null)
				fragments.get(currentPosition-1).setForeground(false);
			
			if ((currentPosition+1)<fragments.size() && fragments.get(currentPosition+1)!=null)
				fragments.get(currentPosition+1).setForeground(false);
			
		}

		currentPosition = position;
		
		if (fragments!=null && fragments.size()>0 && fragments.get(position)!=null){
			
			fragments.get(position).setShown(true);
						
			ArticleWebFragment web = fragments.get(position);
			
			// Expands the app bar with animation when the page's activity is
			// FreaderWebBrowserPager, so a newly shown page starts with the bar open.
			if (web.getActivity() != null && web.getActivity() instanceof FreaderWebBrowserPager){
				
				((AppBarLayout)((FreaderWebBrowserPager) web.getActivity()).findViewById(R.id.appbar)).setExpanded(true, true);
          	
			}
			
			
			fragments.get(position).refreshAfterLoad();

			
			
			if ((position-1)>=0 && fragments.get(position-1)!=null)
				fragments.get(position-1).setForeground(true);
			
			if ((position+1)<fragments.size() && fragments.get(position+1)!=null)
				fragments.get(position+1).setForeground(true);
			
		}

	}
	
	private List<ArticleWebFragment> fragments;
	
	/**
	 * -1 means no page has been in front yet.
	 */
	private int currentPosition = -1;
	
}
