/*
 * Owns the annuaire.sqlite database holding Coordinates rows, accessed through ORMLite. onCreate
 * builds the table and onUpgrade discards it and calls onCreate again, so any version bump wipes
 * every contact. Errors from table creation or removal are logged and turned into
 * RuntimeException, which aborts the open. The Coordinates DAO is built lazily and dropped again
 * in close.
 */
package fr.elteren.localservices.models.annuaire;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selvara.logutils.Log;

import java.sql.SQLException;

/**
 * Annuaire coordinates database 
 * 
 */
public class AnnuaireDatabaseHelper  extends OrmLiteSqliteOpenHelper{

	private static final String DATABASE_NAME ="annuaire.sqlite";
	/**
	 * Changing this number runs onUpgrade, losing all stored coordinates.
	 */
	private static final int DATABASE_VERSION = 1;

	private Dao<Coordinates, String> coordinatesDao = null;


	public AnnuaireDatabaseHelper(Context context) {
		super(context,DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(AnnuaireDatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, Coordinates.class);
		} catch (SQLException e){
			Log.e(AnnuaireDatabaseHelper.class.getName(), "Can't create database : "+e.getLocalizedMessage());
			throw new RuntimeException(e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(AnnuaireDatabaseHelper.class.getName(), "onUpgrade");
			// The table is dropped with errors ignored, so a missing table does not block
			// recreating it.
			TableUtils.dropTable(connectionSource, Coordinates.class, true);

			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(AnnuaireDatabaseHelper.class.getName(), "Can't drop databases : "+e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}


	public Dao<Coordinates, String> getCoordinatesDao() throws SQLException {
		if (this.coordinatesDao == null) {
			// getDao is called only on first use. The result is kept until close sets the field
			// back to null.
			this.coordinatesDao = getDao(Coordinates.class);
		}
		return coordinatesDao;
	}

	@Override
	public void close() {
		super.close();
		coordinatesDao = null;
	}

}
