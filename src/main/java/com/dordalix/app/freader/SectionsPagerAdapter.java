package com.dordalix.app.freader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Locale;

/**
 * A pager adapter that returns a fragment corresponding to one
 * of the sections/tabs/pages.
 */
public final class SectionsPagerAdapter extends FragmentPagerAdapter {

	private Test activity;
	
	public SectionsPagerAdapter(Test activity, FragmentManager fm) {
		super(fm);
		this.activity=activity;
	}

	@Override
	public final Fragment getItem(int position) {
		// Instantiates the fragment for the given page: a
		// DummySectionFragment with the page number as its lone argument.

		Fragment fragment = new DummySectionFragment();
		Bundle args = new Bundle();
		// Numbering is 1-based, so page 0 shows "1".
		args.putInt(ARG_SECTION_NUMBER, position+1);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Must stay equal to the number of cases in getPageTitle(int), or later pages get a null title.
	 */
	@Override
	public final int getCount() {
		// Show 6 total pages.
		return 6;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		Locale l = Locale.getDefault();
		// Titles repeat: pages 3 to 5 reuse the titles of pages 0 to 2. All titles are upper-cased
		// in the default locale.
		switch (position) {
		case 0:
			return activity.getString(R.string.title_section1).toUpperCase(l);
		case 1:
			return activity.getString(R.string.title_section2).toUpperCase(l);
		case 2:
			return activity.getString(R.string.title_section3).toUpperCase(l);
		case 3:
			return activity.getString(R.string.title_section1).toUpperCase(l);
		case 4:
			return activity.getString(R.string.title_section2).toUpperCase(l);
		case 5:
			return activity.getString(R.string.title_section3).toUpperCase(l);
		
		}
		return null;
	}
	
	/**
	 * Must match the key read by DummySectionFragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	
}
