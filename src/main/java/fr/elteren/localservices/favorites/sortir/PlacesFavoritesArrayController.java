/*
 * Loads the favorite Place rows whose identifiers are in initialFavoritesIds from the local
 * database, and reports the list or an error to the completion block through
 * handleFetchDidComplete.
 */
package fr.elteren.localservices.favorites.sortir;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;

import fr.elteren.localservices.favorites.common.BaseFavoritesArrayController;
import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class PlacesFavoritesArrayController extends BaseFavoritesArrayController<Place> {
	
    public PlacesFavoritesArrayController(OrmLiteSqliteOpenHelper helper, final Context appContext) {
    	super(helper, appContext);
    }

	@Override
	public void doLocalFetch(final ArrayControllerCompletionBlock completionBlock) {
		Log.i(PlacesFavoritesArrayController.class.getName(), "start local get favorites places");
		// With no identifiers the query is skipped and the block gets an empty list, so an empty
		// favorites set completes without touching the database.
		if ( (initialFavoritesIds == null) || initialFavoritesIds.isEmpty() ) {
			handleFetchDidComplete(new ArrayList<Place>(), null, completionBlock);
		}
		else {
			// The helper given to the constructor must be a SortirDatabaseHelper, or this cast
			// throws ClassCastException.
			final SortirDatabaseHelper dbHelper = (SortirDatabaseHelper)getHelper();
	        try {
	        	final Dao<Place,String> placesDao = dbHelper.getPlaceDao();
				// Selects each Place whose identifier column matches one of the favorite ids; ids
				// without a row are simply absent from the result.
				final PreparedQuery<Place> preparedQuery = 
						placesDao.queryBuilder()
						.where().in("identifier", initialFavoritesIds)
						.prepare();
				final List<Place> places = placesDao.query(preparedQuery);
				handleFetchDidComplete(places, null, completionBlock);
			} catch (final SQLException e) {
				// A query failure is wrapped in a RippleError and reported with a null list
				// instead of being thrown.
				RippleError err = new RippleError(e);
				handleFetchDidComplete(null, err, completionBlock);
			}
		}
	} // fin de doLocalFetch

} // fin de la classe PlacesFavoritesArrayController.
