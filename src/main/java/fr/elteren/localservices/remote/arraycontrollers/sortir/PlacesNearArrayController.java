/*
 * Asks PlaceClient for places near a location. The request parameters come from getLocationParams,
 * which is inherited from BaseLocationBasedRemoteArrayController. The client callback's result and
 * error go to handleListDidComplete together with the caller's completionBlock.
 */
package fr.elteren.localservices.remote.arraycontrollers.sortir;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.remote.arraycontrollers.common.BaseLocationBasedRemoteArrayController;
import fr.elteren.localservices.remote.clients.sortir.PlaceClient;

import java.util.HashMap;
import java.util.Map;

public final class PlacesNearArrayController extends BaseLocationBasedRemoteArrayController<Place> {

	public PlacesNearArrayController(OrmLiteSqliteOpenHelper helper, Context context) {
		super(helper, context);
	}
	
	// Overrides -----------------------------

	@Override
	public final void doRemoteList(final ArrayControllerCompletionBlock completionBlock) {

		Map<String, String> params = new HashMap<String, String>();
		// A fresh map receives a copy of the location entries on each call, so every request uses
		// the values getLocationParams returns at that moment.
		params.putAll(getLocationParams());
		// The PlaceClient is created only on the first remote call and reused afterwards.
		if ( client == null )
			client = new PlaceClient(getHelper());
		client.getPlacesNear(params, new LocalClientCompletionBlock() {
			
			@Override
			public void onComplete(Object result, RippleError error) {
				handleListDidComplete(result, error, completionBlock);
			}
		});
	}
	
	@Override
	public final void doLocalFetch(final ArrayControllerCompletionBlock completionBlock) {
		// NTTD
	}
	
	// Private -------------------------------
	
	private PlaceClient client = null;
	
}
