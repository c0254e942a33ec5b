/*
 * Callbacks that LocationCoordinator invokes on each registered observer when it accepts a better
 * location or a changed zip code.
 */
package fr.elteren.localservices.location;

import android.location.Location;

public interface LocationCoordinatorUpdatesObserver {

	void userLocationDidUpdateLocation(final Location location);
	void userLocationDidUpdateZipCode(final String zipCode);
	void userLocationModeDidChange(final LocationCoordinator.LocationMode oldMode, final LocationCoordinator.LocationMode newMode);
	
}
