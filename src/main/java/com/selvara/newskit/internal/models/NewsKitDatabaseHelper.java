package com.selvara.newskit.internal.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selvara.logutils.Log;

import java.sql.SQLException;

/**
 * The NewsKit local database
 *
 */
public class NewsKitDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * The database default filename
     */
	private static final String DATABASE_NAME = "Newskit.sqlite";
	
    /**
     * The database version
     */
	private static final int DATABASE_VERSION = 1;

	// local DAO for feed and entry
	private Dao<NewsFeed, String> feedDao = null;
	private Dao<NewsEntry, String> entryDao = null;

	/**
	 * Unique constructor
	 * @param context The parent working context
	 */
	public NewsKitDatabaseHelper(final Context context) {
		// The null cursor factory selects SQLite's default. Raising DATABASE_VERSION makes
		// onUpgrade run on the next open.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	
	/* (non-Javadoc)
	 * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase, com.j256.ormlite.support.ConnectionSource)
	 */
	@Override
	public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource) {
		try {
			Log.i(NewsKitDatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, NewsFeed.class);
			TableUtils.createTable(connectionSource, NewsEntry.class);
		}
		catch(SQLException e) {
			Log.e(NewsKitDatabaseHelper.class.getName(), "Can't create database : " + e.getLocalizedMessage());
			// Rethrown unchecked because onCreate cannot declare SQLException, so opening the
			// database fails instead of continuing without tables.
			throw new RuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, com.j256.ormlite.support.ConnectionSource, int, int)
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase database, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
		try {
			Log.i(NewsKitDatabaseHelper.class.getName(), "onUpgrade");
			// An upgrade discards all stored feeds and entries, including read flags, and
			// recreates empty tables. With ignoreErrors set to true, a missing table does not stop
			// the drop.
			TableUtils.dropTable(connectionSource, NewsFeed.class, true);
			TableUtils.dropTable(connectionSource, NewsEntry.class, true);
			onCreate(database, connectionSource);
		}
		catch(SQLException e) {
			Log.e(NewsKitDatabaseHelper.class.getName(), "Can't drop databases : " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get the local feed DAO
	 * @return The local feed table DAO
	 * @throws SQLException if SQL query fails
	 */
	public Dao<NewsFeed, String> getFeedDao() throws SQLException {
		// DAOs are created once per helper and cached until close.
		if (this.feedDao == null) {
			this.feedDao = getDao(NewsFeed.class);
		}
		return this.feedDao;
	}

	/**
	 * Get the local entry DAO
	 * @return The local entry table DAO
	 * @throws SQLException if SQL query fails
	 */
	public Dao<NewsEntry, String> getEntryDao() throws SQLException {
		if (this.entryDao == null) {
			this.entryDao = getDao(NewsEntry.class);
		}
		return this.entryDao;
	}
	
	@Override
	public void close() {
		super.close();
		
		// Clearing the cached DAOs makes the next getFeedDao or getEntryDao call fetch new ones
		// after reopening.
		this.feedDao = null;
		this.entryDao = null;
	}
}
