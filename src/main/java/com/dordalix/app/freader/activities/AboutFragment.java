/*
 * Inflates the about layout and fills the about_version format string with the version name of the
 * app's own package. The result is kept in versionText, so restoreVersionText can put that line
 * back after other code has shown something else in the same TextView.
 */
package com.dordalix.app.freader.activities;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordalix.app.freader.R;

/**
 * The about screen: the app's name and its installed version.
 */
public class AboutFragment extends Fragment {

	private TextView versionView;
	/**
	 * Stays empty when the package lookup fails, so the line is then blank.
	 */
	private String versionText = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_freader_about, container, false);
		versionView = (TextView) view.findViewById(R.id.about_version);
		try {
			// NameNotFoundException is only logged, and the view is still returned.
			versionText = getString(R.string.about_version, getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		restoreVersionText();
		return view;
	}

	/**
	 * Puts the version line back in place of any other message shown there.
	 */
	public void restoreVersionText() {
		// Null until onCreateView has run, so an earlier call does nothing.
		if (versionView != null) {
			versionView.setText(versionText);
		}
	}
}
