/*
 * Fetches movies and trailers from the host named by the localservices.proxyhost property, saves
 * each parsed entity into the local ORMLite database and hands the list to a completion block
 * supplied by the caller. Each public method starts a new thread that runs its private worker. The
 * worker builds the URL from the base value, a fixed endpoint path and the options map, then
 * issues a GET on the inherited client. The response handler walks the JSON array, maps each
 * element with getMappedObject, keeps only instances of the expected type, upserts them through a
 * DAO and reports either the list or a RippleError. Results and failures reach the caller only
 * through the block, because the public methods return as soon as the thread is started.
 */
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
import fr.elteren.localservices.models.cinema.Trailer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields of its own; every request works on local variables plus the helper passed to
 * the constructor and the inherited client.
 */
public final class MovieClient extends BaseClient
{
	/**
	 * The helper goes to BaseClient. Every request later casts getHelper() to
	 * CinemaDatabaseHelper, so the helper it returns must be of that type, or each request reports
	 * a ClassCastException through its block.
	 */
	public MovieClient(OrmLiteSqliteOpenHelper dbHelper)
	{
		super( dbHelper );
	}

	/**
	 * Starts one new, unpooled thread per call and returns at once. The block later receives a
	 * List of Movie even though a single id is asked for, or null with a RippleError. The options
	 * map is read on that thread, so the caller should leave it unchanged after the call.
	 */
	public final void getMovieWithId(final Map<String, String> options, final String movieId, final LocalClientCompletionBlock block)
	{
		Thread objectsReadingThread = new Thread(new Runnable()
		{
			public void run()
			{
				doGetMovieWithId(options, movieId, block);
			}
		});

		// start() rather than run() keeps the database and network work off the calling thread.
		objectsReadingThread.start();
	}

	/**
	 * Runs on the worker thread. Anything thrown before the request is sent, such as the cast, the
	 * DAO lookup or the URL building, is caught at the end and reported as onComplete(null,
	 * error).
	 */
	private final void doGetMovieWithId(final Map<String, String> options, final String movieId, final LocalClientCompletionBlock block)
	{
		Log.i(MovieClient.class.getName(), "start remote get movie with id");

		try
		{
			// The DAO is obtained before any network traffic, so a helper of the wrong type fails
			// fast and no request is made.
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) getHelper();
			final Dao<Movie, String> dao = dbHelper.getMovieDao();

			// If the property value is null, the StringBuffer constructor throws
			// NullPointerException and the outer catch reports it through the block.
			String finalUrl = Environment.getInstance().valueForProperty("localservices.proxyhost");
			StringBuffer buffer = new StringBuffer(finalUrl);
			// The slash is added only when missing, so a base of "root" and a base of "root/" both
			// lead to "root/api/1.0/movie/42/" for id 42.
			if (!buffer.toString().endsWith("/"))
			{
				buffer.append("/");
			}
			// The id is appended as is, with no escaping, so it must already be valid inside a URL
			// path. A null id becomes the segment "null".
			buffer.append("api/1.0/movie/" + movieId + "/");

			this.addOptionsInPath(buffer, options);

			Log.i(MovieClient.class.getName(), ">> Movie url = " + buffer + " <<");

			// The GET is asynchronous: this method returns right after the call, and the handler
			// below completes the block later.
			client.get(buffer.toString(), new JsonHttpResponseHandler()
			{
				// Each array element is mapped on its own. Elements that map to null or to
				// anything other than a Movie are skipped silently, so an array of 3 with one
				// unmapped element yields a list of 2.
				@Override
				public void onSuccess(JSONArray jsonObjectsList)
				{
					try
					{
						List<Movie> objectsList = new ArrayList<Movie>();
						for (int i = 0; i < jsonObjectsList.length(); i++)
						{
							Log.d(MovieClient.class.getName(), ">> parse movie json item number " +(i+1) + "/" + jsonObjectsList.length());

							JSONObject oneJsonObject = null;

							try
							{
								oneJsonObject = jsonObjectsList.getJSONObject(i);
								Object objectToAdd = getMappedObject(oneJsonObject);
								if (objectToAdd != null && objectToAdd instanceof Movie)
								{
									// Saved before it is added to the list. createOrUpdate inserts
									// a new row or overwrites the row that has the same id, so
									// fetching the same movie again does not duplicate it.
									dao.createOrUpdate((Movie) objectToAdd);
									objectsList.add((Movie) objectToAdd);
								}
							}
							catch (Exception pe)
							{
								// One bad element aborts the whole parse and only the error is
								// delivered. Entries before index i have already been written to
								// the database even though the caller gets no list.
								RippleError rError = new RippleError(pe);
								rError.setErrorMessage("cannot parse movie json item at index " + i);
								block.onComplete(null, rError);

								// Returning here keeps the success callback below from also firing
								// on this path.
								return;
							}
						}

						// An empty array gives an empty list with a null error, not a failure.
						block.onComplete(objectsList, null);
					}
					catch (Exception e)
					{
						// Catches whatever escapes the per-element handling and reports it without
						// a custom message.
						RippleError rError = new RippleError(e);
						block.onComplete(null, rError);
					}
				}

				@Override
				public void onFailure(Throwable error, String content)
				{
					// The library's default failure handling runs first. The block gets only the
					// localized message of error, and content is not forwarded.
					super.onFailure(error, content);
					RippleError rError = new RippleError("failure occured during remote request : " + error.getLocalizedMessage());
					block.onComplete(null, rError);
				}
			});
		}
		catch (Exception e)
		{
			RippleError rError = new RippleError(e);
			block.onComplete(null, rError);
		}
	}

	/**
	 * Same thread-per-call pattern as getMovieWithId, but with no id: the fixed path plus options
	 * decide which movies the server returns.
	 */
	public final void getInTheaterMovies(final Map<String, String> options, final LocalClientCompletionBlock block)
	{
		Thread objectsReadingThread = new Thread(new Runnable()
		{
			public void run()
			{
				doGetInTheaterMovies(options, block);
			}
		});

		objectsReadingThread.start();
	}

	private final void doGetInTheaterMovies(final Map<String, String> options, final LocalClientCompletionBlock block)
	{
		Log.i(MovieClient.class.getName(), "start remote list movies in near theaters");

		try
		{
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) getHelper();
			// Looking up the DAO first means a helper problem is reported before the request is
			// sent.
			final Dao<Movie, String> dao = dbHelper.getMovieDao();

			String finalUrl = Environment.getInstance().valueForProperty("localservices.proxyhost");
			StringBuffer buffer = new StringBuffer(finalUrl);
			if (!buffer.toString().endsWith("/"))
			{
				buffer.append("/");
			}
			// With a base of "root/" no slash is added, giving "root/api/1.0/movie/intheater/"
			// before the options.
			buffer.append("api/1.0/movie/intheater/");

			this.addOptionsInPath(buffer, options);

			Log.i(MovieClient.class.getName(), ">> Movies in theaters url = " + buffer + " <<");

			client.get(buffer.toString(), new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(JSONArray jsonObjectsList)
				{
					try
					{
						List<Movie> objectsList = new ArrayList<Movie>();
						for (int i = 0; i < jsonObjectsList.length(); i++)
						{
							Log.d(MovieClient.class.getName(), ">> parse movie json item number " +(i+1) + "/" + jsonObjectsList.length());

							JSONObject oneJsonObject = null;

							try
							{
								oneJsonObject = jsonObjectsList.getJSONObject(i);
								Object objectToAdd = getMappedObject(oneJsonObject);
								if (objectToAdd != null && objectToAdd instanceof Movie)
								{
									// A movie already stored locally under the same id is
									// overwritten with the version the server sent.
									dao.createOrUpdate((Movie) objectToAdd);
									objectsList.add((Movie) objectToAdd);
								}
							}
							catch (Exception pe)
							{
								RippleError rError = new RippleError(pe);
								rError.setErrorMessage("cannot parse movie json item at index " + i);
								// The message carries the zero-based index, so a failure on the
								// third element reports index 2.
								block.onComplete(null, rError);

								return;
							}
						}

						// The list keeps server order, minus skipped elements.
						block.onComplete(objectsList, null);
					}
					catch (Exception e)
					{
						RippleError rError = new RippleError(e);
						block.onComplete(null, rError);
					}
				}

				@Override
				public void onFailure(Throwable error, String content)
				{
					super.onFailure(error, content);
					RippleError rError = new RippleError("failure occured during remote request : " + error.getLocalizedMessage());
					block.onComplete(null, rError);
				}
			});
		}
		catch (Exception e)
		{
			RippleError rError = new RippleError(e);
			block.onComplete(null, rError);
		}
	}

	/**
	 * Same pattern as getInTheaterMovies, aimed at the comingsoon endpoint. The result is again a
	 * List of Movie, or null with an error.
	 */
	public final void getMoviesComingSoon(final Map<String, String> options, final LocalClientCompletionBlock block)
	{
		Thread objectsReadingThread = new Thread(new Runnable()
		{
			public void run()
			{
				doGetMoviesComingSoon(options, block);
			}
		});

		objectsReadingThread.start();
	}

	private final void doGetMoviesComingSoon(final Map<String, String> options, final LocalClientCompletionBlock block)
	{
		Log.i(MovieClient.class.getName(), "start remote list movies coming soon");

		try
		{
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) getHelper();
			final Dao<Movie, String> dao = dbHelper.getMovieDao();

			String finalUrl = Environment.getInstance().valueForProperty("localservices.proxyhost");
			StringBuffer buffer = new StringBuffer(finalUrl);
			if (!buffer.toString().endsWith("/"))
			{
				buffer.append("/");
			}
			// With a base of "root", the missing slash is added and this gives
			// "root/api/1.0/movie/comingsoon/".
			buffer.append("api/1.0/movie/comingsoon/");

			this.addOptionsInPath(buffer, options);

			Log.i(MovieClient.class.getName(), ">> Movies coming soon url = " + buffer + " <<");

			client.get(buffer.toString(), new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(JSONArray jsonObjectsList)
				{
					try
					{
						List<Movie> objectsList = new ArrayList<Movie>();
						for (int i = 0; i < jsonObjectsList.length(); i++)
						{
							Log.d(MovieClient.class.getName(), ">> parse movie json item number " +(i+1) + "/" + jsonObjectsList.length());

							JSONObject oneJsonObject = null;

							try
							{
								oneJsonObject = jsonObjectsList.getJSONObject(i);
								Object objectToAdd = getMappedObject(oneJsonObject);
								if (objectToAdd != null && objectToAdd instanceof Movie)
								{
									// Movies from this list and from the in-theater list share one
									// table, so a movie returned by both ends up as a single row.
									dao.createOrUpdate((Movie) objectToAdd);
									objectsList.add((Movie) objectToAdd);
								}
							}
							catch (Exception pe)
							{
								RippleError rError = new RippleError(pe);
								rError.setErrorMessage("cannot parse movie json item at index " + i);
								block.onComplete(null, rError);

								return;
							}
						}

						// The block is completed here only if every element was parsed without an
						// exception.
						block.onComplete(objectsList, null);
					}
					catch (Exception e)
					{
						RippleError rError = new RippleError(e);
						block.onComplete(null, rError);
					}
				}

				@Override
				public void onFailure(Throwable error, String content)
				{
					super.onFailure(error, content);
					RippleError rError = new RippleError("failure occured during remote request : " + error.getLocalizedMessage());
					// Network and HTTP failures arrive here instead of in onSuccess; the block
					// gets a null list.
					block.onComplete(null, rError);
				}
			});
		}
		catch (Exception e)
		{
			RippleError rError = new RippleError(e);
			block.onComplete(null, rError);
		}
	}

	/**
	 * Needs a movie id to build the path. The results are Trailer entities, saved through the
	 * Trailer DAO rather than the Movie one.
	 */
	public final void getTrailersForMovie(final Map<String, String> options, final String movieId, final LocalClientCompletionBlock block)
	{
		Thread objectsReadingThread = new Thread(new Runnable()
		{
			public void run()
			{
				doGetTrailersForMovie(options, movieId, block);
			}
		});

		objectsReadingThread.start();
	}

	private final void doGetTrailersForMovie(final Map<String, String> options, final String movieId, final LocalClientCompletionBlock block)
	{
		Log.i(MovieClient.class.getName(), "start remote list trailers for movie");

		try
		{
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) getHelper();
			// The Trailer DAO, so mapped trailers are upserted into their own table.
			final Dao<Trailer, String> dao = dbHelper.getTrailerDao();

			String finalUrl = Environment.getInstance().valueForProperty("localservices.proxyhost");
			StringBuffer buffer = new StringBuffer(finalUrl);
			if (!buffer.toString().endsWith("/"))
			{
				buffer.append("/");
			}
			// Trailers are nested under the movie id, so id 42 gives "api/1.0/movie/42/trailers/".
			buffer.append("api/1.0/movie/" + movieId + "/trailers/");

			this.addOptionsInPath(buffer, options);

			Log.i(MovieClient.class.getName(), ">> Movies trailers url = " + buffer + " <<");

			client.get(buffer.toString(), new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(JSONArray jsonObjectsList)
				{
					try
					{
						List<Trailer> objectsList = new ArrayList<Trailer>();
						for (int i = 0; i < jsonObjectsList.length(); i++)
						{
							Log.d(MovieClient.class.getName(), ">> parse trailer json item number " +(i+1) + "/" + jsonObjectsList.length());

							JSONObject oneJsonObject = null;

							try
							{
								oneJsonObject = jsonObjectsList.getJSONObject(i);
								Object objectToAdd = getMappedObject(oneJsonObject);
								// Only Trailer instances pass; an element that maps to a Movie or
								// any other type is dropped.
								if (objectToAdd != null && objectToAdd instanceof Trailer)
								{
									dao.createOrUpdate((Trailer) objectToAdd);
									objectsList.add((Trailer) objectToAdd);
								}
							}
							catch (Exception pe)
							{
								RippleError rError = new RippleError(pe);
								// The message names a trailer so the caller can tell which parser
								// failed.
								rError.setErrorMessage("cannot parse trailer json item at index " + i);
								block.onComplete(null, rError);

								return;
							}
						}

						// The block receives a List of Trailer here, not of Movie.
						block.onComplete(objectsList, null);
					}
					catch (Exception e)
					{
						RippleError rError = new RippleError(e);
						block.onComplete(null, rError);
					}
				}

				@Override
				public void onFailure(Throwable error, String content)
				{
					super.onFailure(error, content);
					RippleError rError = new RippleError("failure occured during remote request : " + error.getLocalizedMessage());
					block.onComplete(null, rError);
				}
			});
		}
		catch (Exception e)
		{
			RippleError rError = new RippleError(e);
			block.onComplete(null, rError);
		}
	}
}
