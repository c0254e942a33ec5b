/*
 * Gets the events related to a given event through EventClient.getEventsRelatedToEvent. It passes
 * the callback's result and error to handleListDidComplete together with the caller's
 * completionBlock. The event comes from setEvent and is read when the request is made, so it must
 * be set before doRemoteList is called.
 */
package fr.elteren.localservices.remote.arraycontrollers.sortir;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.BaseRemoteArrayController;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.sortir.Event;
import fr.elteren.localservices.remote.clients.sortir.EventClient;

import java.util.HashMap;
import java.util.Map;

public final class EventsRelatedToEventArrayController extends BaseRemoteArrayController<Event> {

	public EventsRelatedToEventArrayController(OrmLiteSqliteOpenHelper helper, Context context) {
		super(helper, context);
	}
	
	// Overrides -----------------------------

	@Override
	public final void doRemoteList(final ArrayControllerCompletionBlock completionBlock) {
		Map<String, String> params = new HashMap<String, String>();
		// The EventClient is created once, on the first remote call, and reused afterwards.
		if ( client == null )
			client = new EventClient(getHelper());
		// The event field is passed exactly as it stands, which is null if setEvent was never
		// called.
		client.getEventsRelatedToEvent(params, event, new LocalClientCompletionBlock() {
			
			@Override
			public void onComplete(Object result, RippleError error) {
				handleListDidComplete(result, error, completionBlock);
			}
		});
	}
	
	@Override
	public final void doLocalFetch(final ArrayControllerCompletionBlock completionBlock) {
		// NTTD
	}
	
	// Public --------------------------------
	
	public final void setEvent(Event event) {
		this.event = event;
	}

	// Private -------------------------------
	
	private EventClient client = null;
	private Event event        = null;

}
