/*
 * Looks up directory coordinates for a phone number on a background thread, saves each returned
 * Coordinates record in the local database, and passes the resulting list or a RippleError to a
 * completion block. searchDirectoryWithNumber only starts the thread. doSearchDirectoryWithNumber
 * builds the URL from the "localservices.host" property and the options, then issues an
 * asynchronous GET. The response handler parses each item, stores it and reports the outcome.
 */
package fr.elteren.localservices.remote.clients.annuaire;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selvara.environment.Environment;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.BaseClient;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.annuaire.AnnuaireDatabaseHelper;
import fr.elteren.localservices.models.annuaire.Coordinates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client used to communicate with annuaire coordinates search service.
 */
public class AnnuaireClient extends BaseClient {

	/**
	 * The helper must be an AnnuaireDatabaseHelper, because the search casts getHelper() to it;
	 * any other type raises an exception that is caught and reported to the block.
	 */
	public AnnuaireClient(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	/**
	 * Search coordinates within the annuaire service.
	 */
	public final void searchDirectoryWithNumber(final Map<String, String> options, final String phoneNumber, final LocalClientCompletionBlock block) {
	    // The caller returns at once; results reach the caller only through block, never as a
	    // return value.
	    Thread readThread = new Thread(new Runnable() {
	    	public void run() {
	    		doSearchDirectoryWithNumber(options, phoneNumber, block);
	    	} 
	    });
	    
	    readThread.start();
	}
	
	private final void doSearchDirectoryWithNumber(final Map<String, String> options, final String phoneNumber, final LocalClientCompletionBlock block) {
		Log.i(AnnuaireClient.class.getName(), "start remote search directory with phone number");
		try {
			final AnnuaireDatabaseHelper dbHelper = (AnnuaireDatabaseHelper)this.getHelper();
			
			final Dao<Coordinates, String> coordinatesDao = dbHelper.getCoordinatesDao();
			
			// construction de l'url
			String host = Environment.getInstance().valueForProperty("localservices.host");
			final StringBuffer path = new StringBuffer(host);
			if (!path.toString().endsWith("/")) {
				path.append("/");
			}
			path.append("api/1.0/contact/search/search/");
			
			// A non-null options map is the caller's own object, so putting "phone" into it
			// changes that map and overwrites any existing "phone" entry. A null map is replaced
			// by a fresh one.
			Map<String, String> optionsToUse = options;
			if (optionsToUse == null) {
				optionsToUse = new HashMap<String, String>();
			}
			// add phone number into options
			optionsToUse.put("phone", phoneNumber);
			
			// ajout des options au path
			addOptionsInPath(path, optionsToUse);
			
			Log.i(AnnuaireClient.class.getName(), ">> Directory search url = " + path + " <<");
			
			// envoie de la requête au serveur
			client.get(path.toString(), new JsonHttpResponseHandler() {
				
				@Override
	            public void onSuccess(JSONArray response) {
					try {
						
						// préparation de la liste en retour
			            List<Coordinates> results = new ArrayList<Coordinates>();
			            // parcours des données
			            for (int i = 0; i < response.length(); i++) {
			            	Log.d(AnnuaireClient.class.getName(), ">> parse coordinates json item number " + (i+1) + "/" + response.length());

			            	// récupération de l'objet et insertion de la donnée si possible
			            	try {
			            		JSONObject item = response.getJSONObject(i);
				            	// getMappedObject decides the type; items that map to null or to
				            	// another class are skipped without error.
				            	Object object = AnnuaireClient.this.getMappedObject(item);
				            	if (object != null && 
				            		object instanceof Coordinates) {
				            		// création ou mise à jour de la donnée parsée en base
				            		coordinatesDao.createOrUpdate((Coordinates)object);
				            		// An item joins results only after createOrUpdate succeeds, so
				            		// the list matches what was stored.
				            		results.add((Coordinates)object);
				            	}

							} catch (Exception e) {
								// One bad item aborts the whole response. Records stored at
								// earlier indexes stay in the database while the block receives
								// only the error.
								RippleError error = new RippleError(e);
								error.setErrorMessage("cannot parse coordinates json item at index " + i);
								block.onComplete(null, error);
								return;
							}
			            	
			            }
			            
			            // tout c'est bien déroulé, les bonnes entités ont été crées, on retourne la liste
			            block.onComplete(results, null);

					} catch (Exception e) {
						RippleError error = new RippleError(e);
						block.onComplete(null, error);
					}
					
				};

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					RippleError rippleError = new RippleError("failure occured during remote request : " + error.getLocalizedMessage());
					// Keeps the HTTP status when one exists; for example, a 404 response sets code
					// 404 on the reported error.
					if (error instanceof HttpResponseException) {
						rippleError.setCode(((HttpResponseException) error).getStatusCode());
					}
					
					block.onComplete(null, rippleError);
				}
				
			});
			
		} catch (Exception e) {
			// Covers failures before the request is sent, such as the helper cast or DAO lookup.
			RippleError error = new RippleError(e);
			block.onComplete(null, error);
		}
	}

}
