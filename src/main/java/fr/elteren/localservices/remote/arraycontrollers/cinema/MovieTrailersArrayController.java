/*
 * Lists the trailers of one movie, either from MovieClient or from the local Trailer table
 * filtered on movie_id. Both doRemoteList and doLocalFetch return quietly when no movie is set,
 * without calling the completion block, so setMovie must come first. Remote replies go to
 * handleListDidComplete; local results and SQL errors go to handleFetchDidComplete.
 */
package fr.elteren.localservices.remote.arraycontrollers.cinema;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.BaseRemoteArrayController;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.cinema.CinemaDatabaseHelper;
import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.Trailer;
import fr.elteren.localservices.remote.clients.cinema.MovieClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Permet de récupérer les vidéos d'un film
 */
public final class MovieTrailersArrayController extends BaseRemoteArrayController<Trailer>
{
	private MovieClient client = null;
	private Movie movie = null;
	
	public MovieTrailersArrayController(OrmLiteSqliteOpenHelper sqliteOpenHelper, Context context)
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
		
		// The movie identifier travels as its own argument, so params stays empty.
		if (this.movie != null)
		{
			// The client is created on first use and reused afterwards.
			if (client == null)
				client = new MovieClient(getHelper());
			
			client.getTrailersForMovie(params, this.movie.getIdentifier(),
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
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void doLocalFetch(ArrayControllerCompletionBlock completionBlock)
	{
		Log.i(MovieTrailersArrayController.class.getName(), "start local get trailers related to movie");
		
		if (this.movie != null)
		{
			// Assumes the constructor's helper is a CinemaDatabaseHelper; any other type throws
			// ClassCastException.
			CinemaDatabaseHelper helper = (CinemaDatabaseHelper) getHelper();
			try
			{
				Dao<Trailer, String> trailerDao = helper.getTrailerDao();
	
				List<Trailer> fetchedObjects = null;
	
				Where<Trailer, String> where = trailerDao.queryBuilder().
						where().eq("movie_id", this.movie.getIdentifier());
	
				fetchedObjects = trailerDao.query(where.prepare());
				handleFetchDidComplete(fetchedObjects, null, completionBlock);
			}
			catch (SQLException e)
			{
				// A database failure is wrapped in a RippleError and passed to the same handler
				// with null results.
				RippleError newError = new RippleError(e);
				handleFetchDidComplete(null, newError, completionBlock);
			}
		}
	}
	
	public final void setMovie(Movie movie)
	{
		this.movie = movie;
	}
}
