/*
 * Supplies the pictures attached to one place, either from the server through SortirPicturesClient
 * or from the local database through the place picture DAO. Both paths read the place field, so
 * setPlace must be called first. Remote results and errors go to handleListDidComplete. Local
 * results, or a wrapped SQL error, go to handleFetchDidComplete. Both paths pass the caller's
 * completionBlock through unchanged.
 */
package fr.elteren.localservices.remote.arraycontrollers.sortir;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.BaseRemoteArrayController;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.models.sortir.PlacePicture;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;
import fr.elteren.localservices.remote.clients.sortir.SortirPicturesClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlacePicturesArrayController extends BaseRemoteArrayController<PlacePicture> {

	public PlacePicturesArrayController(OrmLiteSqliteOpenHelper helper, Context context) {
		super(helper, context);
	}
	
	// Overrides -----------------------------
    
	@Override
	public final void doRemoteList(final ArrayControllerCompletionBlock completionBlock) {

		// The map stays empty because the place is handed to the client as a separate argument.
		Map<String, String> params   = new HashMap<String, String>();
		// The client is built lazily on the first remote call and shared by all later calls.
		if ( client == null )
			client = new SortirPicturesClient(getHelper());
		client.getPicturesOfPlace(params, place, new LocalClientCompletionBlock() {
			
			@Override
			public void onComplete(Object result, RippleError error) {
				handleListDidComplete(result, error, completionBlock);
			}
		});
	}
	
	@Override
	public final void doLocalFetch(final ArrayControllerCompletionBlock completionBlock) {
		Log.i(PlacePicturesArrayController.class.getName(), "start local get pictures related to place");
		// If no place is set, nothing is queried and completionBlock is never invoked.
		if ( place != null ) {
			SortirDatabaseHelper helper = (SortirDatabaseHelper) getHelper();
			try {
				Dao<PlacePicture, String> dao = helper.getPlacePictureDao();
				QueryBuilder<PlacePicture, String> qb = dao.queryBuilder();
				Where<PlacePicture, String> where = qb.where();
				// Restricts the query to rows whose place_id column equals the current place's
				// identifier.
				PreparedQuery<PlacePicture> pq = where.eq("place_id", place.getIdentifier()).prepare();
				List<PlacePicture> pictures = dao.query(pq);
				handleFetchDidComplete(pictures, null, completionBlock);
			} catch (SQLException exception) {
				// A database failure is reported through the same handler as success, with a null
				// list and the wrapped exception.
				final RippleError error = new RippleError(exception);
				handleFetchDidComplete(null, error, completionBlock);
			}
		}
	}

	// Public --------------------------------
	
	public final void setPlace(Place place) {
		this.place = place;
	}
	
	// Private -------------------------------
	
	private SortirPicturesClient  client = null;
	private Place                 place  = null;

}
