/*
 * Provides the reviews of one event, either from the server through SortirReviewClient or from the
 * local review table, and orders them by creation date. Both paths read the event field, so
 * setEvent must be called before either of them. Remote results go to handleListDidComplete. Local
 * results, or a wrapped SQL error, go to handleFetchDidComplete. The caller's completionBlock is
 * passed through in each case.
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
import fr.elteren.localservices.models.sortir.EventOrPlaceReview;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;
import fr.elteren.localservices.remote.clients.sortir.SortirReviewClient;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReviewsRelatedToEventArrayController extends BaseRemoteArrayController<EventOrPlaceReview> {

	public ReviewsRelatedToEventArrayController(OrmLiteSqliteOpenHelper helper, Context context) {
		super(helper, context);
	}
	
	// Overrides -----------------------------

	@Override
	public final void doRemoteList(final ArrayControllerCompletionBlock completionBlock) {

		// No extra parameters are sent; the event travels to the client as its own argument.
		Map<String, String> params   = new HashMap<String, String>();
		// The SortirReviewClient is created lazily on the first remote call and reused afterwards.
		if ( client == null )
			client = new SortirReviewClient(getHelper());
		client.getReviewsFromEvent(params, event, new LocalClientCompletionBlock() {
			
			@Override
			public void onComplete(Object result, RippleError error) {
				handleListDidComplete(result, error, completionBlock);
			}
		});
	}
	
	@Override
	public final void doLocalFetch(final ArrayControllerCompletionBlock completionBlock) {
		Log.i(ReviewsRelatedToEventArrayController.class.getName(), "start local get reviews related to event");
		// With no event set, the fetch does nothing and completionBlock is never called.
		if ( event != null ) {
			SortirDatabaseHelper helper = (SortirDatabaseHelper) getHelper();
			try {
				// The review DAO is shared with the place-scoped controller. This query narrows it
				// by the event_id column, and the place-scoped controller narrows it by place_id.
				Dao<EventOrPlaceReview, String> dao = helper.getReviewDao();
				QueryBuilder<EventOrPlaceReview, String> qb = dao.queryBuilder();
				Where<EventOrPlaceReview, String> where = qb.where();
				// Keeps only reviews whose event_id equals the current event's identifier.
				PreparedQuery<EventOrPlaceReview> pq = where.eq("event_id", event.getIdentifier()).prepare();
				List<EventOrPlaceReview> reviews = dao.query(pq);
				handleFetchDidComplete(reviews, null, completionBlock);
			} catch (SQLException exception) {
				// An SQL failure goes to the same handler as success, with a null list and the
				// wrapped exception.
				final RippleError error = new RippleError(exception);
				handleFetchDidComplete(null, error, completionBlock);
			}
		}
	}

	@Override
	protected final Comparator<EventOrPlaceReview> getSortComparator() {
	    // For three reviews with dates d1 earlier than d2, plus one review with no date, the
	    // resulting order is d2, d1, then the undated review. Two undated reviews compare as 0.
	    return new Comparator<EventOrPlaceReview>() {
			@Override
			public int compare(EventOrPlaceReview obj1, EventOrPlaceReview obj2) {
				if ( obj1.getCreationDate() != null ) {
					// newest first, reviews without date last
					if ( obj2.getCreationDate() == null )
						return -1;
					// Multiplying compareTo by -1 reverses the natural date order, so later dates
					// sort earlier.
					return obj1.getCreationDate().compareTo(obj2.getCreationDate()) * -1;
				}
				else if ( obj2.getCreationDate() == null )
					return 0;
				else
					return 1;
			}
		};
	}
	
	// Public ------------------------------
	
	public final void setEvent(Event event) {
		this.event = event;
	}

	// Private ------------------------------
	
	private SortirReviewClient client = null;
	private Event event               = null;

}
