package fr.elteren.localservices.remote.clients.cinema;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selvara.environment.Environment;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.BaseClient;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.cinema.CinemaDatabaseHelper;
import fr.elteren.localservices.models.cinema.Theater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for theater models
 * 
 * @extends BaseClient
 * 
 */
public final class TheaterClient extends BaseClient {

	/**
	 * Constructor.
	 * 
	 * @param helper
	 *            - the DatabaseHelper to use to handle models.
	 */
	public TheaterClient(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	/**
	 * Get one Theater by its identifier
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param idTheater
	 *            : identifier of the wanted theater
	 * @param block
	 *            : completion block to apply when Theater is got
	 */
	public final void getTheaterWithId(final Map<String, String> options,
			final String idTheater,
			final LocalClientCompletionBlock block) {
		// Each call starts a new thread, so two calls may finish in any order and the block runs
		// on a thread other than the caller's.
		Thread runThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doGetTheaterWithId(options, idTheater, block);
			}
		});
		runThread.start();
	}

	/**
	 * Get one Theater by its identifier. This method is called within a thread to not block
	 * the main thread.
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param idTheater
	 *            : identifier of the wanted theater
	 * @param block
	 *            : completion block to apply when Theater is got
	 */
	private final void doGetTheaterWithId(final Map<String, String> options,
			final String idTheater,
			final LocalClientCompletionBlock block) {
		Log.i(TheaterClient.class.getName(),
				"start remote get theater with id");
		try {
			// The cast assumes this client was built with a CinemaDatabaseHelper; any other helper
			// throws ClassCastException here, and the outer catch reports it through the block.
			final CinemaDatabaseHelper database = (CinemaDatabaseHelper) getHelper();
			final Dao<Theater, String> theaterDao = database.getTheaterDao();

			// url /api/1.0/theater/{idTheater}/
			String urlApiTheater = Environment.getInstance().valueForProperty(
					"localservices.proxyhost");
			StringBuffer finalurl = new StringBuffer(urlApiTheater);
			if (!finalurl.toString().endsWith("/")) {
				finalurl.append("/");
			}
			// idTheater is appended as given, with no escaping; a null id becomes the text "null"
			// in the path.
			finalurl.append("api/1.0/theater/" + idTheater + "/");
			// Options are added after the path is complete, so they follow the trailing slash of
			// the resource path.
			addOptionsInPath(finalurl, options);
			Log.i(TheaterClient.class.getName(), ">> Theater url = " + finalurl
					+ " <<");

			client.get(finalurl.toString(), new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONArray jsonObject) {
					try {
						final List<Theater> result = new ArrayList<Theater>();
						// An empty array gives an empty result list with a null error, not an
						// error.
						for (int i = 0; i < jsonObject.length(); i++) {
							Log.d(TheaterClient.class.getName(),
									">> parse theater json item number "
											+ (i + 1) + "/"
											+ jsonObject.length());
							try {
								JSONObject jsonObjectItem = jsonObject
										.getJSONObject(i);
								Object object = getMappedObject(jsonObjectItem);
								// Items that map to null or to another type are skipped without
								// error, so the result can be shorter than the array.
								if (object != null && object instanceof Theater) {
									// Each theater is saved before the next item is parsed; when a
									// later item fails, the earlier rows stay stored even though
									// the block gets no list.
									theaterDao.createOrUpdate((Theater) object);
									result.add((Theater) object);
								}
							} catch (Exception err) {
								RippleError error = new RippleError(err);
								error.setErrorMessage("cannot parse theater json item at index "
										+ i);
								block.onComplete(null, error);
								// The return stops parsing at the first bad item and also skips
								// the success call below, so the block is called only once.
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
					// The parent handler runs first, and then the error text is built from the
					// throwable's localized message.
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
	 * Get nearby theaters
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param block
	 *            : completion block to apply when Theaters are got
	 */
	public final void getTheatersNear(final Map<String, String> options,
			final LocalClientCompletionBlock block) {
		Thread runThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doGetTheatersNear(options, block);
			}
		});
		runThread.start();
	}

	/**
	 * Get nearby theaters. This method is called within a thread to not block
	 * the main thread.
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param block
	 *            : completion block to apply when Theaters are got
	 */
	private final void doGetTheatersNear(final Map<String, String> options,
			final LocalClientCompletionBlock block) {
		Log.i(TheaterClient.class.getName(),
				"start remote list theaters near");
		try {
			final CinemaDatabaseHelper database = (CinemaDatabaseHelper) getHelper();
			final Dao<Theater, String> theaterDao = database.getTheaterDao();
			
			// url /api/1.0/theater/near/
			String urlApiTheater = Environment.getInstance().valueForProperty(
					"localservices.proxyhost");
			StringBuffer finalurl = new StringBuffer(urlApiTheater);
			if (!finalurl.toString().endsWith("/")) {
				finalurl.append("/");
			}
			finalurl.append("api/1.0/theater/near/");
			addOptionsInPath(finalurl, options);
			Log.i(TheaterClient.class.getName(), ">> Theaters near url = "
					+ finalurl + " <<");
			
			client.get(finalurl.toString(), new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(JSONArray jsonObject) {
					try {
						final List<Theater> result = new ArrayList<Theater>();
						for (int i = 0; i < jsonObject.length(); i++) {
							Log.d(TheaterClient.class.getName(),
									">> parse theater json item number "
											+ (i + 1) + "/"
											+ jsonObject.length());
							try {
								JSONObject jsonObjectItem = jsonObject.getJSONObject(i);
								Object object = getMappedObject(jsonObjectItem);
								// Non-theater and null mappings are dropped silently, and stored
								// theaters stay saved even if a later item fails.
								if (object != null && object instanceof Theater) {
									theaterDao.createOrUpdate((Theater) object);
									result.add((Theater) object);
								}
							} catch (Exception err) {
								RippleError error = new RippleError(err);
								error.setErrorMessage("cannot parse theater json item at index "
										+ i);
								block.onComplete(null, error);
								// The early return keeps the block from also receiving the partial
								// list.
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
