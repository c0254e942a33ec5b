package fr.elteren.localkit.sortir.favorites.adapters;

import android.content.Context;

import fr.elteren.localkit.sortir.places.adapters.BasePlacesListAdapter;
import fr.elteren.localservices.favorites.common.Bookmarkable;

import java.util.List;

/**
 * An array adapter to load a list of favorite places
 * 
 *
 */
public final class FavoritesPlacesAdapter extends BasePlacesListAdapter<Bookmarkable> {

	/**
	 * The constructor
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public FavoritesPlacesAdapter(final Context context, final int textViewResourceId, final List<Bookmarkable> objects) {
		// Rows are drawn entirely by the base list adapter; this class only fixes the item type to
		// Bookmarkable and passes the row layout and list through.
		super(context, textViewResourceId, objects);
	}
}
