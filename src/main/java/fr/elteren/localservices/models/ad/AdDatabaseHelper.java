/*
 * Manages the SQLite file localAd.sqlite through ORMLite, holding a single table of Ad rows. The
 * first open creates the table. A version change drops the table and recreates it, so every stored
 * ad is lost. SQL failures in either callback are logged and rethrown unchecked. The DAO is
 * created once and reused until close clears it.
 */
package fr.elteren.localservices.models.ad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selvara.logutils.Log;

import java.sql.SQLException;

/**
 * Ad coordinates database 
 * 
 */
public class AdDatabaseHelper  extends OrmLiteSqliteOpenHelper{

	private static final String DATABASE_NAME ="localAd.sqlite";
	/**
	 * Raising this number triggers onUpgrade, which deletes all saved ads instead of migrating
	 * them.
	 */
	private static final int DATABASE_VERSION = 1;

	private Dao<Ad, String> adDao = null;

	public AdDatabaseHelper(Context context) {
		super(context,DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(AdDatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, Ad.class);
		} catch (SQLException e){
			Log.e(AdDatabaseHelper.class.getName(), "Can't create database : "+e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(AdDatabaseHelper.class.getName(), "onUpgrade");
			// The true flag ignores errors when the table is absent, so recreation still proceeds.
			TableUtils.dropTable(connectionSource, Ad.class, true);

			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(AdDatabaseHelper.class.getName(), "Can't drop databases : "+e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}
	
	public Dao<Ad, String> getAdDao() throws SQLException {
		if (this.adDao == null) {
			// Cached so repeated calls share one DAO. close resets it so a reopened helper asks
			// ORMLite again.
			this.adDao = getDao(Ad.class);
		}
		return this.adDao;
	}

	@Override
	public void close() {
		super.close();
		adDao = null;
	}
	
}
