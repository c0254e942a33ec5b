/*
 * Runs the remote event search behind a list controller: doRemoteList builds request options from
 * the location parameters, the query text and the comma-joined event type keys. In ranged mode it
 * also adds an offset and a limit. Ranged responses are checked against a set of request ids under
 * a shared lock, so setQuery, setTypes, location changes, setNextRange and resetRange make
 * requests already in flight stale. Valid pages are appended to earlier content until a short page
 * marks the end.
 */
package fr.elteren.localservices.remote.arraycontrollers.sortir;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.sortir.Event;
import fr.elteren.localservices.models.sortir.EventType;
import fr.elteren.localservices.remote.arraycontrollers.common.BaseLocationBasedRemoteArrayController;
import fr.elteren.localservices.remote.arraycontrollers.common.Range;
import fr.elteren.localservices.remote.clients.sortir.EventClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SearchEventsArrayController extends BaseLocationBasedRemoteArrayController<Event>{

	/**
	 * Monitor shared by the setters and the response callback, so range, hasRetrievedAll and
	 * validPendingRequests change together.
	 */
	private final String kRangeLock = "kRangeLock";
	/**
	 * Created on the first remote list from the controller's helper, then reused for later
	 * searches.
	 */
	private EventClient client = null;

	private String query = null;
	private List<EventType> types = null;
	
	private boolean listWithRange = false;
	private boolean hasRetrievedAll = false;
	/**
	 * Page window sent as offset and limit; only resetRange assigns it, and the constructor calls
	 * resetRange, so it is never null.
	 */
	private Range range = null;
	
	/**
	 * Ids of ranged requests still allowed to update content; clearing the set makes every
	 * outstanding ranged response be discarded.
	 */
	private final Set<UUID> validPendingRequests = new HashSet<UUID>();
	
	/**
	 * Page length given to each new window, so every ranged request sends limit 40.
	 */
	private static final int SEARCH_EVENTS_REMOTE_LIST_OFFSET = 40;
	
	public SearchEventsArrayController(
			OrmLiteSqliteOpenHelper helper, Context context) {
		super(helper, context);
		this.resetRange();
	}

	@Override
	public void doRemoteList(final ArrayControllerCompletionBlock completionBlock) {
		
		Map<String, String> options = new HashMap<String, String>();
		options.putAll(this.getLocationParams());
		
		if(this.query != null) {
			options.put("query", this.query);
		}
		
		if(this.types != null && this.types.size() > 0) {
			StringBuffer typesAsBuffer = new StringBuffer();
			boolean firstWasPassed = false;
			for(EventType type : this.types) {
				if(firstWasPassed) {
					typesAsBuffer.append(",");
				} else {
					firstWasPassed = true;
				}
				typesAsBuffer.append(type.getKey());				
			}
			options.put("types", typesAsBuffer.toString());
		}
		
		// A new id is made for each request, but it is only registered in ranged mode, where the
		// callback uses it to tell current responses from stale ones.
		final UUID requestUUID = UUID.randomUUID();
		
		// Offset and limit come from the current window; for example, after two setNextRange calls
		// the offset is 80 and the limit is 40.
		if(this.listWithRange) {
			options.put("offset", Integer.valueOf(this.range.getLocation()).toString());
			options.put("limit", Integer.valueOf(this.range.getLength()).toString());
			this.validPendingRequests.add(requestUUID);
		}
		
		if(this.client == null) {
			this.client = new EventClient(this.getHelper());
		}
		
		this.client.searchEvent(options, new LocalClientCompletionBlock() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Object result, RippleError hasError) {
				
				// The flag is read when the response arrives; without ranging the result goes to
				// handleListDidComplete with no stale check.
				if(!SearchEventsArrayController.this.listWithRange) {
					SearchEventsArrayController.this.handleListDidComplete(result, hasError, completionBlock);
					return;
				}
				
				synchronized (kRangeLock) {
					
					// responses to requests issued before the last range change are dropped, and the
					// list is asked again with the new range
					boolean requestIsValid = SearchEventsArrayController.this.validPendingRequests.contains(requestUUID);
					if(!requestIsValid) {
						SearchEventsArrayController.this.setRemoteListInProgress(false);
						SearchEventsArrayController.this.remoteList();
						return;
					}
					
					List<Event> resultToReturn = new ArrayList<Event>();
					// A window at offset 0 starts a fresh list, so old content is dropped; later
					// pages keep what is already shown and append to it.
					if(SearchEventsArrayController.this.range.getLocation() != 0) {
						resultToReturn.addAll(SearchEventsArrayController.this.getContent());
					}
					
					if(result != null && hasError == null) {
						// A page shorter than the limit, for example 25 events for limit 40, is
						// taken as the last page.
						if(((List<Event>) result).size() < SearchEventsArrayController.this.range.getLength()) {
							SearchEventsArrayController.this.hasRetrievedAll = true;
						}
						resultToReturn.addAll((List<Event>) result);
						SearchEventsArrayController.this.replaceContent(resultToReturn, true);
						// The block passed by the caller takes precedence; the controller's list
						// completion block is used only when none was passed.
						if(completionBlock != null) {
							completionBlock.onComplete(SearchEventsArrayController.this.getArrangedObjects(), hasError);
						} else if(SearchEventsArrayController.this.getListCompletionBlock() != null) {
							SearchEventsArrayController.this.getListCompletionBlock().onComplete(SearchEventsArrayController.this.getArrangedObjects(), hasError);
						}
					} else {
						// On an error or a null result, content is left untouched and the listener
						// gets a null list together with the error.
						if(completionBlock != null) {
							completionBlock.onComplete(null, hasError);
						} else if(SearchEventsArrayController.this.getListCompletionBlock() != null) {
							SearchEventsArrayController.this.getListCompletionBlock().onComplete(null, hasError);
						}
					}
					
					// The in-progress flag is cleared only after content and listeners are
					// updated, while the lock is still held.
					SearchEventsArrayController.this.setRemoteListInProgress(false);
				}
			}
		});
		
	}

	@Override
	public void doLocalFetch(ArrayControllerCompletionBlock completionBlock) {
		// nothing to fetch locally
	}

	public final String getQuery() {
		return query;
	}

	/**
	 * In ranged mode, a new query restarts paging at offset 0 and invalidates requests already in
	 * flight.
	 */
	public final void setQuery(String query) {
		this.query = query;
		if(this.listWithRange) {
			this.resetRange();
		}
	}

	public final List<EventType> getTypes() {
		return types;
	}

	/**
	 * In ranged mode, changing the types restarts paging in the same way as a new query.
	 */
	public final void setTypes(List<EventType> types) {
		this.types = types;
		if(this.listWithRange) {
			this.resetRange();
		}
	}
	
	/**
	 * Called when the location parameters change; in ranged mode it restarts paging, as the query
	 * and type setters do.
	 */
	@Override
	protected final void shouldUseNewLocationParams() {
		if(this.listWithRange) {
			this.resetRange();
		}
	}
	
	/**
	 * Moves the window forward one page, for example from 0 to 40, and invalidates pending
	 * requests so an old page is not appended at the new offset.
	 */
	public final void setNextRange() {
		synchronized (kRangeLock) {
			this.validPendingRequests.clear();
			this.range.setLocation(this.range.getLocation() + this.range.getLength());
			this.hasRetrievedAll = false;
		}
	}
	
	/**
	 * Returns the window to offset 0 with length 40 and drops all pending ranged requests.
	 */
	public final void resetRange() {
		synchronized (kRangeLock) {
			this.validPendingRequests.clear();
			this.range = new Range(0, SearchEventsArrayController.SEARCH_EVENTS_REMOTE_LIST_OFFSET);
			this.hasRetrievedAll = false;
		}
	}

	public final boolean isListWithRange() {
		return listWithRange;
	}

	/**
	 * Switching this while a request is out changes how its response is handled: a request sent
	 * unranged carries no registered id and is treated as stale.
	 */
	public final void setListWithRange(boolean listWithRange) {
		this.listWithRange = listWithRange;
	}

	/**
	 * True once a ranged page came back shorter than its limit; setNextRange and resetRange set it
	 * back to false.
	 */
	public final boolean isHasRetrievedAll() {
		return hasRetrievedAll;
	}

}
