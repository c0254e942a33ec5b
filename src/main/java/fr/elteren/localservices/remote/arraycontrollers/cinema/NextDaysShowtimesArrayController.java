/*
 * Lists the coming days' showtimes of one theater, sending the location parameters and the theater
 * identifier to ShowtimeClient. Without a theater, doRemoteList sends nothing and never calls the
 * completion block, so setTheater must come first. Replies go to handleListDidComplete. There is
 * no local storage, so doLocalFetch does nothing.
 */
package fr.elteren.localservices.remote.arraycontrollers.cinema;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.cinema.Showtime;
import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.remote.arraycontrollers.common.BaseLocationBasedRemoteArrayController;
import fr.elteren.localservices.remote.clients.cinema.ShowtimeClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Permet de récupérer les séances des prochains jours d'un cinéma
 */
public final class NextDaysShowtimesArrayController extends BaseLocationBasedRemoteArrayController<Showtime>
{
	private ShowtimeClient client = null;
	private Theater theater = null;
	
	public NextDaysShowtimesArrayController(OrmLiteSqliteOpenHelper sqliteOpenHelper, Context context)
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
		
		if (theater != null)
		{
			// The client is created only once a theater is known, then reused.
			if (client == null)
				client = new ShowtimeClient(getHelper());
		
			client.getShowtimesNextDaysInTheater(params, theater.getIdentifier(),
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
		//there's no local storage here
	}
	
	public final void setTheater(Theater theater)
	{
		// Only stores the theater; the next doRemoteList uses it.
		this.theater = theater;
	}
}
