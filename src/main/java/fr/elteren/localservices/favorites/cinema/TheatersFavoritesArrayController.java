/*
 * Loads the favorite theaters from the local cinema database by matching stored identifiers, for
 * use as the controller behind favorites. The helper passed in must be a CinemaDatabaseHelper,
 * because the fetch casts it to get the theater DAO. The result or the error always goes through
 * handleFetchDidComplete.
 */
package fr.elteren.localservices.favorites.cinema;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;

import fr.elteren.localservices.favorites.common.BaseFavoritesArrayController;
import fr.elteren.localservices.models.cinema.CinemaDatabaseHelper;
import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.models.sortir.Place;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class TheatersFavoritesArrayController extends BaseFavoritesArrayController<Place> {

    public TheatersFavoritesArrayController(OrmLiteSqliteOpenHelper helper, Context context) {
        super(helper, context);
    }


    @Override
    public void doLocalFetch(ArrayControllerCompletionBlock completionBlock) {
        Log.i(TheatersFavoritesArrayController.class.getName(), "start local get favorites theaters");
        // A null or empty identifier list completes at once with an empty list and skips the
        // database. A list holding only "" still runs the query.
        if (initialFavoritesIds != null && !initialFavoritesIds.isEmpty()) {
            List<Theater> results;
            CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) getHelper();
            try {
                Dao<Theater, String> theaterDao = dbHelper.getTheaterDao();
                // Selects Theater rows whose "identifier" column equals any of the stored
                // identifiers in a single IN query.
                PreparedQuery<Theater> preparedQuery = theaterDao
                        .queryBuilder()
                        .where()
                        .in("identifier", initialFavoritesIds)
                        .prepare();
                results = theaterDao.query(preparedQuery);
                handleFetchDidComplete(results, null, completionBlock);
            } catch (SQLException e) {
                // A SQL failure is wrapped in a RippleError and reported with null results instead
                // of being thrown.
                RippleError error = new RippleError(e);
                handleFetchDidComplete(null, error, completionBlock);
            }
        } else {
            handleFetchDidComplete(new ArrayList<Place>(), null, completionBlock);
        }
    }

}
