/*
 * Fetches ads from the api/1.0/contactad/provisioning/ endpoint and stores them locally.
 * remoteListAvailableAds starts a new thread, which builds the URL from the localservices.host
 * property and the options. It then sends a GET through the inherited HTTP client, maps each JSON
 * item to an Ad, saves it with the helper's ad DAO and reports either the list or a RippleError
 * through the callback.
 */
package fr.elteren.localservices.remote.clients.ad;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selvara.environment.Environment;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.BaseClient;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.ad.Ad;
import fr.elteren.localservices.models.ad.AdDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class AnnuaireAdClient extends BaseClient implements AdClient {

	public AnnuaireAdClient(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	@Override
	public final void remoteListAvailableAds(final Map<String,String> options, final LocalClientCompletionBlock callback) {
		// The caller returns at once; building the URL and starting the request happen on a new
		// thread created for each call.
		Thread readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doRemoteListAvailableAds(options, callback);
			}
		});
		readThread.start();
	}

	private final void doRemoteListAvailableAds(final Map<String,String> options, final LocalClientCompletionBlock callback) {

		Log.i(AnnuaireAdClient.class.getName(), "start remote get ads");
		try {

			// The helper must be an AdDatabaseHelper; otherwise the cast throws and the outer
			// catch reports the error.
			final AdDatabaseHelper dbHelper = (AdDatabaseHelper)getHelper();
			final Dao<Ad, String> adDao = dbHelper.getAdDao();

			String host = Environment.getInstance().valueForProperty("localservices.host");

			StringBuffer path = new StringBuffer(host);
			// A slash is added only when the host lacks one, so a host with or without a trailing
			// slash leaves exactly one slash before api/1.0/.
			if(!path.toString().endsWith("/")) {
				path.append("/");
			}
			path.append("api/1.0/contactad/provisioning/");

			this.addOptionsInPath(path, options);
			Log.i(AnnuaireAdClient.class.getName(), ">> Ads list url = " + path + " <<");

			client.get(path.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					List<Ad> results = new ArrayList<Ad>();
					for(int i = 0; i < response.length(); i++) {
						Log.d(AnnuaireAdClient.class.getName(), ">> parse ad item number " + (i+1) + "/" + response.length());
						try {
							Object mappedObject = getMappedObject(response.getJSONObject(i));
							// Items that do not map to an Ad are skipped without an error.
							if(mappedObject != null && mappedObject instanceof Ad) {
								// Each ad is written as soon as it is parsed, so when a later item
								// fails the earlier ones stay stored even though the callback gets
								// only the error.
								adDao.createOrUpdate((Ad)mappedObject);
								results.add((Ad)mappedObject);
							}
						} catch (Exception e) {
							RippleError error = new RippleError(e);
							error.setErrorMessage("cannot parse list ad json item at index " + i);
							// Parsing stops at the first bad item, and the error message names
							// that item's index.
							callback.onComplete(null, error);
							return;
						}
					}
					callback.onComplete(results, null);
				}

				@Override
				public void onFailure(Throwable e, String message) {
					super.onFailure(e, message);
					// A transport failure becomes a RippleError carrying the exception's localized
					// message, with a null result.
					RippleError error = new RippleError("failure occured during remote request : " + e.getLocalizedMessage());
					callback.onComplete(null, error);
				}
			});

		} catch (Exception e) {
			// Setup failures before the request, such as the helper cast or the DAO lookup, are
			// passed to the callback instead of being thrown.
			RippleError error = new RippleError(e);
			callback.onComplete(null, error);
		}
	}

}
