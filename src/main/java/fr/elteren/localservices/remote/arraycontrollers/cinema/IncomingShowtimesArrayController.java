/*
 * Lists upcoming showtimes near the current location, optionally narrowed to a movie, a text query
 * or theaters, and can page through the results. When paging is on, each request sends an offset
 * and limit from a 40-item Range and is tagged with a UUID. The filter setters, a location change,
 * setNextRange and resetRange all clear the valid UUIDs under kRangeLock. A reply to a cleared
 * request is then dropped and a new remoteList is started instead. Pages after the first are added
 * after the content already listed, and a short page marks the end.
 */
package fr.elteren.localservices.remote.arraycontrollers.cinema;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.Showtime;
import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.remote.arraycontrollers.common.BaseLocationBasedRemoteArrayController;
import fr.elteren.localservices.remote.arraycontrollers.common.Range;
import fr.elteren.localservices.remote.clients.cinema.ShowtimeClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Permet de récupérer les séances de films à venir
 */
public final class IncomingShowtimesArrayController extends BaseLocationBasedRemoteArrayController<Showtime>
{
	/**
	 * Page size: pages start at offsets 0, 40, 80 and so on.
	 */
	private static final int INCOMING_SHOWTIMES_REMOTE_LIST_OFFSET = 40;
	/**
	 * Monitor guarding range, hasRetrievedAll and validPendingRequests between the setters and the
	 * reply callback.
	 */
	private final String kRangeLock = "kRangeLock";
	private ShowtimeClient client = null;
	private Movie movie = null;
	private String query = null;
	private String theaters = null;
	/**
	 * Off by default: no offset or limit is then sent, and replies go straight to
	 * handleListDidComplete without the UUID check.
	 */
	private boolean listWithRange = false;
	/**
	 * Set when a page returns fewer items than the range length, and cleared whenever the range
	 * moves or resets.
	 */
	private boolean hasRetrievedAll = false;
	private Range range = null;
	/**
	 * UUIDs of paged requests whose replies are still wanted; clearing the set makes every request
	 * in flight stale.
	 */
	private final Set<UUID> validPendingRequests = new HashSet<UUID>();

	public IncomingShowtimesArrayController(OrmLiteSqliteOpenHelper sqliteOpenHelper, Context context)
	{
		super(sqliteOpenHelper, context);
		// Gives range a value before any paged request reads it.
		this.resetRange();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void doRemoteList(final ArrayControllerCompletionBlock completionBlock)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.putAll(this.getLocationParams());

		if (this.movie != null)
			params.put("movie", movie.getIdentifier());
			
		if (this.query != null)
			params.put("query", query);
		
		if (this.theaters != null)
			params.put("theaters", theaters);
		
		// A new UUID is made for every call, but only paged requests add theirs to the set.
		final UUID requestUUID = UUID.randomUUID();
		
		if (this.listWithRange)
		{
			params.put("offset", Integer.valueOf(this.range.getLocation()).toString());
			params.put("limit", Integer.valueOf(this.range.getLength()).toString());
			// Added before sending so the callback can find it; a clear between sending and the
			// reply makes this reply stale.
			this.validPendingRequests.add(requestUUID);
		}

		if (client == null)
			client = new ShowtimeClient(getHelper());
		
		client.getIncomingShowtimes(params,
				new LocalClientCompletionBlock()
				{
					@Override
					public void onComplete(Object object, RippleError error)
					{
						// Reads the flag as it is when the reply arrives, not as it was when the
						// request was sent.
						if (!listWithRange)
						{
							handleListDidComplete(object, error, completionBlock);
							return;
						}
						
						synchronized(kRangeLock)
						{
							// responses to requests invalidated by a range change are not listed
							boolean isUUIDValid = validPendingRequests.contains(requestUUID);
							if (isUUIDValid)
							{
								List<Showtime> resultToReturn = new ArrayList<Showtime>();
								//include previous showtimes if not list start.
								if (range.getLocation() != 0)
								{
									// Past the first page the showtimes already listed stay in
									// front; at offset 40, for example, the first 40 come from
									// getContent().
									resultToReturn.addAll(getContent());
								}
								
								// On failure the content is not replaced; only the error goes to
								// the caller's block or, if there is none, to the list completion
								// block.
								if (object == null || error != null) //error
								{
									if (completionBlock != null)
										completionBlock.onComplete(null, error);
									else if (getListCompletionBlock() != null)
										getListCompletionBlock().onComplete(null, error);
								}
								else
								{
									//has we retrieved all the remote ?
									if (((List<?>)object).size() < range.getLength())
									{
										// A page shorter than the limit means the server has
										// nothing more; 25 items against a limit of 40 sets this
										// flag.
										hasRetrievedAll = true;
									}
									
									//include all the retrieved showtimes.
									resultToReturn.addAll((List<Showtime>)object);
									
									replaceContent(resultToReturn, true);
									
									if (completionBlock != null)
										completionBlock.onComplete(getArrangedObjects(), error);
									else if (getListCompletionBlock() != null)
										getListCompletionBlock().onComplete(getArrangedObjects(), error);
								}
								
								//we got the response, update the flag.
								setRemoteListInProgress(false);
							}
							else
							{
								// the reply of an invalidated request frees the list for the new one
								setRemoteListInProgress(false);
								// Clears the in-progress flag first, then asks again with the
								// current range and filters.
								remoteList();
							}
						}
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
		//sad, but no local storage here.
	}

	public final void setMovie(Movie movie)
	{
		this.movie = movie;
		
		// Changing a filter while paging restarts at offset 0 and makes earlier replies stale.
		if (this.listWithRange)
			this.resetRange();
	}
	
	public final void setQuery(String query)
	{
		this.query = query;
		
		if (this.listWithRange)
			this.resetRange();
	}

	public final void setTheaters(Set<Theater> theaters)
	{
		if (theaters != null)
		{
			// Joins the identifiers with commas and no trailing separator, so A, B and C give
			// "A,B,C" in the set's iteration order; an empty set gives an empty string, not null.
			StringBuffer theatersFilter = new StringBuffer();
			boolean firstWasPassed = false;
			
			for (Theater theater : theaters)
			{
				if (firstWasPassed)
					theatersFilter.append(",");
				else
					firstWasPassed = true;
				
				theatersFilter.append(theater.getIdentifier());
			}
			
			this.theaters = theatersFilter.toString();
		}
		else
		{
			this.theaters = null;
		}
		
		if (this.listWithRange)
			this.resetRange();
	}
	
	/**
	 * Stores an already formatted theaters value unchanged.
	 */
	public final void setTheaters(String identifier)
	{
		this.theaters = identifier;
		
		if (this.listWithRange)
			this.resetRange();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void shouldUseNewLocationParams()
	{
		// A new location also restarts paging at offset 0.
		if (this.listWithRange)
			this.resetRange();
	}
	
	/**
	 * Avance dans la plage de résultat.
	 */
	public final void setNextRange()
	{
		synchronized(kRangeLock)
		{
			this.validPendingRequests.clear(); //invalidate pending.
			// Moves forward one page, from (0,40) to (40,40) and then (80,40); it sends no request
			// by itself.
			this.range.setLocation(this.range.getLocation() + this.range.getLength());
			this.hasRetrievedAll = false;
		}
	}
	
	/**
	 * Réinitialise la range.
	 */
	public final void resetRange()
	{
		synchronized(kRangeLock)
		{
			this.validPendingRequests.clear(); //invalidate pending.
			this.range = new Range(0, INCOMING_SHOWTIMES_REMOTE_LIST_OFFSET);
			this.hasRetrievedAll = false;
		}
	}
	
	public final boolean isListWithRange()
	{
		return this.listWithRange;
	}
	
	/**
	 * Autorise l'utilisation de la range.
	 * @param listWithRange
	 */
	public final void setListWithRange(boolean listWithRange)
	{
		// Switching the flag neither resets the range nor sends a request.
		this.listWithRange = listWithRange;
	}

	public final boolean isHasRetrievedAll()
	{
		return hasRetrievedAll;
	}
}
