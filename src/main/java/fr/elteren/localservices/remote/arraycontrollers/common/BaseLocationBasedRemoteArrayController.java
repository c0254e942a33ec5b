/*
 * Base for controllers whose remote lists depend on the user's location, which is read from the
 * LocationCoordinator singleton. The constructor registers an observer on that singleton. On a
 * change of mode, zip code or location, the observer calls the shouldUseNewLocationParams hook and
 * then remoteList. getLocationParams turns the current user location into "ll" and "zipcode"
 * entries. canRemoteList blocks requests when localization is required and neither value is known.
 * destroy must be called to unregister the observer, because otherwise the singleton keeps a
 * reference to this controller.
 */
package fr.elteren.localservices.remote.arraycontrollers.common;

import android.content.Context;
import android.location.Location;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.arraycontrollers.BaseRemoteArrayController;

import fr.elteren.localservices.location.LocationCoordinator;
import fr.elteren.localservices.location.LocationCoordinatorUpdatesObserver;
import fr.elteren.localservices.location.models.UserLocation;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseLocationBasedRemoteArrayController<P> extends
		BaseRemoteArrayController<P> {

	
	
	/**
	 * This hook runs before every remoteList that a location change triggers, so subclasses can
	 * reset state there.
	 */
	protected void shouldUseNewLocationParams() {
		// by default do nothing
	}

	/**
	 * Field initializers run after super() and before the constructor body, so this observer
	 * already exists when it is registered.
	 */
	private final LocationCoordinatorUpdatesObserver locationObserver = new LocationCoordinatorUpdatesObserver() {
		@Override
		public void userLocationModeDidChange(final LocationCoordinator.LocationMode newLocationMode,
				LocationCoordinator.LocationMode oldLocationMode) {
			shouldUseNewLocationParams();
			remoteList();
		}

		@Override
		public void userLocationDidUpdateZipCode(final String newZipCode) {
			shouldUseNewLocationParams();
			remoteList();
		}

		@Override
		public void userLocationDidUpdateLocation(final Location newLocation) {
			shouldUseNewLocationParams();
			remoteList();
		}
	};

	public BaseLocationBasedRemoteArrayController(
			OrmLiteSqliteOpenHelper helper, Context context) {
		super(helper, context);

		final LocationCoordinator lc = LocationCoordinator.getInstance();
		lc.addObserver(this.locationObserver);
		
		
	}

	private final Map<String, String> locationParams = new HashMap<String, String>();

	/**
	 * The same map instance is returned on every call and cleared first, so callers should copy it
	 * rather than keep it.
	 */
	protected final Map<String, String> getLocationParams() {

		this.locationParams.clear();

		final LocationCoordinator lc = LocationCoordinator.getInstance();
		final UserLocation userLoc = lc.getUserLocation();

		if (userLoc != null && userLoc.getLocation() != null) {
			// For example, a latitude of 48.85 and a longitude of 2.35 become "48.85,2.35".
			final String ll = userLoc.getLocation().getLatitude() + ","
					+ userLoc.getLocation().getLongitude();

			this.locationParams.put("ll", ll);

		}

		if (userLoc != null && userLoc.getZipcode() != null) {
			this.locationParams.put("zipcode", userLoc.getZipcode());
		}

		return this.locationParams;
	}

	@Override
	protected boolean canRemoteList() {

		boolean can = true;

		final LocationCoordinator lc = LocationCoordinator.getInstance();
		// Only when localization is required does a request need at least one of ll or zipcode;
		// otherwise listing is always allowed.
		if (lc.isLocalizationRequired()) {
			can = this.getLocationParams().size() > 0;
		}
		return can;
	}

	@Override
	public void destroy() {

		final LocationCoordinator lc = LocationCoordinator.getInstance();
		// Unregisters the observer added in the constructor, after which location changes no
		// longer trigger remoteList.
		lc.removeObserver(this.locationObserver);

	}
}
