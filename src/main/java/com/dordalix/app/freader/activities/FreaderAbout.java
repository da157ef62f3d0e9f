/*
 * Shows the about screen as one fragment in a layout with the action bar hidden and, if enabled,
 * full screen. The fragment is added only on a fresh start, so after a state restore the field
 * stays null.
 */
package com.dordalix.app.freader.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.AppSettings;

public class FreaderAbout extends Activity {

	private AboutFragment aboutFragment;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// the fragment is only created on a fresh start, not after a restore
		if(aboutFragment != null) {
			// Runs after the default back handling has begun finishing the activity.
			aboutFragment.restoreVersionText();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen needs the setting on and an API level strictly above
		// AppSettings.fullscreenMinSdk; an equal level keeps the status bar.
		if(AppSettings.applyFullScreen && Build.VERSION.SDK_INT > AppSettings.fullscreenMinSdk) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		getActionBar().hide();
		setContentView(R.layout.activity_freader_about);
		if(savedInstanceState == null) {
			aboutFragment = new AboutFragment();
			getFragmentManager().beginTransaction().add(R.id.container, aboutFragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
