/*
 * Lists theaters near the user by sending the current location parameters from the base class to a
 * theater client. Location changes seen by the base class call remoteList again. No local fetch is
 * done.
 */
package fr.elteren.localservices.remote.arraycontrollers.cinema;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.remote.arraycontrollers.common.BaseLocationBasedRemoteArrayController;
import fr.elteren.localservices.remote.clients.cinema.TheaterClient;

import java.util.HashMap;
import java.util.Map;

public final class TheatersNearArrayController extends
		BaseLocationBasedRemoteArrayController<Theater> {

	private TheaterClient client = null;

	public TheatersNearArrayController(OrmLiteSqliteOpenHelper helper,
			Context context) {
		super(helper, context);
	}

	@Override
	public final void doRemoteList(
			final ArrayControllerCompletionBlock completionBlock) {
		final Map<String, String> options = new HashMap<String, String>();
		// The values are copied because getLocationParams clears and refills one shared map on
		// every call.
		options.putAll(getLocationParams());
		if (this.client == null) {

			// The client is created once and reused for later requests.
			this.client = new TheaterClient(getHelper());
		}

		this.client.getTheatersNear(options, new LocalClientCompletionBlock() {
			@Override
			public void onComplete(Object response, RippleError error) {

				handleListDidComplete(response, error, completionBlock);
			}
		});
	}

	/**
	 * The body is empty, so the completion block is never called and data only arrives through
	 * doRemoteList.
	 */
	@Override
	public final void doLocalFetch(
			final ArrayControllerCompletionBlock completionBlock) {
		// TODO implement cache stores
	}
}
