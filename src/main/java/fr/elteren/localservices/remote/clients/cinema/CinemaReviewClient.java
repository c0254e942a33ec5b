package fr.elteren.localservices.remote.clients.cinema;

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

import fr.elteren.localservices.models.cinema.CinemaDatabaseHelper;
import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.MovieReview;
import fr.elteren.localservices.remote.clients.common.ReviewClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client used to communicate with movie review related web services.
 */
public final class CinemaReviewClient extends BaseClient implements ReviewClient {

	public CinemaReviewClient(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	/**
	 * Get a movie review with it's identifier.
	 * @param options the search options
	 * @param reviewId the review requested identifier
	 * @param block the completion block
	 */
	public final void getReviewWithId(final Map<String, String> options, final String reviewId, final LocalClientCompletionBlock block) {
	    // Runs the fetch on a new thread; the block receives either a list or an error, never
	    // both.
	    Thread readThread = new Thread(new Runnable() {
	    	public void run() {
	    		doGetReviewWithId(options, reviewId, block);
	    	} 
	    });
	    
	    readThread.start();
	}
	
	private final void doGetReviewWithId(final Map<String, String> options, final String reviewId, final LocalClientCompletionBlock block) {
		Log.i(CinemaReviewClient.class.getName(), "start remote get movie review with id");
		try {
			// The helper must be a CinemaDatabaseHelper or the cast fails and the block gets the
			// error.
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper)this.getHelper();
			
			final Dao<MovieReview, String> reviewDao = dbHelper.getMovieReviewDao();
			
			// construction de l'url
			String host = Environment.getInstance().valueForProperty("localservices.proxyhost");
			final StringBuffer path = new StringBuffer(host);
			if (!path.toString().endsWith("/")) {
				path.append("/");
			}
			// The identifier is appended as given, so a null id produces the literal text null in
			// the path.
			path.append("api/1.0/moviereview/" + reviewId + "/");
			
			// ajout des options au path
			this.addOptionsInPath(path, options);
			
			Log.i(CinemaReviewClient.class.getName(), ">> Movie review get url = " + path + " <<");
			
			// envoie de la requête au serveur
			this.client.get(path.toString(), new JsonHttpResponseHandler() {
				
				@Override
	            public void onSuccess(JSONArray response) {
					try {
						
						// préparation de la liste en retour
			            List<MovieReview> results = new ArrayList<MovieReview>();
			            // parcours des données
			            for (int i = 0; i < response.length(); i++) {
			            	Log.d(CinemaReviewClient.class.getName(), ">> parse movie review json item number " + (i+1) + "/" + response.length());

			            	// récupération de l'objet et insertion de la donnée si possible
			            	try {
			            		JSONObject item = response.getJSONObject(i);
				            	Object object = CinemaReviewClient.this.getMappedObject(item);
				            	// Objects of another type are skipped, which can yield an empty
				            	// list with no error.
				            	if (object != null && 
				            		object instanceof MovieReview) {
				            		// création ou mise à jour de la donnée parsée en base
				            		reviewDao.createOrUpdate((MovieReview)object);
				            		results.add((MovieReview)object);
				            	}

							} catch (Exception e) {
								// Stops at the first bad item; reviews saved before it remain in
								// the database.
								RippleError error = new RippleError(e);
								error.setErrorMessage("cannot parse movie review json item at index " + i);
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
					
					block.onComplete(null, rippleError);
				}
				
			});
			
		} catch (Exception e) {
			RippleError error = new RippleError(e);
			block.onComplete(null, error);
		}
	}

	/**
	 * Get reviews from a movie.
	 * @param options the search options
	 * @param movie the movie concerned
	 * @param block the completion block
	 */
	public final void getReviewsFromMovie(final Map<String, String> options, final Movie movie, final LocalClientCompletionBlock block) {
	    // The caller returns at once; results arrive through the block on another thread.
	    Thread readThread = new Thread(new Runnable() {
	    	public void run() {
	    		doGetReviewsFromMovie(options, movie, block);
	    	} 
	    });
	    
	    readThread.start();
	}
	
	private final void doGetReviewsFromMovie(final Map<String, String> options, final Movie movie, final LocalClientCompletionBlock block) {
		Log.i(CinemaReviewClient.class.getName(), "start remote get movie review from movie");
		try {
			// A helper that is not a CinemaDatabaseHelper makes the cast throw and the error
			// reaches the block.
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper)this.getHelper();
			
			final Dao<MovieReview, String> reviewDao = dbHelper.getMovieReviewDao();
			
			// construction de l'url
			String host = Environment.getInstance().valueForProperty("localservices.proxyhost");
			final StringBuffer path = new StringBuffer(host);
			if (!path.toString().endsWith("/")) {
				path.append("/");
			}
			// A null movie throws here and is reported through the outer catch.
			path.append("api/1.0/movie/" + movie.getIdentifier() + "/reviews/");
			
			// ajout des options au path
			this.addOptionsInPath(path, options);
			
			Log.i(CinemaReviewClient.class.getName(), ">> Movie review get url = " + path + " <<");
			
			// envoie de la requête au serveur
			this.client.get(path.toString(), new JsonHttpResponseHandler() {
				
				@Override
	            public void onSuccess(JSONArray response) {
					try {
						
						// préparation de la liste en retour
			            List<MovieReview> results = new ArrayList<MovieReview>();
			            // parcours des données
			            for (int i = 0; i < response.length(); i++) {
			            	Log.d(CinemaReviewClient.class.getName(), ">> parse movie review json item number " + (i+1) + "/" + response.length());

			            	// récupération de l'objet et insertion de la donnée si possible
			            	try {
			            		JSONObject item = response.getJSONObject(i);
				            	Object object = CinemaReviewClient.this.getMappedObject(item);
				            	// Unlike the picture fetches, reviews no longer returned by the
				            	// server are left linked to the movie.
				            	if (object != null && 
				            		object instanceof MovieReview) {
				            		// création ou mise à jour de la donnée parsée en base
				            		reviewDao.createOrUpdate((MovieReview)object);
				            		results.add((MovieReview)object);
				            	}

							} catch (Exception e) {
								// The first failing item ends the parse; earlier reviews stay
								// stored.
								RippleError error = new RippleError(e);
								error.setErrorMessage("cannot parse movie review json item at index " + i);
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
					
					block.onComplete(null, rippleError);
				}
				
			});
			
		} catch (Exception e) {
			RippleError error = new RippleError(e);
			block.onComplete(null, error);
		}
	}

    /**
     * Post a new movie review.
     * @param fields the review parameters to post
     * @param attachment the review picture, may be null
     * @param block the completion block (on sucess data will contains the string data)
     */
    @Override
	public final void createReview(final Map<String, String> fields, final InputStream attachment, final LocalClientCompletionBlock block) {
	    Thread readThread = new Thread(new Runnable() {
	    	public void run() {
	    		doCreateReview(fields, attachment, block);
	    	} 
	    });
	    
	    readThread.start();
	}
	
	/**
	 * Unlike the fetches, this method has no outer catch, so an exception while building the
	 * request is not passed to the block.
	 */
	private final void doCreateReview(final Map<String, String> fields, final InputStream attachment, final LocalClientCompletionBlock block) {
		Log.i(CinemaReviewClient.class.getName(), "start creating a movie review");
		
		// création du chemin de base pour le serveur
		String host = Environment.getInstance().valueForProperty("localservices.host");
		final StringBuffer path = new StringBuffer(host);
		if (!path.toString().endsWith("/")) {
			path.append("/");
		}
		path.append("api/1.0/moviereview/create/");
		
		Log.i(CinemaReviewClient.class.getName(), ">> Post movie review url = " + path + " <<");
		
	    // The form fields come from the map as given; the picture is added only when an attachment
	    // stream exists.
	    RequestParams params = new RequestParams(fields);
		if (attachment != null) {
			params.put("picture", attachment);
		}
	    this.client.post(path.toString(), params,
	    		new AsyncHttpResponseHandler() {
			@Override
			public final void onSuccess(String result) {
				super.onSuccess(result);
				block.onComplete(result, null);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				RippleError rippleError = new RippleError("failure occured during remote request : " + error.getLocalizedMessage());
				
				block.onComplete(null, rippleError);
			}
		});
	}

}
