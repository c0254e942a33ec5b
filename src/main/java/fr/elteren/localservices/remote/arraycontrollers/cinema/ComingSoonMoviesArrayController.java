package fr.elteren.localservices.remote.arraycontrollers.cinema;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.remote.arraycontrollers.common.BaseLocationBasedRemoteArrayController;
import fr.elteren.localservices.remote.clients.cinema.MovieClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Permet de récupérer les films à venir à partir des coordonnées GPS courantes, 
 * et les films à venir à l affiche de la région choisie par l utilisateur
 */
public final class ComingSoonMoviesArrayController extends BaseLocationBasedRemoteArrayController<Movie>
{
	private MovieClient client = null;

	public ComingSoonMoviesArrayController(OrmLiteSqliteOpenHelper sqliteOpenHelper, Context context)
	{
		super(sqliteOpenHelper, context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void doRemoteList(final ArrayControllerCompletionBlock completionBlock)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.putAll(this.getLocationParams());
		
		if (client == null)
			client = new MovieClient(getHelper());
		
		// Only location params are sent; a null completion block is passed through as given.
		client.getMoviesComingSoon(params,
				new LocalClientCompletionBlock()
				{
					@Override
					public void onComplete(Object object, RippleError error)
					{
						handleListDidComplete(object, error, completionBlock);
					}
				}
		);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void doLocalFetch(ArrayControllerCompletionBlock completionBlock)
	{
		//there's no local storage for the movies
	}
}
