/*
 * Reads reviews of events and places from the remote API into the local database, and posts new
 * reviews. The three read operations each start a thread that runs a do-method. It builds a URL
 * from the localservices.proxyhost property and issues a GET, and its JSON array callback maps
 * each item, keeps the EventOrPlaceReview ones, saves them with createOrUpdate and returns the
 * list through block.onComplete. Creating a review targets the localservices.host property
 * instead, sends a POST with the given fields and an optional picture, and passes the server's raw
 * text reply to block without storing anything. Each shown call of block passes either a result or
 * a RippleError, with the other argument null.
 */
package fr.elteren.localservices.remote.clients.sortir;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selvara.environment.Environment;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.BaseClient;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.sortir.Event;
import fr.elteren.localservices.models.sortir.EventOrPlaceReview;
import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;
import fr.elteren.localservices.remote.clients.common.ReviewClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Client de récupération de la liste des Review distantes
 * 
 */
public final class SortirReviewClient extends BaseClient implements
		ReviewClient {

	public SortirReviewClient(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	/**
	 * Récupération d'une Review par son id
	 * 
	 * @param options
	 * @param reviewId
	 * @param block
	 */
	public final void getReviewWithId(final Map<String, String> options,
			final String reviewId, final LocalClientCompletionBlock block) {
		// Each read starts its own unpooled thread and returns immediately; the outcome arrives
		// only through block.
		Thread readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doGetReviewWithId(options, reviewId, block);
			}
		});
		readThread.start();
	}

	/**
	 * Récupération des Reviews d'une Place
	 * 
	 * @param options
	 * @param place
	 * @param block
	 */
	public final void getReviewsFromPlace(final Map<String, String> options,
			final Place place, final LocalClientCompletionBlock block) {
		// Captures the place as a final so the worker thread can hand it to doGetReviewsFromPlace.
		Thread readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doGetReviewsFromPlace(options, place, block);
			}
		});
		readThread.start();
	}

	/**
	 * Récupération des Reviews d'un Event
	 * 
	 * @param options
	 * @param event
	 * @param block
	 */
	public final void getReviewsFromEvent(final Map<String, String> options,
			final Event event, final LocalClientCompletionBlock block) {
		// Captures the event as a final so the worker thread can hand it to doGetReviewsFromEvent.
		Thread readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doGetReviewsFromEvent(options, event, block);
			}
		});
		readThread.start();
	}

	private final void doGetReviewWithId(Map<String, String> options,
			String reviewId, final LocalClientCompletionBlock block) {
		Log.i(SortirReviewClient.class.getName(),
				"start remote get review with id");
		try {
			// The cast requires a SortirDatabaseHelper from the constructor; a different helper
			// type fails here and is reported by the outer catch.
			final SortirDatabaseHelper helper = (SortirDatabaseHelper) getHelper();
			final Dao<EventOrPlaceReview, String> reviewDao = helper
					.getReviewDao();
			String basePath = Environment.getInstance().valueForProperty(
					"localservices.proxyhost");
			StringBuffer path = new StringBuffer(basePath);
			// A slash is added only if the base lacks one, so "x" and "x/" both give
			// "x/api/1.0/review/{id}/".
			if (!path.toString().endsWith("/")) {
				path.append("/");
			}
			// reviewId goes into the path unencoded, so a null id produces "review/null/". The
			// reply must be a JSON array even for one id, since only the array success callback is
			// overridden, and block receives a list rather than a single review.
			path.append("api/1.0/review/" + reviewId + "/");
			addOptionsInPath(path, options);

			Log.i(SortirReviewClient.class.getName(), ">> Review get url = "
					+ path + " <<");

			client.get(path.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					try {
						List<EventOrPlaceReview> reviewList = new ArrayList<EventOrPlaceReview>();
						for (int i = 0; i < response.length(); ++i) {
							Log.d(SortirReviewClient.class.getName(),
									">> parse review json item number "
											+ (i + 1) + "/" + response.length());
							try {
								Object object = getMappedObject(response
										.getJSONObject(i));
								// Mapped objects that are null or of another type are skipped
								// without error, so the list may be shorter than the array.
								if (object != null
										&& object instanceof EventOrPlaceReview) {
									// Each review is saved before the next is parsed, so a failure
									// at a later index leaves the earlier ones stored while block
									// receives only the error.
									reviewDao
											.createOrUpdate((EventOrPlaceReview) object);
									reviewList.add((EventOrPlaceReview) object);
								}
							} catch (Exception e) {
								RippleError error = new RippleError(e);
								error.setErrorMessage("cannot parse review json item at index "
										+ i);
								block.onComplete(null, error);
								return;
							}
						}
						// An empty array reaches this point with an empty list and no error.
						block.onComplete(reviewList, null);
					} catch (Exception e) {
						RippleError error = new RippleError(e);
						block.onComplete(null, error);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// getLocalizedMessage may be null, which the concatenation renders as "null".
					RippleError rippleError = new RippleError(
							"failure occured during remote request : "
									+ error.getLocalizedMessage());
					block.onComplete(null, rippleError);
				}
			});

		} catch (Exception e) {
			// Catches only failures during setup and while starting the request; the callbacks
			// report their own errors.
			RippleError error = new RippleError(e);
			block.onComplete(null, error);
		}
	}

	private final void doGetReviewsFromEvent(Map<String, String> options,
			Event event, final LocalClientCompletionBlock block) {
		Log.i(SortirReviewClient.class.getName(),
				"start remote get review from event");
		try {
			final SortirDatabaseHelper helper = (SortirDatabaseHelper) getHelper();
			final Dao<EventOrPlaceReview, String> reviewDao = helper
					.getReviewDao();
			String basePath = Environment.getInstance().valueForProperty(
					"localservices.proxyhost");
			StringBuffer path = new StringBuffer(basePath);
			if (!path.toString().endsWith("/")) {
				path.append("/");
			}
			// A null event throws when its identifier is read here, and the outer catch reports it
			// through block.
			path.append("api/1.0/event/" + event.getIdentifier() + "/reviews/");
			addOptionsInPath(path, options);

			Log.i(SortirReviewClient.class.getName(), ">> Review get url = "
					+ path + " <<");

			client.get(path.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					try {
						List<EventOrPlaceReview> reviewList = new ArrayList<EventOrPlaceReview>();
						for (int i = 0; i < response.length(); ++i) {
							Log.d(SortirReviewClient.class.getName(),
									">> parse review json item number "
											+ (i + 1) + "/" + response.length());
							try {
								Object object = getMappedObject(response
										.getJSONObject(i));
								// Applies the same type filter as the single-review read: only
								// EventOrPlaceReview instances are saved and returned.
								if (object != null
										&& object instanceof EventOrPlaceReview) {
									reviewDao
											.createOrUpdate((EventOrPlaceReview) object);
									reviewList.add((EventOrPlaceReview) object);
								}
							} catch (Exception e) {
								RippleError error = new RippleError(e);
								error.setErrorMessage("cannot parse review json item at index "
										+ i);
								block.onComplete(null, error);
								return;
							}
						}
						block.onComplete(reviewList, null);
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

	private final void doGetReviewsFromPlace(Map<String, String> options,
			Place place, final LocalClientCompletionBlock block) {
		Log.i(SortirReviewClient.class.getName(),
				"start remote get review from place");
		try {
			final SortirDatabaseHelper helper = (SortirDatabaseHelper) getHelper();
			final Dao<EventOrPlaceReview, String> reviewDao = helper
					.getReviewDao();
			String basePath = Environment.getInstance().valueForProperty(
					"localservices.proxyhost");
			StringBuffer path = new StringBuffer(basePath);
			if (!path.toString().endsWith("/")) {
				path.append("/");
			}
			// Reviews of places and events go through the same getReviewDao() DAO, so both read
			// paths write EventOrPlaceReview rows the same way.
			path.append("api/1.0/place/" + place.getIdentifier() + "/reviews/");
			addOptionsInPath(path, options);

			Log.i(SortirReviewClient.class.getName(), ">> Review get url = "
					+ path + " <<");

			client.get(path.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					try {
						List<EventOrPlaceReview> reviewList = new ArrayList<EventOrPlaceReview>();
						for (int i = 0; i < response.length(); ++i) {
							Log.d(SortirReviewClient.class.getName(),
									">> parse review json item number "
											+ (i + 1) + "/" + response.length());
							try {
								Object object = getMappedObject(response
										.getJSONObject(i));
								// Items that are not EventOrPlaceReview are dropped; a parse
								// failure stops the loop after the earlier items are already
								// saved.
								if (object != null
										&& object instanceof EventOrPlaceReview) {
									reviewDao
											.createOrUpdate((EventOrPlaceReview) object);
									reviewList.add((EventOrPlaceReview) object);
								}
							} catch (Exception e) {
								RippleError error = new RippleError(e);
								error.setErrorMessage("cannot parse review json item at index "
										+ i);
								block.onComplete(null, error);
								return;
							}
						}
						block.onComplete(reviewList, null);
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

	/**
	 * Overrides a supertype method; like the reads, it runs the work on a new thread and returns
	 * at once.
	 */
	@Override
	public final void createReview(final Map<String, String> fields,
			final InputStream attachment, final LocalClientCompletionBlock block) {
		Thread readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doCreateReview(fields, attachment, block);
			}
		});
		readThread.start();
	}

	/**
	 * Création d'une review
	 * 
	 * @param fields
	 * @param attachment
	 * @param block
	 */
	private final void doCreateReview(final Map<String, String> fields,
			final InputStream attachment, final LocalClientCompletionBlock block) {

		Log.i(SortirReviewClient.class.getName(),
				"start creating a review");
		// Posting reads localservices.host, not the proxyhost property the reads use, so the two
		// can point to different servers.
		final String basePath = Environment.getInstance().valueForProperty(
				"localservices.host");

		StringBuffer path = new StringBuffer(basePath);
		// Normalizes the trailing slash the same way as the reads, giving
		// "x/api/1.0/review/create/" for a base of either "x" or "x/".
		if (!path.toString().endsWith("/")) {
			path.append("/");
		}
		path.append("api/1.0/review/create/");

		Log.i(SortirReviewClient.class.getName(), ">> Post review url = "
				+ path + " <<");

		// The fields map becomes the POST parameters, and a null attachment means no picture part
		// is sent at all.
		RequestParams reviewParams = new RequestParams(fields);
		if (attachment != null) {
			reviewParams.put("picture", attachment);
		}

		// The success callback receives the body as a String, so nothing is parsed or saved
		// locally and block gets the raw text.
		client.post(path.toString(), reviewParams, new AsyncHttpResponseHandler() {

					@Override
					public final void onSuccess(final String response) {
						super.onSuccess(response);
						block.onComplete(response, null);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Failures are wrapped into a RippleError with the same message format as
						// the reads, and block receives a null result.
						RippleError rippleError = new RippleError(
								"failure occured during remote request : "
										+ error.getLocalizedMessage());
						block.onComplete(null, rippleError);
					}

				});

	}

}
