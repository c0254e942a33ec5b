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
import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.MoviePicture;
import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.models.cinema.TheaterPicture;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client used to communicate with movie/theater pictues related web services.
 */
public final class CinemaPicturesClient extends BaseClient {

	public CinemaPicturesClient(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	/**
	 * Get the pictures of a movie.
	 * @param options the search options
	 * @param movie the movie requested
	 * @param block the completion block
	 */
	public final void getPicturesOfMovie(final Map<String, String> options, final Movie movie, final LocalClientCompletionBlock block) {
	    // The work runs on a new thread; the block is called once, from this thread or from the
	    // HTTP callbacks.
	    Thread readThread = new Thread(new Runnable() {
	    	public void run() {
	    		doGetPicturesOfMovie(options, movie, block);
	    	} 
	    });
	    
	    readThread.start();
	}
	
	private final void doGetPicturesOfMovie(final Map<String, String> options, final Movie movie, final LocalClientCompletionBlock block) {
		Log.i(CinemaPicturesClient.class.getName(), "start remote get movie pictures");
		try {
			// The helper must be a CinemaDatabaseHelper; otherwise the cast throws and the error
			// reaches the block before any request is sent.
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper)this.getHelper();
			
			final Dao<MoviePicture, String> picturesDao = dbHelper.getMoviePictureDao();
			
			// construction de l'url
			String host = Environment.getInstance().valueForProperty("localservices.proxyhost");
			final StringBuffer path = new StringBuffer(host);
			// Adds a slash only when the configured host lacks one, so the path never gets a
			// double slash.
			if (!path.toString().endsWith("/")) {
				path.append("/");
			}
			// A null movie throws here and is reported through the block by the outer catch.
			path.append("api/1.0/movie/" + movie.getIdentifier() + "/pictures/");
			
			// ajout des options au path
			this.addOptionsInPath(path, options);
			
			Log.i(CinemaPicturesClient.class.getName(), ">> Movie pictures url = " + path + " <<");
			
			// envoie de la requête au serveur
			this.client.get(path.toString(), new JsonHttpResponseHandler() {
				
				@Override
	            public void onSuccess(JSONArray response) {
					try {
						
						// préparation de la liste en retour
			            List<MoviePicture> results = new ArrayList<MoviePicture>();
			            // parcours des données
			            for (int i = 0; i < response.length(); i++) {
			            	Log.d(CinemaPicturesClient.class.getName(), ">> parse movie pictures json item number " + (i+1) + "/" + response.length());

			            	// récupération de l'objet et insertion de la donnée si possible
			            	try {
			            		JSONObject item = response.getJSONObject(i);
				            	Object object = CinemaPicturesClient.this.getMappedObject(item);
				            	// Non-null items of another type are skipped, so results hold only
				            	// the pictures actually stored.
				            	if (object != null && 
				            		object instanceof MoviePicture) {
				            		// création ou mise à jour de la donnée parsée en base
				            		picturesDao.createOrUpdate((MoviePicture)object);
				            		results.add((MoviePicture)object);
				            	}

							} catch (Exception e) {
								// Parsing stops at the first failing item; earlier items remain
								// saved but the caller gets only the error.
								RippleError error = new RippleError(e);
								error.setErrorMessage("cannot parse movie pictures json item at index " + i);
								block.onComplete(null, error);
								return;
							}
			            	
			            }
			            
			            // supression des pictures qui existaient déjà mais ne sont plus concernées
			            Set<MoviePicture> toRemove = new HashSet<MoviePicture>();
			            // Stale pictures are found only after every item parsed, so a partial
			            // response never detaches anything. Detection relies on MoviePicture
			            // equality, since contains compares with equals.
			            Collection<MoviePicture> exists = movie.getMoviePictureSet();
			            for (MoviePicture file : exists) {
							if (!results.contains(file)) {
								// cette photo n'existe plus, on la dé-référence du film
								toRemove.add(file);
							}
						}
			            
			            try {
				            // supression en base
				            for (MoviePicture file : toRemove) {
				            	// Pictures are detached from the movie rather than deleted; the
				            	// rows stay in the table with no movie.
				            	file.setMovie(null);
								picturesDao.update(file);
							}
						} catch (SQLException e) {
							RippleError error = new RippleError(e);
							block.onComplete(null, error);
							// A failing update stops the loop, so some pictures may already be
							// detached when the error is reported.
							return;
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
	 * Get the pictures of a theater.
	 * @param options the search options
	 * @param theater the theater requested
	 * @param block the completion block
	 */
	public final void getPicturesOfTheater(final Map<String, String> options, final Theater theater, final LocalClientCompletionBlock block) {
	    // Same threading as for movies: the caller returns immediately and the block is called
	    // later.
	    Thread readThread = new Thread(new Runnable() {
	    	public void run() {
	    		doGetPicturesOfTheater(options, theater, block);
	    	} 
	    });
	    
	    readThread.start();
	}
	
	private final void doGetPicturesOfTheater(final Map<String, String> options, final Theater theater, final LocalClientCompletionBlock block) {
		Log.i(CinemaPicturesClient.class.getName(), "start remote get theater pictures");
		try {
			// Requires a CinemaDatabaseHelper; a different helper fails the cast and the block
			// receives the error.
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper)this.getHelper();
			
			final Dao<TheaterPicture, String> picturesDao = dbHelper.getTheaterPictureDao();
			
			// construction de l'url
			String host = Environment.getInstance().valueForProperty("localservices.proxyhost");
			final StringBuffer path = new StringBuffer(host);
			if (!path.toString().endsWith("/")) {
				path.append("/");
			}
			// A null theater throws here and is reported through the outer catch.
			path.append("api/1.0/theater/" + theater.getIdentifier() + "/pictures/");
			
			// ajout des options au path
			this.addOptionsInPath(path, options);
			
			Log.i(CinemaPicturesClient.class.getName(), ">> Theater pictures url = " + path + " <<");
			
			// envoie de la requête au serveur
			this.client.get(path.toString(), new JsonHttpResponseHandler() {
				
				@Override
	            public void onSuccess(JSONArray response) {
					try {
						
						// préparation de la liste en retour
			            List<TheaterPicture> results = new ArrayList<TheaterPicture>();
			            // parcours des données
			            for (int i = 0; i < response.length(); i++) {
			            	Log.d(CinemaPicturesClient.class.getName(), ">> parse theater pictures json item number " + (i+1) + "/" + response.length());

			            	// récupération de l'objet et insertion de la donnée si possible
			            	try {
			            		JSONObject item = response.getJSONObject(i);
				            	Object object = CinemaPicturesClient.this.getMappedObject(item);
				            	// Items not mapping to a TheaterPicture are ignored without error.
				            	if (object != null && 
				            		object instanceof TheaterPicture) {
				            		// création ou mise à jour de la donnée parsée en base
				            		picturesDao.createOrUpdate((TheaterPicture)object);
				            		results.add((TheaterPicture)object);
				            	}

							} catch (Exception e) {
								// The first unparsable item ends processing; pictures stored
								// before it are not rolled back.
								RippleError error = new RippleError(e);
								error.setErrorMessage("cannot parse theater pictures json item at index " + i);
								block.onComplete(null, error);
								return;
							}
			            	
			            }
			            
			            // supression des pictures qui existaient déjà mais ne sont plus concernées
			            Set<TheaterPicture> toRemove = new HashSet<TheaterPicture>();
			            // The cleanup compares stored pictures with the fresh results using
			            // equals, so TheaterPicture equality decides what counts as stale.
			            Collection<TheaterPicture> exists = theater.getTheaterPictureSet();
			            for (TheaterPicture file : exists) {
							if (!results.contains(file)) {
								// cette photo n'existe plus, on la dé-référence du cinema
								toRemove.add(file);
							}
						}
			            
			            try {
				            // supression en base
				            for (TheaterPicture file : toRemove) {
				            	// Clearing the theater link detaches the picture while keeping its
				            	// row.
				            	file.setTheater(null);
								picturesDao.update(file);
							}
						} catch (SQLException e) {
							RippleError error = new RippleError(e);
							block.onComplete(null, error);
							// On a database error the remaining stale pictures stay attached and
							// no results are returned.
							return;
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

}
