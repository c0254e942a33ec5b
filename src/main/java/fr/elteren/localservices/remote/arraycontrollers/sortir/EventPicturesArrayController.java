/*
 * Supplies the pictures attached to one event, either from the server through SortirPicturesClient
 * or from the local database through the event picture DAO. Both paths read the event field, so
 * setEvent has to run before either of them. The remote path passes the client callback's result
 * and error to handleListDidComplete. The local path passes the query result, or a wrapped SQL
 * error, to handleFetchDidComplete. Both paths pass the caller's completionBlock along unchanged.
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

import fr.elteren.localservices.models.sortir.Event;
import fr.elteren.localservices.models.sortir.EventPicture;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;
import fr.elteren.localservices.remote.clients.sortir.SortirPicturesClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventPicturesArrayController extends BaseRemoteArrayController<EventPicture> {

	public EventPicturesArrayController(OrmLiteSqliteOpenHelper helper, Context context) {
		super(helper, context);
	}
	
	// Overrides -----------------------------
    
	@Override
	public final void doRemoteList(final ArrayControllerCompletionBlock completionBlock) {

		// No query parameters are added here; the event is handed to the client as its own
		// argument.
		Map<String, String> params   = new HashMap<String, String>();
		// The client is created on the first remote call and then reused, so later calls share one
		// instance bound to the same helper.
		if ( client == null )
			client = new SortirPicturesClient(getHelper());
		client.getPicturesOfEvent(params, event, new LocalClientCompletionBlock() {
			
			@Override
			public void onComplete(Object result, RippleError error) {
				handleListDidComplete(result, error, completionBlock);
			}
		});
	}
	
	@Override
	public final void doLocalFetch(final ArrayControllerCompletionBlock completionBlock) {
		Log.i(EventPicturesArrayController.class.getName(), "start local get pictures related to event");
		// With no event set, nothing is queried and completionBlock is never called for this
		// fetch.
		if ( event != null ) {
			SortirDatabaseHelper helper = (SortirDatabaseHelper) getHelper();
			try {
				Dao<EventPicture, String> dao = helper.getEventPictureDao();
				QueryBuilder<EventPicture, String> qb = dao.queryBuilder();
				Where<EventPicture, String> where = qb.where();
				// Matches only rows whose event_id column equals the current event's identifier.
				PreparedQuery<EventPicture> pq = where.eq("event_id", event.getIdentifier()).prepare();
				List<EventPicture> pictures = dao.query(pq);
				handleFetchDidComplete(pictures, null, completionBlock);
			} catch (SQLException exception) {
				// A database failure takes the same completion path as success, with a null list
				// and the exception wrapped in a RippleError.
				final RippleError error = new RippleError(exception);
				handleFetchDidComplete(null, error, completionBlock);
			}
		}
	}

	// Public --------------------------------
	
	public final void setEvent(Event event) {
		this.event = event;
	}
	
	// Private -------------------------------
	
	private SortirPicturesClient  client = null;
	private Event event                  = null;

}
