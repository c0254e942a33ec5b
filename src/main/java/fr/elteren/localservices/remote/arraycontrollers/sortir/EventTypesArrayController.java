/*
 * Loads event types remotely through EventTypeClient, or locally as every row of the event type
 * table, and defines the order the types are sorted in. Unlike the event- and place-scoped
 * controllers, it has no setter that must be called first. Each path passes its result or error,
 * together with the caller's completionBlock, to the base class handlers. Remote results go to
 * handleListDidComplete and local results go to handleFetchDidComplete.
 */
package fr.elteren.localservices.remote.arraycontrollers.sortir;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.BaseRemoteArrayController;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.sortir.EventType;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;
import fr.elteren.localservices.remote.clients.sortir.EventTypeClient;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventTypesArrayController extends BaseRemoteArrayController<EventType> {

	public EventTypesArrayController(OrmLiteSqliteOpenHelper helper, Context context) {
		super(helper, context);
	}
	
	// Overrides -----------------------------

	@Override
	public final void doRemoteList(final ArrayControllerCompletionBlock completionBlock) {

		Map<String, String> params   = new HashMap<String, String>();
		// The client is built lazily on the first remote call and kept for later calls.
		if ( client == null )
			client = new EventTypeClient(getHelper());
		client.getTypes(params, new LocalClientCompletionBlock() {
			
			@Override
			public void onComplete(Object result, RippleError error) {
				handleListDidComplete(result, error, completionBlock);
			}
		});
	}
	
	@Override
	public final void doLocalFetch(final ArrayControllerCompletionBlock completionBlock) {
		Log.i(EventTypesArrayController.class.getName(), "start local get event types");
		SortirDatabaseHelper helper = (SortirDatabaseHelper) getHelper();
		try {
			Dao<EventType, String> dao = helper.getEventTypeDao();
			QueryBuilder<EventType, String> qb = dao.queryBuilder();
			// The builder has no where clause, so the prepared query selects the whole table.
			PreparedQuery<EventType> pq = qb.prepare();
			List<EventType> items = dao.query(pq);
			handleFetchDidComplete(items, null, completionBlock);
		} catch (SQLException exception) {
			// An SQL failure is reported as a null list plus the wrapped exception, through the
			// same handler used for success.
			final RippleError error = new RippleError(exception);
			handleFetchDidComplete(null, error, completionBlock);
		}
	}
	
	@Override
	protected Comparator<EventType> getSortComparator() {
	    // Sorts by label without regard to case, with labels that are null ranked before any real
	    // label. For example, labels "bar", null and "Foo" sort as null, "bar", "Foo". Two null
	    // labels compare as 0.
	    return new Comparator<EventType>() {
			@Override
			public int compare(EventType lhs, EventType rhs) {
				if ( lhs.getLabel() != null ) {
					// types without label come first
					if ( rhs.getLabel() == null )
						return 1;
					// Labels that differ only in case, such as "Apple" and "apple", compare as 0.
					return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
				}
				else if ( rhs.getLabel() == null )
					return 0;
				else
					return -1;
			}
		};
	}

	// Private ------------------------------
	
	private EventTypeClient client = null;

}
