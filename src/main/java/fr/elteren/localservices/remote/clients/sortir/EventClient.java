package fr.elteren.localservices.remote.clients.sortir;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selvara.environment.Environment;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.BaseClient;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.sortir.Event;
import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for event models
 * 
 * @extends BaseClient
 * 
 */
public final class EventClient extends BaseClient {

	/**
	 * Constructor.
	 * 
	 * @param helper
	 *            - the DatabaseHelper to use to handle models.
	 */
	public EventClient(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	/**
	 * Get one Event by its identifier
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param idEvent
	 *            : identifier of the wanted event
	 * @param block
	 *            : completion block to apply when Event is got
	 */
	public final void getEventWithId(final Map<String, String> options,
			final String idEvent,
			final LocalClientCompletionBlock block) {
		// Each call runs on its own new thread, so results of calls made together can come back in
		// any order.
		Thread runThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doGetEventWithId(options, idEvent, block);
			}
		});
		runThread.start();
	}

	/**
	 * Get one Event by its identifier. This method is called within a thread to not block
	 * the main thread.
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param idEvent
	 *            : identifier of the wanted event
	 * @param block
	 *            : completion block to apply when Event is got
	 */
	private final void doGetEventWithId(final Map<String, String> options,
			final String idEvent,
			final LocalClientCompletionBlock block) {
		Log.i(EventClient.class.getName(),
				"start remote get event with id");
		try {
			// This assumes the helper is a SortirDatabaseHelper; otherwise the cast fails and the
			// outer catch reports the error through the block.
			final SortirDatabaseHelper database = (SortirDatabaseHelper) getHelper();
			final Dao<Event, String> eventDao = database.getEventDao();

			// url /api/1.0/event/idEvent/
			String urlApiEvent = Environment.getInstance().valueForProperty(
					"localservices.proxyhost");
			StringBuffer finalurl = new StringBuffer(urlApiEvent);
			if (!finalurl.toString().endsWith("/")) {
				finalurl.append("/");
			}
			// idEvent goes into the path without escaping; a null id gives "event/null/".
			finalurl.append("api/1.0/event/" + idEvent + "/");
			addOptionsInPath(finalurl, options);
			Log.i(EventClient.class.getName(), ">> Event url = " + finalurl
					+ " <<");

			client.get(finalurl.toString(), new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONArray jsonObject) {
					try {
						final List<Event> result = new ArrayList<Event>();
						for (int i = 0; i < jsonObject.length(); i++) {
							Log.d(EventClient.class.getName(),
									">> parse event json item number "
											+ (i + 1) + "/"
											+ jsonObject.length());
							try {
								JSONObject jsonObjectItem = jsonObject
										.getJSONObject(i);
								Object object = getMappedObject(jsonObjectItem);
								// Mapped objects that are not Events are skipped, so an Event list
								// can come back shorter than the reply array.
								if (object != null && object instanceof Event) {
									// Each event is saved as soon as it is parsed; an error on a
									// later item does not undo the earlier saves.
									eventDao.createOrUpdate((Event) object);
									result.add((Event) object);
								}
							} catch (Exception err) {
								RippleError error = new RippleError(err);
								error.setErrorMessage("cannot parse event json item at index "
										+ i);
								block.onComplete(null, error);
								// Returning here keeps the block from being called a second time
								// with the partial list.
								return;
							}
						}
						block.onComplete(result, null);
					} catch (Exception err) {
						RippleError error = new RippleError(err);
						block.onComplete(null, error);
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					RippleError error = new RippleError(
							"failure occured during remote request : "
									+ e.getLocalizedMessage());
					block.onComplete(null, error);
				}
			});

		} catch (Exception err) {
			RippleError error = new RippleError(err);
			block.onComplete(null, error);
		}
	}
	
	/**
	 * Search events with the given options.
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param block
	 *            : completion block to apply when Event found with the search query
	 */
	public final void searchEvent(final Map<String, String> options,
			final LocalClientCompletionBlock block) {
		Thread runThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doSearchEvent(options, block);
			}
		});
		runThread.start();
	}

	/**
	 * Search events with the given options. This method is called within a thread to not block
	 * the main thread.
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param block
	 *            : completion block to apply when Event found with the search query
	 */
	private final void doSearchEvent(final Map<String, String> options,
			final LocalClientCompletionBlock block) {
		Log.i(EventClient.class.getName(),
				"start remote search for events");
		try {
			final SortirDatabaseHelper database = (SortirDatabaseHelper) getHelper();
			final Dao<Event, String> eventDao = database.getEventDao();

			// url /api/1.0/search/
			String urlApiEvent = Environment.getInstance().valueForProperty(
					"localservices.proxyhost");
			StringBuffer finalurl = new StringBuffer(urlApiEvent);
			if (!finalurl.toString().endsWith("/")) {
				finalurl.append("/");
			}
			finalurl.append("api/1.0/search/");
			addOptionsInPath(finalurl, options);
			Log.i(EventClient.class.getName(), ">> Event search url = " + finalurl
					+ " <<");

			client.get(finalurl.toString(), new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONArray jsonObject) {
					try {
						final List<Event> result = new ArrayList<Event>();
						for (int i = 0; i < jsonObject.length(); i++) {
							Log.d(EventClient.class.getName(),
									">> parse event json item number "
											+ (i + 1) + "/"
											+ jsonObject.length());
							try {
								JSONObject jsonObjectItem = jsonObject
										.getJSONObject(i);
								Object object = getMappedObject(jsonObjectItem);
								if (object != null && object instanceof Event) {
									// Search results are also saved locally, so a search can add
									// to or update rows in the event table.
									eventDao.createOrUpdate((Event) object);
									result.add((Event) object);
								}
							} catch (Exception err) {
								RippleError error = new RippleError(err);
								error.setErrorMessage("cannot parse event json item at index "
										+ i);
								block.onComplete(null, error);
								// Parsing stops at the first bad item; any events already saved
								// stay in the database.
								return;
							}
						}
						block.onComplete(result, null);
					} catch (Exception err) {
						RippleError error = new RippleError(err);
						block.onComplete(null, error);
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					RippleError error = new RippleError(
							"failure occured during remote request : "
									+ e.getLocalizedMessage());
					block.onComplete(null, error);
				}
			});

		} catch (Exception err) {
			RippleError error = new RippleError(err);
			block.onComplete(null, error);
		}
	}
	
	/**
	 * Get events related to an event object.
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param event
	 * 			: the scanned event to get related events
	 * @param block
	 *            : completion block to apply when events are got
	 */
	public final void getEventsRelatedToEvent(final Map<String, String> options,
			final Event event,
			final LocalClientCompletionBlock block) {
		Thread runThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doGetEventsRelatedToEvent(options, event, block);
			}
		});
		runThread.start();
	}

	/**
	 * Get events related to an event object. This method is called within a thread to not block
	 * the main thread.
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param event
	 * 			: the scanned event to get related events
	 * @param block
	 *            : completion block to apply when events are got
	 */
	private final void doGetEventsRelatedToEvent(final Map<String, String> options,
			final Event event,
			final LocalClientCompletionBlock block) {
		Log.i(EventClient.class.getName(),
				"start remote get events related to event");
		try {
			final SortirDatabaseHelper database = (SortirDatabaseHelper) getHelper();
			final Dao<Event, String> eventDao = database.getEventDao();

			// url /api/1.0/event/{idEvent}/related/
			String urlApiEvent = Environment.getInstance().valueForProperty(
					"localservices.proxyhost");
			StringBuffer finalurl = new StringBuffer(urlApiEvent);
			if (!finalurl.toString().endsWith("/")) {
				finalurl.append("/");
			}
			// The path uses the event's identifier, so the event needs at least its identifier
			// set.
			finalurl.append("api/1.0/event/" + event.getIdentifier() + "/related/");
			addOptionsInPath(finalurl, options);
			Log.i(EventClient.class.getName(), ">> Events related to event url = " + finalurl
					+ " <<");

			client.get(finalurl.toString(), new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONArray jsonObject) {
					try {
						final List<Event> result = new ArrayList<Event>();
						for (int i = 0; i < jsonObject.length(); i++) {
							Log.d(EventClient.class.getName(),
									">> parse event related to event json item number "
											+ (i + 1) + "/"
											+ jsonObject.length());
							try {
								JSONObject jsonObjectItem = jsonObject
										.getJSONObject(i);
								Object object = getMappedObject(jsonObjectItem);
								if (object != null && object instanceof Event) {
									eventDao.createOrUpdate((Event) object);
									result.add((Event) object);
								}
							} catch (Exception err) {
								RippleError error = new RippleError(err);
								error.setErrorMessage("cannot parse event related to event json item at index "
										+ i);
								block.onComplete(null, error);
								return;
							}
						}
						block.onComplete(result, null);
					} catch (Exception err) {
						RippleError error = new RippleError(err);
						block.onComplete(null, error);
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					RippleError error = new RippleError(
							"failure occured during remote request : "
									+ e.getLocalizedMessage());
					block.onComplete(null, error);
				}
			});

		} catch (Exception err) {
			RippleError error = new RippleError(err);
			block.onComplete(null, error);
		}
	}
	
	/**
	 * Get events related to a place object.
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param place
	 * 			: the place to get related events
	 * @param block
	 *            : completion block to apply when events are got
	 */
	public final void getEventsRelatedToPlace(final Map<String, String> options,
			final Place place,
			final LocalClientCompletionBlock block) {
		Thread runThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doGetEventsRelatedToPlace(options, place, block);
			}
		});
		runThread.start();
	}

	/**
	 * Get events related to a place object. This method is called within a thread to not block
	 * the main thread.
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param place
	 * 			: the place to get related events
	 * @param block
	 *            : completion block to apply when events are got
	 */
	private final void doGetEventsRelatedToPlace(final Map<String, String> options,
			final Place place,
			final LocalClientCompletionBlock block) {
		Log.i(EventClient.class.getName(),
				"start remote get events related to place");
		try {
			final SortirDatabaseHelper database = (SortirDatabaseHelper) getHelper();
			final Dao<Event, String> eventDao = database.getEventDao();

			// url /api/1.0/place/{idPlace}/events/
			String urlApiEvent = Environment.getInstance().valueForProperty(
					"localservices.proxyhost");
			StringBuffer finalurl = new StringBuffer(urlApiEvent);
			if (!finalurl.toString().endsWith("/")) {
				finalurl.append("/");
			}
			// The place identifier is inserted without escaping into place/{id}/events/.
			finalurl.append("api/1.0/place/" + place.getIdentifier() + "/events/");
			addOptionsInPath(finalurl, options);
			Log.i(EventClient.class.getName(), ">> Events related to place url = " + finalurl
					+ " <<");

			client.get(finalurl.toString(), new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONArray jsonObject) {
					try {
						final List<Event> result = new ArrayList<Event>();
						for (int i = 0; i < jsonObject.length(); i++) {
							Log.d(EventClient.class.getName(),
									">> parse event related to place json item number "
											+ (i + 1) + "/"
											+ jsonObject.length());
							try {
								JSONObject jsonObjectItem = jsonObject
										.getJSONObject(i);
								Object object = getMappedObject(jsonObjectItem);
								// Events come from the place path but are saved in the event table
								// like the other lookups.
								if (object != null && object instanceof Event) {
									eventDao.createOrUpdate((Event) object);
									result.add((Event) object);
								}
							} catch (Exception err) {
								RippleError error = new RippleError(err);
								error.setErrorMessage("cannot parse event related to place json item at index "
										+ i);
								block.onComplete(null, error);
								// The early return keeps the block to a single call on failure.
								return;
							}
						}
						block.onComplete(result, null);
					} catch (Exception err) {
						RippleError error = new RippleError(err);
						block.onComplete(null, error);
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					RippleError error = new RippleError(
							"failure occured during remote request : "
									+ e.getLocalizedMessage());
					block.onComplete(null, error);
				}
			});

		} catch (Exception err) {
			RippleError error = new RippleError(err);
			block.onComplete(null, error);
		}
	}

	
}
