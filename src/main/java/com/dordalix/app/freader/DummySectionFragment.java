/*
 * Inflates one pager page and writes its section number, taken from the fragment arguments, into
 * the section label.
 */
package com.dordalix.app.freader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class DummySectionFragment extends Fragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View rootView = inflater.inflate(
				R.layout.fragment_test_dummy, container, false);
		TextView textView = (TextView) rootView
				.findViewById(R.id.section_label);
		// The arguments must be set before the view is built. SectionsPagerAdapter stores position
		// plus one, so page 0 shows 1.
		textView.setText(Integer.toString(getArguments().getInt(
				ARG_SECTION_NUMBER)));
		return rootView;
	}
	
	private static final String ARG_SECTION_NUMBER = "section_number";
	
}
