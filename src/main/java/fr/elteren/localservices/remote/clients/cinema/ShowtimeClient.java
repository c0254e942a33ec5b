/*
 * Fetches showtimes from the host named by the localservices.proxyhost property, upserts each
 * parsed Showtime into the local ORMLite database and passes the list to a completion block. Four
 * public methods each start a new thread running a private worker. The worker appends a fixed
 * endpoint path, in three of them with an id, to the base value, adds the options and issues a GET
 * on the inherited client. The handler maps every element of the returned JSON array with
 * getMappedObject, saves and collects only Showtime instances, and calls the block with the list
 * or a RippleError. Two endpoints sit under a theater path but still yield Showtime entities
 * through the showtime DAO.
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
import fr.elteren.localservices.models.cinema.Showtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields of its own; each request uses only local variables, the helper given to the
 * constructor and the inherited client.
 */
public final class ShowtimeClient extends BaseClient
{
	/**
	 * The helper is handed to BaseClient. Requests cast getHelper() to CinemaDatabaseHelper, so
	 * any other helper type makes every request end with an error delivered to its block.
	 */
	public ShowtimeClient(OrmLiteSqliteOpenHelper dbHelper)
	{
		super( dbHelper );
	}

	/**
	 * Starts a new thread per call and returns at once. The block receives a List of Showtime even
	 * for a single id, or null with a RippleError. The options map and id are read on that thread.
	 */
	public final void getShowtimeWithId(final Map<String, String> options, final String showtimeId, final LocalClientCompletionBlock block)
	{
		Thread objectsReadingThread = new Thread(new Runnable()
		{
			public void run()
			{
				doGetShowtimeWithId(options, showtimeId, block);
			}
		});

		objectsReadingThread.start();
	}

	/**
	 * Runs on the worker thread. Exceptions raised before the request is sent, such as the cast,
	 * the DAO lookup or a null base URL, end in the outer catch and reach the block.
	 */
	private final void doGetShowtimeWithId(final Map<String, String> options, final String showtimeId, final LocalClientCompletionBlock block)
	{
		Log.i(ShowtimeClient.class.getName(), "start remote get showtime with id");

		try
		{
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) getHelper();
			// Fetched before the request so that a DAO problem is reported without any network
			// call.
			final Dao<Showtime, String> dao = dbHelper.getShowtimeDao();

			String finalUrl = Environment.getInstance().valueForProperty("localservices.proxyhost");
			StringBuffer buffer = new StringBuffer(finalUrl);
			// Adds a slash only when missing, so "root" and "root/" both give
			// "root/api/1.0/showtime/7/" for id 7.
			if (!buffer.toString().endsWith("/"))
			{
				buffer.append("/");
			}
			// The id is inserted without escaping and must already be valid in a URL path; a null
			// id turns into the segment "null".
			buffer.append("api/1.0/showtime/" + showtimeId + "/");

			// Options are appended after the endpoint's trailing slash; their format is decided by
			// BaseClient.
			this.addOptionsInPath(buffer, options);

			Log.i(ShowtimeClient.class.getName(), ">> Showtime url = " + buffer + " <<");

			// Asynchronous: the worker returns right after this call, and the block is completed
			// later from the handler.
			client.get(buffer.toString(), new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(JSONArray jsonObjectsList)
				{
					try
					{
						List<Showtime> objectsList = new ArrayList<Showtime>();
						for (int i = 0; i < jsonObjectsList.length(); i++)
						{
							Log.d(ShowtimeClient.class.getName(), ">> parse showtime json item number " +(i+1) + "/" + jsonObjectsList.length());

							JSONObject oneJsonObject = null;

							try
							{
								oneJsonObject = jsonObjectsList.getJSONObject(i);
								Object objectToAdd = getMappedObject(oneJsonObject);
								if (objectToAdd != null && objectToAdd instanceof Showtime)
								{
									// Written before it is collected. createOrUpdate replaces an
									// existing row with the same id, so repeated fetches keep one
									// row per showtime.
									dao.createOrUpdate((Showtime) objectToAdd);
									objectsList.add((Showtime) objectToAdd);
								}
							}
							catch (Exception pe)
							{
								// The first element that throws aborts the loop. Showtimes saved
								// before index i stay in the database while the caller gets only
								// the error.
								RippleError rError = new RippleError(pe);
								rError.setErrorMessage("cannot parse showtime json item at index " + i);
								block.onComplete(null, rError);

								// Returning keeps the success call below from completing the block
								// a second time.
								return;
							}
						}

						// An empty array is a success that delivers an empty list.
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
					// The library's default failure handling runs before the block is told. Only
					// error's localized message is passed on; content is dropped.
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
	 * Runs doGetShowtimesNear on a new thread and takes no id; the server picks the showtimes from
	 * the fixed path and the options.
	 */
	public final void getIncomingShowtimes(final Map<String, String> options, final LocalClientCompletionBlock block)
	{
		Thread objectsReadingThread = new Thread(new Runnable()
		{
			public void run()
			{
				doGetShowtimesNear(options, block);
			}
		});

		objectsReadingThread.start();
	}

	/**
	 * Same flow as doGetShowtimeWithId. Only the log text and the endpoint path differ.
	 */
	private final void doGetShowtimesNear(final Map<String, String> options, final LocalClientCompletionBlock block)
	{
		Log.i(ShowtimeClient.class.getName(), "start remote list incoming showtimes");

		try
		{
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) getHelper();
			final Dao<Showtime, String> dao = dbHelper.getShowtimeDao();

			String finalUrl = Environment.getInstance().valueForProperty("localservices.proxyhost");
			StringBuffer buffer = new StringBuffer(finalUrl);
			if (!buffer.toString().endsWith("/"))
			{
				buffer.append("/");
			}
			// With a base of "root/" this gives "root/api/1.0/showtime/soon/" before the options.
			buffer.append("api/1.0/showtime/soon/");

			this.addOptionsInPath(buffer, options);

			Log.i(ShowtimeClient.class.getName(), ">> Incoming showtimes url = " + buffer + " <<");

			client.get(buffer.toString(), new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(JSONArray jsonObjectsList)
				{
					try
					{
						List<Showtime> objectsList = new ArrayList<Showtime>();
						for (int i = 0; i < jsonObjectsList.length(); i++)
						{
							Log.d(ShowtimeClient.class.getName(), ">> parse showtime json item number " +(i+1) + "/" + jsonObjectsList.length());

							JSONObject oneJsonObject = null;

							try
							{
								oneJsonObject = jsonObjectsList.getJSONObject(i);
								Object objectToAdd = getMappedObject(oneJsonObject);
								if (objectToAdd != null && objectToAdd instanceof Showtime)
								{
									// Showtimes from every endpoint share one table, so one
									// returned by several requests is stored once.
									dao.createOrUpdate((Showtime) objectToAdd);
									objectsList.add((Showtime) objectToAdd);
								}
							}
							catch (Exception pe)
							{
								RippleError rError = new RippleError(pe);
								rError.setErrorMessage("cannot parse showtime json item at index " + i);
								// The zero-based index locates the failing element, so the first
								// element reports index 0.
								block.onComplete(null, rError);

								return;
							}
						}

						// Reached only when no element threw during mapping or saving.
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
	 * Needs a theater id. The endpoint sits under the theater path, yet the results are Showtime
	 * entities stored through the showtime DAO.
	 */
	public final void getShowtimesTodayInTheater(final Map<String, String> options, final String theaterId, final LocalClientCompletionBlock block)
	{
		Thread objectsReadingThread = new Thread(new Runnable()
		{
			public void run()
			{
				doGetShowtimesTodayInTheater(options, theaterId, block);
			}
		});

		objectsReadingThread.start();
	}

	private final void doGetShowtimesTodayInTheater(final Map<String, String> options, final String theaterId, final LocalClientCompletionBlock block)
	{
		Log.i(ShowtimeClient.class.getName(), "start remote list showtimes today in theater");

		try
		{
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) getHelper();
			// The showtime DAO rather than a theater one, since the elements kept are Showtime
			// instances.
			final Dao<Showtime, String> dao = dbHelper.getShowtimeDao();

			String finalUrl = Environment.getInstance().valueForProperty("localservices.proxyhost");
			StringBuffer buffer = new StringBuffer(finalUrl);
			if (!buffer.toString().endsWith("/"))
			{
				buffer.append("/");
			}
			// Theater id 3 gives "api/1.0/theater/3/today/". The id is not escaped.
			buffer.append("api/1.0/theater/" + theaterId + "/today/");

			this.addOptionsInPath(buffer, options);

			Log.i(ShowtimeClient.class.getName(), ">> Showtimes today in theater url = " + buffer + " <<");

			client.get(buffer.toString(), new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(JSONArray jsonObjectsList)
				{
					try
					{
						List<Showtime> objectsList = new ArrayList<Showtime>();
						for (int i = 0; i < jsonObjectsList.length(); i++)
						{
							Log.d(ShowtimeClient.class.getName(), ">> parse showtime json item number " +(i+1) + "/" + jsonObjectsList.length());

							JSONObject oneJsonObject = null;

							try
							{
								oneJsonObject = jsonObjectsList.getJSONObject(i);
								Object objectToAdd = getMappedObject(oneJsonObject);
								// Any element that maps to a non-Showtime type, such as a theater,
								// is dropped here rather than reported.
								if (objectToAdd != null && objectToAdd instanceof Showtime)
								{
									dao.createOrUpdate((Showtime) objectToAdd);
									objectsList.add((Showtime) objectToAdd);
								}
							}
							catch (Exception pe)
							{
								RippleError rError = new RippleError(pe);
								rError.setErrorMessage("cannot parse showtime json item at index " + i);
								// Stops the parse and delivers a null list; earlier showtimes stay
								// saved.
								block.onComplete(null, rError);

								return;
							}
						}

						// The list keeps the server's order, minus skipped elements.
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
					// Failures reported by the HTTP client end here with a null list and a
					// RippleError built from the message text alone.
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
	 * Same pattern as getShowtimesTodayInTheater, aimed at the nextdays endpoint of the same
	 * theater.
	 */
	public final void getShowtimesNextDaysInTheater(final Map<String, String> options, final String theaterId, final LocalClientCompletionBlock block)
	{
		Thread objectsReadingThread = new Thread(new Runnable()
		{
			public void run()
			{
				doGetShowtimesNextDaysInTheater(options, theaterId, block);
			}
		});

		objectsReadingThread.start();
	}

	/**
	 * Worker for getShowtimesNextDaysInTheater. Its error paths match the other workers: a
	 * pre-request exception, a mapping exception or a request failure each completes the block
	 * with a null list.
	 */
	private final void doGetShowtimesNextDaysInTheater(final Map<String, String> options, final String theaterId, final LocalClientCompletionBlock block)
	{
		Log.i(ShowtimeClient.class.getName(), "start remote list showtimes nextdays in theater");

		try
		{
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) getHelper();
			final Dao<Showtime, String> dao = dbHelper.getShowtimeDao();

			String finalUrl = Environment.getInstance().valueForProperty("localservices.proxyhost");
			StringBuffer buffer = new StringBuffer(finalUrl);
			if (!buffer.toString().endsWith("/"))
			{
				buffer.append("/");
			}
			// Theater id 3 gives "api/1.0/theater/3/nextdays/" after the base and its slash.
			buffer.append("api/1.0/theater/" + theaterId + "/nextdays/");

			this.addOptionsInPath(buffer, options);

			Log.i(ShowtimeClient.class.getName(), ">> Showtimes nextdays in theater url = " + buffer + " <<");

			client.get(buffer.toString(), new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(JSONArray jsonObjectsList)
				{
					try
					{
						List<Showtime> objectsList = new ArrayList<Showtime>();
						for (int i = 0; i < jsonObjectsList.length(); i++)
						{
							Log.d(ShowtimeClient.class.getName(), ">> parse showtime json item number " +(i+1) + "/" + jsonObjectsList.length());

							JSONObject oneJsonObject = null;

							try
							{
								oneJsonObject = jsonObjectsList.getJSONObject(i);
								Object objectToAdd = getMappedObject(oneJsonObject);
								if (objectToAdd != null && objectToAdd instanceof Showtime)
								{
									// Upsert by id, so a showtime also returned by the today
									// endpoint keeps a single row, updated to the latest data.
									dao.createOrUpdate((Showtime) objectToAdd);
									objectsList.add((Showtime) objectToAdd);
								}
							}
							catch (Exception pe)
							{
								RippleError rError = new RippleError(pe);
								rError.setErrorMessage("cannot parse showtime json item at index " + i);
								// The message reports the zero-based index of the failing element.
								block.onComplete(null, rError);

								return;
							}
						}

						// Delivers the saved showtimes with a null error.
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
			// Reports exceptions raised before the request, without the custom message used for
			// parse errors.
			RippleError rError = new RippleError(e);
			block.onComplete(null, rError);
		}
	}
}
