/*
 * Sets up the local SQLite database for events, event pictures, event types, places, place
 * pictures and reviews through ORMLite, and hands out one cached DAO per entity. onCreate builds
 * all six tables. onUpgrade drops all six and rebuilds them by calling onCreate, so any version
 * change discards every stored row. Each DAO getter fills its field on the first call and reuses
 * it afterwards. close shuts the helper and clears every cached DAO, so the next getter call
 * fetches a fresh one.
 */
package fr.elteren.localservices.models.sortir;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selvara.logutils.Log;

import java.sql.SQLException;

/**
 * Database helper for Sortir application
 * 
 */
public class SortirDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /*
     * ***************************************************************** Constants
     * *****************************************************************
     */

    private static final String DATABASE_NAME = "sortir.sqlite";

    /**
     * Raising this value makes the platform call onUpgrade on devices that hold an older database
     * file, which wipes and recreates every table.
     */
    private static final int DATABASE_VERSION = 1;

    /*
     * ***************************************************************** Attributes
     * *****************************************************************
     */

    private Dao<Event, String> eventDao = null;

    private Dao<EventPicture, String> eventPictureDao = null;

    private Dao<EventType, String> eventTypeDao = null;

    private Dao<Place, String> placeDao = null;

    private Dao<PlacePicture, String> placePictureDao = null;

    private Dao<EventOrPlaceReview, String> reviewDao = null;

    /**
     * Basic constructor
     * 
     * @param context the Android context
     */
    public SortirDatabaseHelper(Context context) {
        // The null cursor factory keeps the platform's default cursors; the name and version
        // decide which file is opened and whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onCreate (android.database.sqlite.SQLiteDatabase,
     * com.j256.ormlite.support.ConnectionSource)
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {

            /*
             * ***************************************************************** Creates Sortir database tables
             * *****************************************************************
             */
            Log.i(SortirDatabaseHelper.class.getName(), "onCreate");
            // Tables are created one after another; if one fails, the remaining ones are not
            // attempted and the error is handled in the catch below.
            TableUtils.createTable(connectionSource, Event.class);
            TableUtils.createTable(connectionSource, EventPicture.class);
            TableUtils.createTable(connectionSource, EventType.class);
            TableUtils.createTable(connectionSource, Place.class);
            TableUtils.createTable(connectionSource, PlacePicture.class);
            TableUtils.createTable(connectionSource, EventOrPlaceReview.class);
        } catch (SQLException e) {
            Log.e(SortirDatabaseHelper.class.getName(), "Can't create database : " + e.getLocalizedMessage());
            // onCreate cannot declare the checked SQLException, so it is wrapped in an unchecked
            // exception; opening the database then fails instead of going on with missing tables.
            throw new RuntimeException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onUpgrade (android.database.sqlite.SQLiteDatabase,
     * com.j256.ormlite.support.ConnectionSource, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        try {
            Log.i(SortirDatabaseHelper.class.getName(), "onUpgrade");
            // Passing true makes ORMLite ignore errors, such as a table that does not exist yet,
            // so one absent table does not stop the others from being dropped.
            TableUtils.dropTable(connectionSource, Event.class, true);
            TableUtils.dropTable(connectionSource, EventPicture.class, true);
            TableUtils.dropTable(connectionSource, EventType.class, true);
            TableUtils.dropTable(connectionSource, Place.class, true);
            TableUtils.dropTable(connectionSource, PlacePicture.class, true);
            TableUtils.dropTable(connectionSource, EventOrPlaceReview.class, true);
            // Rebuilding through onCreate keeps a single table list for fresh installs and
            // upgrades; a new entity must be added both to the drop list and to onCreate.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(SortirDatabaseHelper.class.getName(), "Can't drop databases : " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }

    }

    /**
     * Getter of eventDao
     * 
     * @return the eventDao
     * @throws java.sql.SQLException Exception
     */
    public Dao<Event, String> getEventDao() throws SQLException {
        // If getDao throws, the exception reaches the caller and the field stays null, so the next
        // call tries the lookup again.
        if (eventDao == null) {
            eventDao = getDao(Event.class);
        }
        return eventDao;
    }

    /**
     * Getter of eventPictureDao
     * 
     * @return the eventPictureDao
     * @throws java.sql.SQLException Exception
     */
    public Dao<EventPicture, String> getEventPictureDao() throws SQLException {
        if (eventPictureDao == null) {
            eventPictureDao = getDao(EventPicture.class);
        }
        return eventPictureDao;
    }

    /**
     * Getter EventType dao
     * 
     * @return the eventTypeDao
     * @throws java.sql.SQLException Exception
     */
    public Dao<EventType, String> getEventTypeDao() throws SQLException {
        if (eventTypeDao == null) {
            eventTypeDao = getDao(EventType.class);
        }
        return eventTypeDao;
    }

    /**
     * Getter placeDao
     * 
     * @return the placeDao
     * @throws java.sql.SQLException Exception
     */
    public Dao<Place, String> getPlaceDao() throws SQLException {
        if (placeDao == null) {
            placeDao = getDao(Place.class);
        }
        return placeDao;
    }

    /**
     * Getter of placePictureDao
     * 
     * @return the placePictureDao
     * @throws java.sql.SQLException Exception
     */
    public Dao<PlacePicture, String> getPlacePictureDao() throws SQLException {
        if (placePictureDao == null) {
            placePictureDao = getDao(PlacePicture.class);
        }
        return placePictureDao;
    }

    /**
     * Getter of reviewDao
     * 
     * @return the reviewDao
     * @throws java.sql.SQLException Exception
     */
    public Dao<EventOrPlaceReview, String> getReviewDao() throws SQLException {
        if (reviewDao == null) {
            reviewDao = getDao(EventOrPlaceReview.class);
        }
        return reviewDao;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#close()
     */
    @Override
    public void close() {
        // The base class closes the connection first; every cached DAO is then dropped, so no DAO
        // bound to the closed connection is handed out again.
        super.close();

        eventDao = null;
        eventPictureDao = null;
        eventTypeDao = null;
        placeDao = null;
        placePictureDao = null;
        reviewDao = null;
    }

}
