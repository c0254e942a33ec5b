/*
 * Fetches today's showtimes for one theater, sending the theater identifier together with the
 * user's location parameters. The theater must be set with setTheater before a remote list, and
 * location changes trigger a new remote list through the base class. No local fetch is done.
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

public final class TodayShowtimesArrayController extends
		BaseLocationBasedRemoteArrayController<Showtime> {

	private ShowtimeClient client = null;
	private Theater theater = null;

	public TodayShowtimesArrayController(final OrmLiteSqliteOpenHelper helper,
			final Context context) {
		super(helper, context);
	}

	@Override
	public final void doRemoteList(
			final ArrayControllerCompletionBlock completionBlock) {

		final Map<String, String> options = new HashMap<String, String>();
		// This is a copy of the base class's shared map, which is cleared on the next
		// getLocationParams call.
		options.putAll(getLocationParams());
		// With no theater set, no request is sent and the completion block is never called.
		if (this.theater != null) {
			if (this.client == null) {

				this.client = new ShowtimeClient(getHelper());
			}
			// The theater is passed by its identifier, while the location values travel in the
			// options map.
			this.client.getShowtimesTodayInTheater(options,
					this.theater.getIdentifier(), new LocalClientCompletionBlock() {
						@Override
						public void onComplete(Object response, RippleError error) {

							handleListDidComplete(response, error, completionBlock);
						}
					});
		}
	}

	/**
	 * The body is empty, so the completion block is never called.
	 */
	@Override
	public final void doLocalFetch(
			ArrayControllerCompletionBlock completionBlock) {
		// TODO implement cache stores
		
	}

	/**
	 * Takes effect on the next remote list; it does not start one.
	 */
	public final void setTheater(final Theater theater) {
		this.theater = theater;
	}

}
