/*
 * Runs one sync-and-notify pass each time the service is started. onStartCommand reads the push,
 * sound and per-category settings and, if push is on, hands off to a worker thread that opens the
 * databases and calls notifyNewArticle. That method picks a random enabled category and
 * pickFeedUrl picks a random visible feed in it. fetchArticles then downloads the feed, keeps the
 * unseen items via isNewArticle and stores them with saveArticles, and loadArticles reads the
 * feed's rows back, trimmed to 50. The fields noNewArticles, categoryIndex and feedTitle carry
 * results between these steps, so the steps must run in this order.
 */
package com.dordalix.app.freader.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderServiceSplashScreen;
import com.dordalix.app.freader.activities.FreaderTopic;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.Feed;
import com.dordalix.app.freader.helper.FeedParser;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Random;

public class FreaderSyncNotifyService extends Service {

	private FreaderDatabaseHelper databaseHelper;
	/**
	 * Both handles are assigned in initDatabases on the worker thread and must be set before any
	 * query or insert below.
	 */
	private SQLiteDatabase readDb,writeDb;

	/**
	 * feedTitle is written by pickFeedUrl and read by notifyNewArticle as the notification title;
	 * it is null when the chosen category has no visible feed.
	 */
	private String categoryNotifications,feedTitle;
	private int categoryIndex;
	/**
	 * noNewArticles is set by fetchArticles and saveArticles and read by notifyNewArticle to
	 * suppress the notification.
	 */
	private boolean pushEnabled = false, soundEnabled = false, noNewArticles = false;

	/**
	 * Both ends are inclusive: randomBetween(0, 10) calls nextInt(11) and so yields 0 through 10.
	 */
	private static int randomBetween(int min, int max) {
		Random random = new Random();
		return random.nextInt(max - min + 1) + min;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only works through start requests.
		return null;
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// =============== Initialize Preferences =============== //
		String preferencesName = getApplicationContext().getPackageName() + "_preferences";
		// Without stored values, push and sound are on.
		SharedPreferences preferences = getApplicationContext().getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);
		if (preferences != null) {
			pushEnabled =  preferences.getBoolean("enable_push_notifications", true);
			soundEnabled =  preferences.getBoolean("push_notifications_sound", true);
			// The value is Properties text with one key=value pair per category index, where 1
			// enables notifications; with the default, only category 1 is enabled.
			categoryNotifications =  preferences.getString("category_notifications","0=0\n1=1\n2=0\n3=0\n4=0\n5=0\n6=0\n7=0\n8=0\n9=0\n10=0\n11=0\n");
		}			
		if (pushEnabled) {
			// Network and database work runs off the service's main thread.
			Thread thread = new Thread(new SyncRunnable(this));
			thread.start();
		}
		// The system does not restart a killed service. The next alarm starts it again.
		return START_NOT_STICKY;
	} 

	/**
	 * Keeps the first 50 entries and deletes the database rows of the rest by URL. Removal runs
	 * from the end so that earlier indices stay valid: with 53 entries, indices 52, 51 and 50 are
	 * deleted.
	 */
	private List<Article> trimArticles(List<Article> articlesList) {		
		int maxArticles = 50;
		if (articlesList.size() > maxArticles) {			
			for (int i = articlesList.size()-1; i >= maxArticles; i--) {
				String articleUrl = articlesList.get(i).getLink().toString();
				synchronized (this) {
					writeDb.delete("freader_articles", "articleUrl=?", new String[] {articleUrl});
				}
				articlesList.remove(i);
			}
			Collections.sort(articlesList);
		}
		return articlesList;
	}

	/**
	 * Synchronized on the service so that the handle fields are assigned before another
	 * synchronized block on the same instance can use them. Also runs the helper's onCreate
	 * against the writable database on every pass.
	 */
	final synchronized void initDatabases() {
		databaseHelper = FreaderDatabaseHelper.getInstance(this);
		readDb = databaseHelper.getReadableDatabase();
		writeDb = databaseHelper.getWritableDatabase();
		databaseHelper.onCreate(writeDb);
	}

	/**
	 * A fetch that throws leaves list null, and an empty result sets noNewArticles. Only items
	 * with both a title and a link that pass isNewArticle are saved, and an empty filtered list
	 * also sets the flag.
	 */
	private void fetchArticles(String feedUrl) {
		List<Article> list = null;
		FeedParser parser = new FeedParser();
		try {
			list = parser.fetch(feedUrl);
			if (list != null && list.size() == 0) {
				noNewArticles = true;
			}
			if (list != null) {
				Collections.sort(list);
			}
		}
		catch (Exception exception) {
			// A failed fetch leaves the list empty
		}
		List<Article> newList = new ArrayList<Article>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getTitle() != null && list.get(i).getLink() != null) {
					if (isNewArticle(list.get(i).getTitle().toString().trim(), list.get(i).getLink().toString().trim(), feedUrl)) {
						newList.add(list.get(i));
					}
				}
			}
		}
		if (newList.size() == 0) {
			noNewArticles = true;
		}
		saveArticles(newList, feedUrl);
	}

	/**
	 * Walks the list from the last item to the first, so the first item gets the latest
	 * articleTimeStamp. The ContentValues object is reused and cleared after each row.
	 */
	private void saveArticles(List<Article> articles, String feedUrl) {		
		int insertedArticles = 0;
		ContentValues articleValues = new ContentValues();
		for (int i = articles.size() - 1;i >= 0; i--) {
			Article article = articles.get(i);
			if (article != null) {
				articleValues.put("feedUrl", feedUrl);
				articleValues.put("articleUrl", article.getLink().toString().trim());
				articleValues.put("articleTitle", article.getTitle().trim());
				// A missing or blank description falls back to the title, so articleDesc is never
				// left empty.
				if (article.getDescription() == null || article.getDescription().trim().equalsIgnoreCase("")) {
					articleValues.put("articleDesc", article.getTitle().trim());
				}
				else {
					articleValues.put("articleDesc", article.getDescription());
				}
				articleValues.put("articlePubTime", article.getRawPubTime());
				articleValues.put("articleTimeStamp", System.currentTimeMillis());
				articleValues.put("articleImg", (String) null);
				if (article.getImageUrl() == null || article.getImageUrl().trim().equalsIgnoreCase("")) {
					articleValues.put("articleImgUrl", (String) null);
				} else {
					articleValues.put("articleImgUrl", article.getImageUrl().trim());
				}
				articleValues.put("articleRead", 0);
				long id = 0;
				synchronized (this) {
					id = writeDb.insert("freader_articles", null, articleValues);
				}
				// SQLiteDatabase.insert returns -1 when a row fails to insert, and only rows that
				// succeed are counted.
				if (id != -1) {
					insertedArticles++;
				}
				articleValues.clear();
			}
		}
		// If no row was inserted, the pass is treated as having nothing new even when the list was
		// not empty.
		if (insertedArticles <= 0) {
			noNewArticles = true;
		}
	}

	private boolean isNewArticle(String articleTitle, String articleUrl, String feedUrl) {

		Cursor articlesCursor = null, deletedArticlesCursor =  null;
		boolean urlNotStored = false, titleNotStored = false, urlNotDeleted = false, titleNotDeleted = false;
		// Check if the URL exists as it is.
		String storedUrlQuery = "SELECT * FROM freader_articles WHERE feedUrl = ? AND articleUrl = ?";
		// A null cursor counts as not stored; otherwise any matching row marks the URL as already
		// known.
		urlNotStored = (articlesCursor = readDb.rawQuery(storedUrlQuery, new String[] {feedUrl, articleUrl})) != null ? articlesCursor.getCount() <= 0 : true;
		articlesCursor.close();

		// Check if the URL exists in deleted articles table.
		String deletedUrlQuery = "SELECT * FROM freader_deleted_articles WHERE feedUrl = ? AND articleUrl = ?";
		urlNotDeleted = (deletedArticlesCursor = readDb.rawQuery(deletedUrlQuery, new String[] {feedUrl, articleUrl})) != null ? deletedArticlesCursor.getCount() <= 0 : true;
		deletedArticlesCursor.close();

		// Check if title exists already in articles table for a feed.
		String storedTitleQuery = "SELECT * FROM freader_articles WHERE feedUrl = ? AND articleTitle = ?";
		// If a title query throws, it counts as not found, so the other three checks decide the
		// result.
		try {
			titleNotStored = (articlesCursor = readDb.rawQuery(storedTitleQuery, new String[] {feedUrl, articleTitle})) != null ? articlesCursor.getCount() <= 0 : true;
		}
		catch(Exception exception) {
			exception.printStackTrace();
			titleNotStored = true;
		}finally {
			articlesCursor.close();
		}

		// Check if title exists already in deleted articles table for a feed.
		String deletedTitleQuery = "SELECT * FROM freader_deleted_articles WHERE feedUrl = ? AND articleTitle = ?";
		try {
			titleNotDeleted = (deletedArticlesCursor = readDb.rawQuery(deletedTitleQuery, new String[] {feedUrl, articleTitle})) != null ? deletedArticlesCursor.getCount() <= 0 : true;
		}
		catch(Exception exception) {
			exception.printStackTrace();
			titleNotDeleted = true;
		}finally {
			deletedArticlesCursor.close();
		}
		// The article is new only if neither its URL nor its title
		// exists in the articles table or the deleted articles table.
		return urlNotStored && urlNotDeleted && titleNotStored && titleNotDeleted;
	}

	private List<Article> loadArticles(String feedUrl) {

		// ================== Initialize Variables ================== //
		String[] columns = {"rowid _id, articleTitle", "articleDesc", "articleImg", "articleImgUrl", "articlePubTime", "articleUrl", "articleRead"};
		String selection = "feedUrl = ?";
		String groupBy = null, having = null, orderBy = "articleTimeStamp DESC";
		String[] selectionArgs = {feedUrl};
		List<Article> list = new ArrayList<Article>();

		// ================== Query Database for Articles ================== //
		Cursor cursor = readDb.query("freader_articles", columns, selection, selectionArgs, groupBy, having, orderBy);

		// ================== Create Article object from retrieved rows and return list of Articles ================== //
		while (cursor.moveToNext()) {
			Article article = new Article();
			article.setTitle(cursor.getString(cursor.getColumnIndex("articleTitle")));
			// A row whose stored URL cannot be parsed is skipped, not added to the list.
			try {
				article.setLink(new URL(cursor.getString(cursor.getColumnIndex("articleUrl"))));
				article.setDescription(cursor.getString(cursor.getColumnIndex("articleDesc")));
				article.setPubTime(cursor.getString(cursor.getColumnIndex("articlePubTime")));
				article.setRead(cursor.getInt(cursor.getColumnIndex("articleRead")) == 1);
				String image = cursor.getString(cursor.getColumnIndex("articleImg"));
				if (image == null || image.equalsIgnoreCase("")) {
					article.setImage(null);
				} else {
					article.setImage(image);
				}
				String imageUrl = cursor.getString(cursor.getColumnIndex("articleImgUrl"));
				if (imageUrl == null || imageUrl.equalsIgnoreCase("")) {
					article.setImageUrl(null);
				} else {
					article.setImageUrl(imageUrl);
				}
				list.add(article);
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		// The list is re-sorted with Article's own ordering before trimming, so trimming keeps the
		// first 50 in that order rather than in timestamp order.
		Collections.sort(list);
		cursor.close();
		return trimArticles(list);
	}

	/**
	 * Settings text that fails to load sets categoryProperties to null and ends the pass with no
	 * notification. A null or empty settings string leaves the Properties empty, so every lookup
	 * falls back to "0" and nothing is picked.
	 */
	final synchronized void notifyNewArticle() {
		Properties categoryProperties = null;
		List<Article> list = null;
		Notification notification;
		categoryProperties = new Properties();
		if (categoryNotifications != null && !categoryNotifications.equalsIgnoreCase("")) {
			StringReader reader = new StringReader(categoryNotifications);
			try {
				categoryProperties.load(reader);
			} catch (IOException e) {
				e.printStackTrace();
				categoryProperties = null;
			}
		}
		// The first draw covers 1 to 10, and up to ten redraws cover 0 to 10 until an enabled key
		// is hit. With the default settings only key 1 matches, so each redraw succeeds with odds
		// of 1 in 11 and many passes end without a notification.
		categoryIndex = randomBetween(1, 10);
		if (categoryProperties != null) {
			for (int i = 0; i < 10 &&  Integer.parseInt(categoryProperties.getProperty("" + categoryIndex, "0")) != 1;i++) {
				categoryIndex = randomBetween(0, 10);
			}
			if (Integer.parseInt(categoryProperties.getProperty("" + categoryIndex, "0")) == 1) {
				String feedUrl = pickFeedUrl();
				if (feedUrl != null && feedTitle != null) {
					fetchArticles(feedUrl);
					list = loadArticles(feedUrl);
				}
				// A notification is shown only when new rows were stored and the first article
				// after sorting is unread.
				if (noNewArticles == false && list != null && list.size() > 0) {
					if (!list.get(0).isRead()) {
						String articleLink = list.get(0).getLink().toString();
						String text = list.get(0).getTitle();
						String title = feedTitle;
						// Using the category index as the notification id keeps one notification
						// per category; cancel followed by notify replaces the earlier one.
						int notificationId = categoryIndex;
						Intent splashIntent = new Intent(this,FreaderServiceSplashScreen.class);
						splashIntent.putExtra("notification_category", notificationId);
						splashIntent.putExtra("notification_feed", feedUrl);
						splashIntent.putExtra("notification_article", articleLink);
						splashIntent.putExtra("notification_feed_title", title);
						splashIntent.setAction(Intent.ACTION_MAIN);
						splashIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						// The same id as request code, together with FLAG_UPDATE_CURRENT, makes
						// each category's PendingIntent carry the latest extras.
						PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);	
						notification = new NotificationCompat.Builder(this)
						.setContentTitle(title)
						.setContentText(text)
						.setSmallIcon(R.drawable.ic_launcher)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
						.setContentIntent(contentIntent)
						.build();
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(notificationId);							
						// FLAG_AUTO_CANCEL removes the notification when the user taps it.
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						if (soundEnabled) {
							notification.defaults |= Notification.DEFAULT_SOUND;
						}
						notificationManager.notify(notificationId, notification);
					}
				}
				else {
					// The flag is cleared here, and only when no notification was attempted, so
					// the next pass starts without it.
					noNewArticles = false;
				}
			}
		}
	}

	/**
	 * Uses categoryIndex, which notifyNewArticle has already set, to look up the category name and
	 * icon. It picks one non-hidden feed in that category uniformly at random. As a side effect it
	 * sets feedTitle, or clears it to null when no visible feed exists, in which case it returns
	 * null.
	 */
	private String pickFeedUrl() {

		// ================== Initialize Variables ================== //
		List<Feed> feedList = new ArrayList<Feed>();

		String categoryToBeShown = "";
		String feedUrlToReturn = null;
		int position = 0;
		categoryToBeShown = FreaderTopic.categoryNames[categoryIndex];
		String[] columns = {"rowid _id, feedName", "feedUrl", "feedCategory", "feedPosition", "defaultFlag", "hiddenFlag"};
		String selection = "feedCategory = '" + categoryToBeShown + "'";
		String groupBy = null, having = null, orderBy = "feedPosition ASC";
		String[] selectionArgs = null;

		// ================== Query Database for Feeds ================== //
		Cursor cursor = readDb.query("freader_rss_feeds", columns, selection, selectionArgs, groupBy, having, orderBy);

		// ================== Create Feed object from retrieved rows and add to list ================== //
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				boolean feedHidden = cursor.getInt(cursor.getColumnIndex("hiddenFlag")) == 1;
				if (!feedHidden) {	
					feedList.add(new Feed(categoryIndex, cursor.getString(cursor.getColumnIndex("feedName")), cursor.getString(cursor.getColumnIndex("feedUrl")), cursor.getInt(cursor.getColumnIndex("feedPosition")),FreaderTopic.categoryIcons[categoryIndex],getApplicationContext()));
				}
			}
		}
		cursor.close();
		if (feedList.size() > 0) {
			// With 4 visible feeds this draws 0 through 3.
			position = randomBetween(0, feedList.size() - 1);
			feedTitle = feedList.get(position).getTitle();
			feedUrlToReturn = feedList.get(position).getUrl();
		}
		else {
			feedTitle = null;
		}
		return feedUrlToReturn;
	}
}
