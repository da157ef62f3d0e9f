/*
 * Backs up and restores the user's own feeds and saved articles through a Java properties file,
 * and hosts the feed manager fragment. Each topic key maps to a JSON string for an object whose
 * single field, named like the key, is an array of rows; saved articles use the category name at
 * index 11 the same way. backupFeeds, restoreFeeds and renumberFeedPositions all use the database
 * handles opened in onCreate, so they cannot run before it. The options menu fixes the backup
 * paths and starts a FeedBackupTask on the thread pool, and showStatusMessage lets background work
 * post text to the UI thread.
 */
package com.dordalix.app.freader.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import com.dordalix.app.freader.fragments.FeedManagerFragment;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreaderFeedManager extends AppCompatActivity {

	/**
	 * The folder name is appended to AppSettings.backupFileLocation unless that location already
	 * ends with it.
	 */
	private static String backupFileName = "freaderbkp.fbkp";
	private static String backupDirName = "Freader_Backup";
	/**
	 * Set by the options menu before a task starts; restoreFeeds also overwrites backupFilePath
	 * with the file it reads.
	 */
	String backupDir, backupFilePath;
	FeedManagerFragment managerFragment;
	/**
	 * Both come from the shared FreaderDatabaseHelper instance in onCreate and are null until
	 * then.
	 */
	private SQLiteDatabase readDb, writeDb;
	private FreaderDatabaseHelper databaseHelper;
	
	/**
	 * Loads the properties file and inserts every backed-up user feed for category indexes 0 to 10
	 * and every saved article under index 11. Rows are added to what the tables already hold;
	 * nothing is deleted first. A JSON error in one topic ends only that topic, keeping rows
	 * already inserted and skipping its renumbering, and the loop continues; any read or parse
	 * failure makes the result false.
	 */
	final boolean restoreFeeds(String backupFile) {
		
		boolean result = true;
		backupFilePath = backupFile;
		Properties backupProperties = new Properties();
		File bkpFile = new File(backupFile);
		try (FileInputStream backupStream = new FileInputStream(bkpFile)) {
			backupProperties.load(backupStream);
		} catch (FileNotFoundException e) {
			result = false;
			e.printStackTrace();
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		}
		
		// When the file could not be loaded, no database work is done.
		if(result) {
			ContentValues cv = new ContentValues();
			for(int i = 0; i <= 10; i++) {
				try {
					// Counts the topic's built-in feeds (defaultFlag 1) so that restored positions
					// start after them.
					int lastTopicPosition = 0;
					String selection = "feedCategory =? AND defaultFlag =?";
					String[] values = {FreaderTopic.categoryNames[i], String.valueOf(1)};
					Cursor freaderCursor = readDb.query("freader_rss_feeds", null, selection, values, null, null, null);
					if(freaderCursor != null && freaderCursor.getCount() > 0) {
						lastTopicPosition += freaderCursor.getCount();
					}
					freaderCursor.close();
					String topicProperty = backupProperties.getProperty(FreaderTopic.categoryNames[i]);
					if(topicProperty != null && !topicProperty.equalsIgnoreCase("")) {

						JSONObject topicJsonObject = new JSONObject(topicProperty);
						JSONArray topicJsonArray = topicJsonObject.getJSONArray(FreaderTopic.categoryNames[i]);
						for(int j = 0; j < topicJsonArray.length(); j++) {
							JSONObject feedJsonObject = topicJsonArray.getJSONObject(j);
							cv.put("feedName", feedJsonObject.getString("feedName"));
							cv.put("feedUrl", feedJsonObject.getString("feedUrl"));
							cv.put("feedCategory", FreaderTopic.categoryNames[i]);
							// Shifts each backed-up position past the built-in feeds: with 3
							// built-in feeds, a saved position 1 becomes 4.
							cv.put("feedPosition", feedJsonObject.getInt("feedPosition") + lastTopicPosition);
							// Restored rows are always marked as user feeds.
							cv.put("defaultFlag", 0);
							cv.put("hiddenFlag", feedJsonObject.getInt("hiddenFlag"));
							writeDb.insert("freader_rss_feeds", null, cv);
							// The one ContentValues is reused, so it is cleared after each insert
							// and every row starts from an empty set.
							cv.clear();
						}
						// Renumbering closes the gaps or repeats left where restored rows join
						// feeds already in the topic.
						renumberFeedPositions(FreaderTopic.categoryNames[i]);
					}
					
				}catch (JSONException e) {
					result = false;
					e.printStackTrace();
				}
			}
			
			try {
				cv.clear();
				// Saved articles are inserted as new rows with feedUrl fixed to local.
				String savedArticlesProperty = backupProperties.getProperty(FreaderTopic.categoryNames[11]);
				if(savedArticlesProperty != null && !savedArticlesProperty.equalsIgnoreCase("")) {
					
					JSONObject savedArticlesJsonObject = new JSONObject(savedArticlesProperty);
					JSONArray savedArticlesJsonArray = savedArticlesJsonObject.getJSONArray(FreaderTopic.categoryNames[11]);
					for(int k = 0; k < savedArticlesJsonArray.length(); k++) {
						JSONObject articleJsonObject = savedArticlesJsonArray.getJSONObject(k);
						cv.put("feedUrl", "local");
						cv.put("articleTitle", articleJsonObject.getString("articleTitle"));
						cv.put("articleUrl", articleJsonObject.getString("articleUrl"));
						cv.put("articleDesc", articleJsonObject.getString("articleDesc"));
						cv.put("articleImg", articleJsonObject.getString("articleImg"));
						cv.put("articleImgUrl", articleJsonObject.getString("articleImgUrl"));
						cv.put("articlePubTime", articleJsonObject.getString("articlePubTime"));
						cv.put("articleTimeStamp", articleJsonObject.getString("articleTimeStamp"));
						cv.put("articleRead", articleJsonObject.getInt("articleRead"));
						writeDb.insert("freader_saved_articles", null, cv);
						cv.clear();
					}
				}
			} catch (JSONException e) {
				result = false;
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Collects the user feeds (defaultFlag 0) of category indexes 0 to 10 and all saved articles
	 * into properties, makes sure the backup folder exists and writes the file, replacing an
	 * earlier one. Topics without user feeds and an empty article table produce no key. A JSON,
	 * folder or IO failure sets the result to false, but later steps still run, so a file can be
	 * written even when false is returned.
	 */
	final boolean backupFeeds(String fullBackupFilePath, String fullBackupDir) {
		
		boolean result = true;
		File bkpFile = new File(fullBackupFilePath);
		Properties prop = new Properties();
		
		for(int i = 0; i <= 10; i++) {
			String selection = "feedCategory =? AND defaultFlag =?";
			String[] values = {FreaderTopic.categoryNames[i], String.valueOf(0)};
			Cursor freaderCursor = readDb.query("freader_rss_feeds", null, selection, values, null, null, "feedPosition ASC");
			if(freaderCursor != null && freaderCursor.getCount() > 0) {
				JSONObject freaderJsonObject;
				JSONArray freaderJsonArray;
				try {
					freaderJsonObject = new JSONObject();
					freaderJsonArray = new JSONArray();
					while(freaderCursor.moveToNext()) {
						JSONObject feedJsonObject = new JSONObject();
						feedJsonObject.put("feedName", freaderCursor.getString(freaderCursor.getColumnIndex("feedName")));
						feedJsonObject.put("feedUrl", freaderCursor.getString(freaderCursor.getColumnIndex("feedUrl")));
						// Positions are saved as 1-based ranks in the current order, dropping
						// gaps: stored positions 4, 7 and 9 are written as 1, 2 and 3.
						feedJsonObject.put("feedPosition", freaderCursor.getPosition() + 1);
						feedJsonObject.put("hiddenFlag", freaderCursor.getInt(freaderCursor.getColumnIndex("hiddenFlag")));
						freaderJsonArray.put(feedJsonObject);
					}
					freaderJsonObject.put(FreaderTopic.categoryNames[i], freaderJsonArray);
					prop.put(FreaderTopic.categoryNames[i], freaderJsonObject.toString());
				} catch (JSONException e) {
					result = false;
					e.printStackTrace();
				}
			}
			freaderCursor.close();
		}
		
		Cursor savedArticlesCursor = readDb.rawQuery("SELECT * FROM freader_saved_articles", null);
		if(savedArticlesCursor != null && savedArticlesCursor.getCount() > 0) {
			JSONObject savedArticlesJsonObject;
			JSONArray savedArticlesJsonArray;
			try {
				savedArticlesJsonObject = new JSONObject();
				savedArticlesJsonArray = new JSONArray();
				while(savedArticlesCursor.moveToNext()) {
					JSONObject articleJsonObject = new JSONObject();
					articleJsonObject.put("feedUrl", "local");
					articleJsonObject.put("articleTitle", savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("articleTitle")));
					articleJsonObject.put("articleUrl", savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("articleUrl")));
					articleJsonObject.put("articleDesc", savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("articleDesc")));
					// A missing image or image URL is written as the text null, because
					// JSONObject.put with a null value removes the key, and restoreFeeds reads
					// both keys with getString.
					if(savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("articleImg")) == null) {
						articleJsonObject.put("articleImg", "null");
					}
					else {
						articleJsonObject.put("articleImg", savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("articleImg")));
					}
					if(savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("articleImgUrl")) == null) {
						articleJsonObject.put("articleImgUrl", "null");
					}
					else {
						articleJsonObject.put("articleImgUrl", savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("articleImgUrl")).trim());
					}
					articleJsonObject.put("articlePubTime", savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("articlePubTime")));
					articleJsonObject.put("articleTimeStamp", savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("articleTimeStamp")));
					articleJsonObject.put("articleRead", savedArticlesCursor.getInt(savedArticlesCursor.getColumnIndex("articleRead")));
					savedArticlesJsonArray.put(articleJsonObject);
				}
				savedArticlesJsonObject.put(FreaderTopic.categoryNames[11], savedArticlesJsonArray);
				prop.put(FreaderTopic.categoryNames[11], savedArticlesJsonObject.toString());
			} catch (JSONException e) {
				result = false;
				e.printStackTrace();
			}
		}
		savedArticlesCursor.close();
		
		try {
			boolean bkpFileDirValid = true;
			File bkpFileDir = new File(fullBackupDir);
			// Only a path that neither exists nor is a folder gets created, and mkdir makes just
			// the last folder, so its parent must already exist; a plain file with that name fails
			// the check.
			if(!bkpFileDir.isDirectory() && !bkpFileDir.exists()) {
				if(!bkpFileDir.mkdir()) {
					bkpFileDirValid = false;
				}
			}
			else {
				if(bkpFileDir.isDirectory() && bkpFileDir.exists()) {
					bkpFileDirValid = true;
				}
				else {
					bkpFileDirValid = false;
				}
			}
			if(bkpFileDirValid) {
				// createNewFile returns false when the file already exists; that is ignored
				// because the stream below truncates and rewrites it.
				bkpFile.createNewFile();
			}
			else {
				result = false;
			}
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		}
		
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(bkpFile);
			// store writes the header comment and escapes the JSON text, so load in restoreFeeds
			// gets back the same strings.
			prop.store(outStream, "--- FREADER BACKUP FILE -- DO NOT MODIFY ---");
			
		} catch (FileNotFoundException e) {
			result = false;
			e.printStackTrace();
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		}
		finally {
			// Closing in finally releases the file even when store fails; a failed close also
			// makes the result false.
			if(outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					result = false;
					e.printStackTrace();
				}	
			}
		}
		return result;
	}
	
	// shows the given message in the app font on the UI thread
	static void showStatusMessage(FreaderFeedManager manager, String message) {
		SpannableString styledMessage = new SpannableString(message);
		// Because the display is posted with runOnUiThread, this can be called from a background
		// thread; both styled and plain text go to ShowMessageRunnable.
		styledMessage.setSpan(new FontSpan(manager, AppSettings.fontRegular), 0, styledMessage.length(), 0);
		manager.runOnUiThread(new ShowMessageRunnable(manager, styledMessage, message));
	}
	
	/**
	 * Gives one topic's user feeds consecutive positions right after its built-in feeds, keeping
	 * their current order. With 3 built-in feeds and user feeds at 4, 4 and 9, they become 4, 5
	 * and 6.
	 */
	private void renumberFeedPositions(String topicName) {
		int lastFeedPosition = 0;
		ContentValues currentCv = new ContentValues();
		String freaderSelection = "feedCategory =? AND defaultFlag =?";
		String[] freaderValues = {topicName, String.valueOf(1)};
		Cursor freaderCursor = readDb.query("freader_rss_feeds", null, freaderSelection, freaderValues, null, null, null);
		if(freaderCursor != null && freaderCursor.getCount() > 0) {
			// Both branches give the built-in count plus one, so with no built-in feeds numbering
			// starts at 1.
			lastFeedPosition = lastFeedPosition + freaderCursor.getCount() + 1;
		}
		else {
			lastFeedPosition = 1;
		}
		freaderCursor.close();
		
		String userFeedsSelection = "feedCategory =? AND defaultFlag =?";
		String[] userFeedsValues = {topicName, String.valueOf(0)};
		Cursor userFeedsCursor = readDb.query("freader_rss_feeds", null, userFeedsSelection, userFeedsValues, null, null, "feedPosition ASC");
		if(userFeedsCursor != null && userFeedsCursor.getCount() > 0) {
			while(userFeedsCursor.moveToNext()) {
				String feedurl = userFeedsCursor.getString(userFeedsCursor.getColumnIndex("feedUrl"));
				currentCv.put("feedPosition", lastFeedPosition);
				String whereClause = "feedUrl = ?";
				String[] whereArgs = {feedurl};
				// Rows are matched by feedUrl alone, so each update applies to every row that
				// shares that URL.
				writeDb.update("freader_rss_feeds", currentCv, whereClause, whereArgs);
				lastFeedPosition++;
				currentCv.clear();
			}
		}
		userFeedsCursor.close();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(AppSettings.applyFullScreen && Build.VERSION.SDK_INT > AppSettings.fullscreenMinSdk) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_freader_feed_manager);
		
		Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.feed_mgr_toolbar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setSupportActionBar(actionBarToolbar);
			ActionBar actionbar = getSupportActionBar();
			if(actionbar != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			    getSupportActionBar().setDisplayShowHomeEnabled(false);
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setDisplayUseLogoEnabled(false);
				getSupportActionBar().setHomeButtonEnabled(true);
				
				String actionbarTitle = getString(R.string.title_activity_freader_feed_manager);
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
		
		databaseHelper = FreaderDatabaseHelper.getInstance(this);
		// Both handles are opened here, before backup or restore can be chosen from the menu.
		readDb = databaseHelper.getReadableDatabase();
		writeDb = databaseHelper.getWritableDatabase();
		
		// As in the other screens, the fragment is added only without saved state; after a restore
		// this field is not the attached instance.
		managerFragment = new FeedManagerFragment();
		if(savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, managerFragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.freader_feed_manager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		int id = item.getItemId();
		if(id == android.R.id.home) {
			onBackPressed();
		}
		else if (id == R.id.action_settings) {
		}
		else {
			if(id == R.id.action_backup_feeds) {
				// Location /sdcard/Freader_Backup gives /sdcard/Freader_Backup/freaderbkp.fbkp;
				// location /sdcard gives /sdcard/Freader_Backup/freaderbkp.fbkp too.
				if(AppSettings.backupFileLocation.endsWith(backupDirName)) {
					backupDir = AppSettings.backupFileLocation;
					backupFilePath = AppSettings.backupFileLocation + File.separator + backupFileName;
				}
				else {
					backupDir = AppSettings.backupFileLocation + File.separator + backupDirName;
					backupFilePath = AppSettings.backupFileLocation + File.separator + backupDirName + File.separator + backupFileName;
				}
				FeedBackupTask feedBackupTask = new FeedBackupTask(this);
				Boolean[] params = null;
				// The backup task is built without a flag and run with a null params array; the
				// restore branch below builds it with true and passes {true}.
				feedBackupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			}
			if(id == R.id.action_restore_feeds) {
				if(AppSettings.backupFileLocation.endsWith(backupDirName)) {
					backupDir = AppSettings.backupFileLocation;
					backupFilePath = AppSettings.backupFileLocation + File.separator + backupFileName;
				}
				else {
					backupDir = AppSettings.backupFileLocation + File.separator + backupDirName;
					backupFilePath = AppSettings.backupFileLocation + File.separator + backupDirName + File.separator + backupFileName;
				}
				FeedBackupTask feedBackupTask = new FeedBackupTask(this, true);
				Boolean[] restoreParams = {true};
				feedBackupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restoreParams);
			}
			// Even after a backup or restore starts, the item still goes to the default handler,
			// and its result is returned.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
