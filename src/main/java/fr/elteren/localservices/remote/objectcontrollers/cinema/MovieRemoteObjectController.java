/*
 * Fetches one Movie from the remote side by its identifier: the constructor stores the movie and
 * the database helper, and doRemoteRead lazily builds a MovieClient, asks it for the movie with
 * the stored identifier, and passes the reply to the inherited handleReadDidComplete.
 */
package fr.elteren.localservices.remote.objectcontrollers.cinema;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;
import com.selvara.modelwebclient.remote.objectcontrollers.BaseRemoteObjectController;
import com.selvara.modelwebclient.remote.objectcontrollers.ObjectControllerCompletionBlock;

import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.remote.clients.cinema.MovieClient;

import java.util.HashMap;
import java.util.Map;

public class MovieRemoteObjectController extends BaseRemoteObjectController<Movie> {
	
	private MovieClient client = null;
	
	public MovieRemoteObjectController(OrmLiteSqliteOpenHelper helper, Movie content) {
		super(helper);
		
		this.content = content;
	}

	@Override
	public void doRemoteRead(final ObjectControllerCompletionBlock completionBlock) {
		Map<String, String> options = new HashMap<String, String>();
		
		// The client is created on the first read and reused for every later read on this
		// controller.
		if ( client == null ) {
			client = new MovieClient(this.getHelper());
		}
		client.getMovieWithId(options, content.getIdentifier(), new LocalClientCompletionBlock() {
			@Override
			public void onComplete(Object content, RippleError error) {
				// Here content is the callback's argument, which shadows the controller's own
				// content field.
				handleReadDidComplete(content, error, completionBlock);
			}
		});
	}
 }
