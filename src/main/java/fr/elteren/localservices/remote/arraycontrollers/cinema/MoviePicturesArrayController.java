/*
 * Lists the pictures of one movie, either from CinemaPicturesClient or from the local MoviePicture
 * table filtered on movie_id. The remote request passes the stored movie even when it is null,
 * with an empty parameter map. The local fetch does nothing when no movie is set, and its
 * completion block is then never called, so setMovie should come first. Remote replies go to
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
import fr.elteren.localservices.models.cinema.MoviePicture;
import fr.elteren.localservices.remote.clients.cinema.CinemaPicturesClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Permet de récupérer les photos liées à un film
 */
public final class MoviePicturesArrayController extends BaseRemoteArrayController<MoviePicture>
{
	private CinemaPicturesClient client = null;
	private Movie movie = null;
	
	public MoviePicturesArrayController(OrmLiteSqliteOpenHelper sqliteOpenHelper, Context context)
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
		
		// The client is created on first use and reused for later requests.
		if (client == null)
			client = new CinemaPicturesClient(getHelper());
			
		client.getPicturesOfMovie(params, this.movie,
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
		Log.i(MoviePicturesArrayController.class.getName(), "start local get pictures related to movie");
		
		if (this.movie != null)
		{
			// Assumes the helper passed to the constructor is a CinemaDatabaseHelper; any other
			// type throws ClassCastException here.
			CinemaDatabaseHelper helper = (CinemaDatabaseHelper) getHelper();
			try
			{
				Dao<MoviePicture, String> moviePictureDao = helper.getMoviePictureDao();
	
				List<MoviePicture> fetchedObjects = null;
	
				Where<MoviePicture, String> where = moviePictureDao.queryBuilder().
						where().eq("movie_id", this.movie.getIdentifier());
	
				fetchedObjects = moviePictureDao.query(where.prepare());
				handleFetchDidComplete(fetchedObjects, null, completionBlock);
			}
			catch (SQLException e)
			{
				// A database failure is wrapped in a RippleError and reported through the same
				// handler with null results.
				RippleError newError = new RippleError(e);
				handleFetchDidComplete(null, newError, completionBlock);
			}
		}
	}
	
	/**
	 * Only stores the movie; it takes effect on the next remote or local listing.
	 */
	public final void setMovie(Movie movie)
	{
		this.movie = movie;
	}
}
