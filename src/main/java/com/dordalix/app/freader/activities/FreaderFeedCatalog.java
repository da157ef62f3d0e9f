/*
 * Hosts the feed catalog fragment under a toolbar used as the support action bar, whose up arrow
 * acts like back. The title can be drawn in the app font, and the fragment is added only on a
 * fresh start.
 */
package com.dordalix.app.freader.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.fragments.FeedCatalogFragment;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FontSpan;

public class FreaderFeedCatalog extends AppCompatActivity {

	private FeedCatalogFragment catalogFragment;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freader_feed_catalog);
		if(AppSettings.applyFullScreen && Build.VERSION.SDK_INT > AppSettings.fullscreenMinSdk) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.feed_catalog_toolbar);
		// The toolbar becomes the action bar only on Honeycomb or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setSupportActionBar(actionBarToolbar);
			ActionBar actionbar = getSupportActionBar();
			if(actionbar != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			    getSupportActionBar().setDisplayShowHomeEnabled(false);
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setDisplayUseLogoEnabled(false);
				getSupportActionBar().setHomeButtonEnabled(true);
				
				String actionbarTitle = getString(R.string.title_activity_freader_feed_catalog);
				// With the app font on, one FontSpan covers the title from 0 to its length, so
				// every character uses AppSettings.fontRegular.
				if(AppSettings.useAppFont) {
					SpannableString actionbarCustomTitle = new SpannableString(actionbarTitle);
					actionbarCustomTitle.setSpan(new FontSpan(this, AppSettings.fontRegular), 0, actionbarCustomTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					actionbar.setTitle(actionbarCustomTitle);
				}
				else {
					actionbar.setTitle(actionbarTitle);
				}
				actionbar.show();
			}
		}
		
		// A new fragment is made on every create but added only without saved state; after a
		// restore the framework re-attaches its own copy, and this field holds an unattached
		// instance.
		catalogFragment = new FeedCatalogFragment();
		if(savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, catalogFragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.freader_feed_catalog, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		int id = item.getItemId();
		// The up arrow goes through onBackPressed, so it behaves like the back key.
		if(id == android.R.id.home) {
			onBackPressed();
		}
		else if (id == R.id.action_settings) {
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
