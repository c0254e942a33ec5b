/*
 * Fetches Place records from the remote API over HTTP, stores each one in the local ORMLite
 * database, and hands the resulting list to a completion block. Each public method starts a new
 * thread that runs its private do-method. That method builds the URL from the
 * localservices.proxyhost property and issues a GET, and its response handler maps, saves and
 * reports the items. Results and errors reach the caller only through block.onComplete(list,
 * error), and every call passes null for one of the two. The two operations share the same parsing
 * and saving path and differ in their URL.
 */
package fr.elteren.localservices.remote.clients.sortir;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selvara.environment.Environment;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.BaseClient;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Client de récupération des Place distantes
 * 
 */
public final class PlaceClient extends BaseClient {

	public PlaceClient(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	/**
	 * Récupération d'une Place par son Id
	 * 
	 * @param options
	 * @param placeId
	 * @param block
	 */
	public final void getPlaceWithId(final Map<String, String> options,
			final String placeId, final LocalClientCompletionBlock block) {
		// Each call starts its own unpooled thread and returns immediately, and nothing limits how
		// many such threads run at once.
		Thread readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doGetPlaceWithId(options, placeId, block);
			}
		});
		readThread.start();
	}

	private final void doGetPlaceWithId(Map<String, String> options,
			String placeId, final LocalClientCompletionBlock block) {
		Log.i(PlaceClient.class.getName(), "start remote get place with id");
		try {
			// The cast requires the helper given to the constructor to be a SortirDatabaseHelper;
			// otherwise the ClassCastException is caught below and reported through block.
			final SortirDatabaseHelper helper = (SortirDatabaseHelper) getHelper();
			final Dao<Place, String> eventDao = helper.getPlaceDao();
			String basePath = Environment.getInstance().valueForProperty(
					"localservices.proxyhost");
			// The slash is added only when missing, so a base of "x" and one of "x/" both become
			// "x/api/1.0/place/{id}/" before the options are added.
			StringBuffer path = new StringBuffer(basePath);
			if (!path.toString().endsWith("/")) {
				path.append("/");
			}
			// placeId is concatenated without encoding, so a null id yields the segment "null/".
			// The reply must be a JSON array even for one id, because only the array success
			// callback is overridden.
			path.append("api/1.0/place/" + placeId + "/");
			addOptionsInPath(path, options);

			Log.i(PlaceClient.class.getName(), ">> Place url = " + path
					+ " <<");

			client.get(path.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					try {
						// Mapped objects that are null or not a Place are skipped silently, so the
						// list can be shorter than the array; an empty array yields an empty list,
						// not an error.
						List<Place> eventList = new ArrayList<Place>();
						for (int i = 0; i < response.length(); ++i) {
							Log.d(PlaceClient.class.getName(),
									">> parse place json item number " + (i + 1)
											+ "/" + response.length());
							try {
								Object object = getMappedObject(response
										.getJSONObject(i));
								if (object != null && object instanceof Place) {
									// Each item is saved before the next is parsed, so a failure
									// at index 3 leaves items 0 to 2 stored while block receives
									// only the error.
									eventDao.createOrUpdate((Place) object);
									eventList.add((Place) object);
								}
							} catch (Exception e) {
								RippleError error = new RippleError(e);
								error.setErrorMessage("cannot parse place json item at index "
										+ i);
								block.onComplete(null, error);
								return;
							}
						}
						block.onComplete(eventList, null);
					} catch (Exception e) {
						RippleError error = new RippleError(e);
						block.onComplete(null, error);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// getLocalizedMessage may return null, which the string concatenation turns
					// into the text "null".
					super.onFailure(error, content);
					RippleError rippleError = new RippleError(
							"failure occured during remote request : "
									+ error.getLocalizedMessage());
					block.onComplete(null, rippleError);
				}
			});

		} catch (Exception e) {
			// This catch covers only the synchronous setup: the helper cast, the DAO lookup, URL
			// building and starting the request. Failures inside the callbacks are handled there.
			RippleError error = new RippleError(e);
			block.onComplete(null, error);
		}
	}

	/**
	 * Récupération des Places par lieu
	 * 
	 * @param options
	 * @param block
	 */
	public final void getPlacesNear(final Map<String, String> options,
			final LocalClientCompletionBlock block) {
		Thread readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doGetPlacesNear(options, block);
			}
		});
		readThread.start();
	}

	/**
	 * Follows the same flow as doGetPlaceWithId but targets the near/ endpoint; no location goes
	 * into the path itself, so any location criteria can reach the request only through options.
	 */
	private final void doGetPlacesNear(Map<String, String> options,
			final LocalClientCompletionBlock block) {
		Log.i(PlaceClient.class.getName(), "start remote list places near");
		try {
			final SortirDatabaseHelper helper = (SortirDatabaseHelper) getHelper();
			final Dao<Place, String> eventDao = helper.getPlaceDao();
			String basePath = Environment.getInstance().valueForProperty(
					"localservices.proxyhost");
			StringBuffer path = new StringBuffer(basePath);
			if (!path.toString().endsWith("/")) {
				path.append("/");
			}
			path.append("api/1.0/near/");
			addOptionsInPath(path, options);

			Log.i(PlaceClient.class.getName(), ">> Places near url = " + path
					+ " <<");

			client.get(path.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					try {
						List<Place> eventList = new ArrayList<Place>();
						for (int i = 0; i < response.length(); ++i) {
							Log.d(PlaceClient.class.getName(),
									">> parse place json item number " + (i + 1)
											+ "/" + response.length());
							try {
								Object object = getMappedObject(response
										.getJSONObject(i));
								if (object != null && object instanceof Place) {
									eventDao.createOrUpdate((Place) object);
									eventList.add((Place) object);
								}
							} catch (Exception e) {
								RippleError error = new RippleError(e);
								error.setErrorMessage("cannot parse place json item at index "
										+ i);
								block.onComplete(null, error);
								return;
							}
						}
						block.onComplete(eventList, null);
					} catch (Exception e) {
						RippleError error = new RippleError(e);
						block.onComplete(null, error);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					RippleError rippleError = new RippleError(
							"failure occured during remote request : "
									+ error.getLocalizedMessage());
					block.onComplete(null, rippleError);
				}
			});

		} catch (Exception e) {
			RippleError error = new RippleError(e);
			block.onComplete(null, error);
		}
	}

}
