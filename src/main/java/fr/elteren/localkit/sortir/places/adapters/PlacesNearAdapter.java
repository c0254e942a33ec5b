/*
 * Applies the shared place-row rendering, favorites syncing included, to lists of Place items, as
 * used by the nearby-places screen.
 */
package fr.elteren.localkit.sortir.places.adapters;

import android.content.Context;

import fr.elteren.localservices.models.sortir.Place;

import java.util.List;

public final class PlacesNearAdapter extends BasePlacesListAdapter<Place> {

	public PlacesNearAdapter(final Context context, final int textViewResourceId,
			final List<Place> objects) {
		super(context, textViewResourceId, objects);
	}

}
