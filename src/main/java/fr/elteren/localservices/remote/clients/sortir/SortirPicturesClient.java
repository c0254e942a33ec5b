/*
 * Refreshes the photo lists of an Event or a Place from the remote API and keeps the local
 * database in step with them. Each public method starts a thread that runs its do-method, which
 * builds the URL from the localservices.proxyhost property and the owner's identifier, then issues
 * a GET. The response handler saves every mapped picture with createOrUpdate. It then unlinks each
 * picture the owner still holds locally that the server no longer returned, by clearing its owner
 * field and updating the row. The fresh list, or an error, is delivered through block.onComplete.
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

import fr.elteren.localservices.models.sortir.Event;
import fr.elteren.localservices.models.sortir.EventPicture;
import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.models.sortir.PlacePicture;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Client de récupération des Pictures distantes
 * 
 */
public final class SortirPicturesClient extends BaseClient {

	public SortirPicturesClient(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	/**
	 * Récupération des photos d'un event
	 * 
	 * @param options
	 * @param event
	 * @param block
	 */
	public final void getPicturesOfEvent(final Map<String, String> options,
			final Event event, final LocalClientCompletionBlock block) {
		// The parameters are captured as finals so the new thread can use them, and the call
		// returns immediately.
		Thread readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doGetPicturesOfEvent(options, event, block);
			}
		});
		readThread.start();
	}

	private final void doGetPicturesOfEvent(Map<String, String> options,
			final Event event, final LocalClientCompletionBlock block) {
		Log.i(SortirPicturesClient.class.getName(),
				"start remote get event pictures");
		try {
			// The constructor's helper must be a SortirDatabaseHelper; otherwise the cast fails
			// and the outer catch reports the error through block.
			final SortirDatabaseHelper helper = (SortirDatabaseHelper) getHelper();
			final Dao<EventPicture, String> picturesDao = helper
					.getEventPictureDao();
			String basePath = Environment.getInstance().valueForProperty(
					"localservices.proxyhost");
			StringBuffer path = new StringBuffer(basePath);
			// The slash is appended only when the base lacks one, so both "x" and "x/" give
			// "x/api/1.0/event/{id}/pictures/".
			if (!path.toString().endsWith("/")) {
				path.append("/");
			}
			// event.getIdentifier() runs during setup, so a null event throws here and is reported
			// through block by the outer catch.
			path.append("api/1.0/event/" + event.getIdentifier() + "/pictures/");
			addOptionsInPath(path, options);

			Log.i(SortirPicturesClient.class.getName(),
					">> Event pictures url = " + path + " <<");

			client.get(path.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					try {
						List<EventPicture> pictureList = new ArrayList<EventPicture>();
						for (int i = 0; i < response.length(); ++i) {
							Log.d(SortirPicturesClient.class.getName(),
									">> parse event pictures json item number "
											+ (i + 1) + "/" + response.length());
							try {
								Object object = getMappedObject(response
										.getJSONObject(i));
								// Items that map to anything other than an EventPicture are
								// dropped without error.
								if (object != null
										&& object instanceof EventPicture) {
									// Each item is saved before the next is parsed; if a later
									// item fails, the earlier ones stay stored while block gets
									// only the error.
									picturesDao
											.createOrUpdate((EventPicture) object);
									pictureList.add((EventPicture) object);
								}
							} catch (Exception e) {
								RippleError error = new RippleError(e);
								error.setErrorMessage("cannot parse event pictures json item at index "
										+ i);
								block.onComplete(null, error);
								return;
							}
						}

						// Collects the pictures the event still references locally that are
						// missing from the server's answer, matched through EventPicture equality
						// via contains. Example: local A, B and C with server A and C gives
						// toDelete = {B}, and block still receives [A, C]. An empty server array
						// puts every local picture of the event in this set.
						Set<EventPicture> toDelete = new HashSet<EventPicture>();
						for (EventPicture localPicture : event.getPictures()) {
							if (!pictureList.contains(localPicture)) {
								toDelete.add(localPicture);
							}
						}
						try {
							for (EventPicture picture : toDelete) {
								// Rows are not deleted: each picture is detached by nulling its
								// event and persisted with update, so it stays in the table
								// without an owner.
								picture.setEvent(null);
								picturesDao.update(picture);
							}
						} catch (SQLException e) {
							RippleError error = new RippleError(e);
							block.onComplete(null, error);
							return;
						}
						block.onComplete(pictureList, null);
					} catch (Exception e) {
						// This also catches a null returned by getPictures(), which would throw
						// when the loop above starts.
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
			// Only the synchronous setup reaches this catch; errors raised in the callbacks are
			// reported from inside them.
			RippleError error = new RippleError(e);
			block.onComplete(null, error);
		}
	}

	/**
	 * Récupération des photos d'une Place
	 * 
	 * @param options
	 * @param place
	 * @param block
	 */
	public final void getPicturesOfPlace(final Map<String, String> options,
			final Place place, final LocalClientCompletionBlock block) {
		Thread readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doGetPicturesOfPlace(options, place, block);
			}
		});
		readThread.start();
	}

	private final void doGetPicturesOfPlace(Map<String, String> options,
			final Place place, final LocalClientCompletionBlock block) {
		Log.i(SortirPicturesClient.class.getName(),
				"start remote get place pictures");
		try {
			final SortirDatabaseHelper helper = (SortirDatabaseHelper) getHelper();
			final Dao<PlacePicture, String> picturesDao = helper
					.getPlacePictureDao();
			String basePath = Environment.getInstance().valueForProperty(
					"localservices.proxyhost");
			StringBuffer path = new StringBuffer(basePath);
			if (!path.toString().endsWith("/")) {
				path.append("/");
			}
			// Follows the same flow for a Place, whose identifier comes from the object passed in;
			// that object's locally held pictures drive the reconciliation below.
			path.append("api/1.0/place/" + place.getIdentifier() + "/pictures/");
			addOptionsInPath(path, options);

			Log.i(SortirPicturesClient.class.getName(),
					">> Place pictures url = " + path + " <<");

			client.get(path.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					try {
						List<PlacePicture> pictureList = new ArrayList<PlacePicture>();
						for (int i = 0; i < response.length(); ++i) {
							Log.d(SortirPicturesClient.class.getName(),
									">> parse place pictures json item number "
											+ (i + 1) + "/" + response.length());
							try {
								Object object = getMappedObject(response
										.getJSONObject(i));
								// As for events, a mapped object of any other type is silently
								// left out of the list.
								if (object != null
										&& object instanceof PlacePicture) {
									picturesDao
											.createOrUpdate((PlacePicture) object);
									pictureList.add((PlacePicture) object);
								}
							} catch (Exception e) {
								RippleError error = new RippleError(e);
								error.setErrorMessage("cannot parse place pictures json item at index "
										+ i);
								block.onComplete(null, error);
								return;
							}
						}

						// Applies the same unlinking rule as for events, keyed on PlacePicture
						// equality; an empty server answer detaches all of the place's local
						// pictures.
						Set<PlacePicture> toDelete = new HashSet<PlacePicture>();
						for (PlacePicture localPicture : place.getPictures()) {
							if (!pictureList.contains(localPicture)) {
								toDelete.add(localPicture);
							}
						}
						try {
							for (PlacePicture picture : toDelete) {
								// The picture is unlinked rather than deleted: its place is set to
								// null and the row is updated.
								picture.setPlace(null);
								picturesDao.update(picture);
							}
						} catch (SQLException e) {
							RippleError error = new RippleError(e);
							block.onComplete(null, error);
							return;
						}
						block.onComplete(pictureList, null);
					} catch (Exception e) {
						RippleError error = new RippleError(e);
						block.onComplete(null, error);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// A null localized message becomes the text "null" in the error string.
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
