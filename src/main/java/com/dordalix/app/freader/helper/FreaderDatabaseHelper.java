/*
 * Singleton SQLiteOpenHelper for the database file "freader" at schema version 3, defining one
 * feed table and three article tables. onCreate uses only IF NOT EXISTS statements, which is why
 * FeedManager can run it on each construction to add anything missing.
 */
package com.dordalix.app.freader.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Class that represents a local database used by the application
 */
public final class FreaderDatabaseHelper extends SQLiteOpenHelper {

	private static FreaderDatabaseHelper instance;

	private FreaderDatabaseHelper(Context context) {
		super(context, "freader", null, 3);
	}

	/**
	 * Creates the helper on the first call and returns that same instance afterwards, so the
	 * Context passed first is the one it keeps.
	 */
	public static FreaderDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new FreaderDatabaseHelper(context);
		}

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS freader_rss_feeds ("
				+ "feedName TEXT,feedUrl TEXT NOT NULL UNIQUE,feedCategory TEXT,feedPosition INTEGER,defaultFlag INTEGER,hiddenFlag INTEGER )");
		// Together with the UNIQUE feedUrl, this index makes a second feed with the same name in
		// the same category fail to insert.
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS freader_rss_feeds_unique_index ON freader_rss_feeds (feedName,feedCategory )");
		db.execSQL("CREATE TABLE IF NOT EXISTS freader_articles ("
				+ "feedUrl TEXT,articleUrl TEXT NOT NULL UNIQUE,articleTitle TEXT,articleDesc TEXT,articleImg TEXT,"
				+ "articleImgUrl TEXT,"
				+ "articlePubTime TEXT,articleRead INTEGER,articleTimeStamp INTEGER )");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS freader_articles_unique_index ON freader_articles (feedUrl,articleTitle )");
		db.execSQL("CREATE TABLE IF NOT EXISTS freader_deleted_articles ("
				+ "feedUrl TEXT,articleUrl TEXT NOT NULL UNIQUE,articleTitle TEXT,articleImgUrl TEXT,articlePubTime TEXT,articleTimeStamp INTEGER )");
		db.execSQL("CREATE TABLE IF NOT EXISTS freader_saved_articles ("
				+ "feedUrl TEXT,articleUrl TEXT NOT NULL UNIQUE,articleTitle TEXT,articleDesc TEXT,articleImg TEXT,"
				+ "articleImgUrl TEXT,"
				+ "articlePubTime TEXT,articleRead INTEGER,articleTimeStamp INTEGER )");
	}

	/**
	 * Empty, so a version change leaves existing tables untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
