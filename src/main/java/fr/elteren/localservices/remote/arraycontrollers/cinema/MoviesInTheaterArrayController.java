/*
 * Lists the movies shown in theaters around the current location. It sends the location parameters
 * and, when a theater is set, that theater's identifier under "theater". Replies go to
 * handleListDidComplete. There is no local storage, so doLocalFetch neither queries nor calls its
 * completion block.
 */
package fr.elteren.localservices.remote.arraycontrollers.cinema;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.remote.arraycontrollers.common.BaseLocationBasedRemoteArrayController;
import fr.elteren.localservices.remote.clients.cinema.MovieClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Permet de récupérer les films programmés dans un cinéma
 */
public final class MoviesInTheaterArrayController extends BaseLocationBasedRemoteArrayController<Movie>
{
	private MovieClient client = null;
	private Theater theater = null;
	
	public MoviesInTheaterArrayController(OrmLiteSqliteOpenHelper sqliteOpenHelper, Context context)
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
		
		// The client is created on first use and reused afterwards.
		if (client == null)
			client = new MovieClient(getHelper());
		
		// With no theater set, the request carries only the location parameters.
		if (theater != null)
			params.put("theater", theater.getIdentifier());
		
		client.getInTheaterMovies(params,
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
	
	public final void setTheater(Theater theater)
	{
		// Takes effect on the next doRemoteList; it sends no request by itself.
		this.theater = theater;
	}
}
