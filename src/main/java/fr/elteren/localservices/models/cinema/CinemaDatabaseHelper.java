package fr.elteren.localservices.models.cinema;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selvara.logutils.Log;

import java.sql.SQLException;

/**
 * Database helper which creates and upgrades the database and provides the DAOs for the app.
 */
public class CinemaDatabaseHelper extends OrmLiteSqliteOpenHelper {

	/** Name of the SQLite database file which is stored on the Android device */
	private static final String		DATABASE_NAME		= "cinema.sqlite";

	/** Database version. This is used to support schema upgrades by identifying the version or when migrating. */
	private static final int		DATABASE_VERSION	= 1;

	// DAOs for cinema tables
	private Dao<Movie, String>		movieDao			= null;
	private Dao<MoviePicture, String>	moviePictureDao			= null;
	private Dao<MovieReview, String>		movieReviewDao				= null;
	private Dao<Showtime, String>	showtimeDao				= null;
	private Dao<Theater, String>			theaterDao				= null;
	private Dao<TheaterPicture, String>	theaterPictureDao		= null;
	private Dao<Trailer, String>	trailerDao		= null;

	/**
	 * Construct a new helper reference, calling the {@link OrmLiteSqliteOpenHelper} super constructor.
	 *
	 * @param context
	 *            Application's context
	 */
	public CinemaDatabaseHelper(final Context context) {
		// The file name and version are fixed here; raising DATABASE_VERSION makes the platform
		// call onUpgrade on existing installs, which wipes every cinema table.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates the tables of the database.
	 *
	 * @param db
	 */
	@Override
	public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource) {
		// Tables are created one by one, so a failure partway leaves the earlier tables in place
		// and the later ones missing.
		try {
			Log.i(CinemaDatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, Movie.class);
			TableUtils.createTable(connectionSource, MoviePicture.class);
			TableUtils.createTable(connectionSource, MovieReview.class);
			TableUtils.createTable(connectionSource, Showtime.class);
			TableUtils.createTable(connectionSource, Theater.class);
			TableUtils.createTable(connectionSource, TheaterPicture.class);
			TableUtils.createTable(connectionSource, Trailer.class);
		} catch (final SQLException e) {
			Log.e(CinemaDatabaseHelper.class.getName(), "Can't create database : " + e.getLocalizedMessage());
			// Rethrown unchecked because the callback cannot declare SQLException; opening the
			// database fails instead of going on with a partial schema.
			throw new RuntimeException(e);
		}
	}

	/**
	 * This callback is called when the database needs to be upgraded. All tables are dropped and created again,
	 * whatever <code>oldVersion</code> and <code>newVersion</code> are.
	 *
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
		// Every upgrade discards all stored rows, so this database may only hold data that can be
		// fetched again.
		try {
			Log.i(CinemaDatabaseHelper.class.getName(), "onUpgrade");

			// The true flag ignores errors for tables that do not exist, so an upgrade over a
			// partial schema still goes through.
			TableUtils.dropTable(connectionSource, Movie.class, true);
			TableUtils.dropTable(connectionSource, MoviePicture.class, true);
			TableUtils.dropTable(connectionSource, MovieReview.class, true);
			TableUtils.dropTable(connectionSource, Showtime.class, true);
			TableUtils.dropTable(connectionSource, Theater.class, true);
			TableUtils.dropTable(connectionSource, TheaterPicture.class, true);
			TableUtils.dropTable(connectionSource, Trailer.class, true);

			// After we drop the old tables, we create the new ones
			this.onCreate(db, connectionSource);

		} catch (final SQLException e) {
			// Rethrown unchecked for the same reason as in onCreate; onCreate is not reached if a
			// drop fails.
			Log.e(CinemaDatabaseHelper.class.getName(), "Can't drop databases : " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the Database Access Object (DAO) for our Movie class.
	 *
	 * @return Dao<Movie, String> DAO for the Movie class
	 * @throws SQLException if there is an error accessing the Dao class
	 */
	public Dao<Movie, String> getMovieDao() throws SQLException {

		// Each DAO is fetched once and cached until close(); the check is not synchronized, so two
		// threads may both call getDao on first use.
		if (this.movieDao == null) {
			this.movieDao = getDao(Movie.class);
		}
		return this.movieDao;
	}
	
	/**
	 * Returns the Database Access Object (DAO) for our MoviePicture class.
	 *
	 * @return Dao<MoviePicture, String> DAO for the MoviePicture class
	 * @throws SQLException if there is an error accessing the Dao class
	 */
	public Dao<MoviePicture, String> getMoviePictureDao() throws SQLException {

		if (this.moviePictureDao == null) {
			this.moviePictureDao = getDao(MoviePicture.class);
		}
		return this.moviePictureDao;
	}
	
	/**
	 * Returns the Database Access Object (DAO) for our MovieReview class.
	 *
	 * @return Dao<MovieReview, String> DAO for the MovieReview class
	 * @throws SQLException if there is an error accessing the Dao class
	 */
	public Dao<MovieReview, String> getMovieReviewDao() throws SQLException {

		if (this.movieReviewDao == null) {
			this.movieReviewDao = getDao(MovieReview.class);
		}
		return this.movieReviewDao;
	}
	
	/**
	 * Returns the Database Access Object (DAO) for our Showtime class.
	 *
	 * @return Dao<Showtime, String> DAO for the Showtime class
	 * @throws SQLException if there is an error accessing the Dao class
	 */
	public Dao<Showtime, String> getShowtimeDao() throws SQLException {

		if (this.showtimeDao == null) {
			this.showtimeDao = getDao(Showtime.class);
		}
		return this.showtimeDao;
	}
	
	/**
	 * Returns the Database Access Object (DAO) for our Theater class.
	 *
	 * @return Dao<Theater, String> DAO for the Theater class
	 * @throws SQLException if there is an error accessing the Dao class
	 */
	public Dao<Theater, String> getTheaterDao() throws SQLException {

		if (this.theaterDao == null) {
			this.theaterDao = getDao(Theater.class);
		}
		return this.theaterDao;
	}
	
	/**
	 * Returns the Database Access Object (DAO) for our TheaterPicture class.
	 *
	 * @return Dao<TheaterPicture, String> DAO for the TheaterPicture class
	 * @throws SQLException if there is an error accessing the Dao class
	 */
	public Dao<TheaterPicture, String> getTheaterPictureDao() throws SQLException {

		if (this.theaterPictureDao == null) {
			this.theaterPictureDao = getDao(TheaterPicture.class);
		}
		return this.theaterPictureDao;
	}
	
	/**
	 * Returns the Database Access Object (DAO) for our Trailer class.
	 *
	 * @return Dao<Trailer, String> DAO for the Trailer class
	 * @throws SQLException if there is an error accessing the Dao class
	 */
	public Dao<Trailer, String> getTrailerDao() throws SQLException {

		if (this.trailerDao == null) {
			this.trailerDao = getDao(Trailer.class);
		}
		return this.trailerDao;
	}
	
	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		// The cached DAOs are cleared after the connections close, so the next getter fetches a
		// fresh DAO instead of returning one bound to the closed source.
		super.close();
		
		this.movieDao = null;		
		this.moviePictureDao = null;
		this.movieReviewDao = null;
		this.showtimeDao = null;
		this.theaterDao = null;		
		this.theaterPictureDao = null;
		this.trailerDao = null;
	}
}
