/*
 * Generic ArrayAdapter base that renders place rows through a cached view holder and keeps each
 * row's favorite icon in step with FavoritesCoordinator notifications. getView fills the holder
 * from the item and records which item each holder last showed; when the coordinator reports a
 * favorite change, matching items are looked up in that record and their holder's icon is updated
 * by a post to the icon view. Only items that are Place instances get their cell filled.
 */
package fr.elteren.localkit.sortir.places.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvara.remoteimageloader.ImageLoader;

import fr.elteren.localkit.R;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.models.sortir.Place;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasePlacesListAdapter<P extends Bookmarkable> extends ArrayAdapter<P> implements
		FavoritesCoordinator.FavoritesObserver {

	/**
	 * Layout inflated for each new row.
	 */
	private int resId = 0;
	/**
	 * Keyed by holder, so when a recycled row is rebound its entry is replaced; the map keeps one
	 * entry per row view ever created, mapped to the item it shows last.
	 */
	private final Map<PlaceCellViewHolder, P> visiblePlacesCache = new HashMap<PlaceCellViewHolder, P>();

	public BasePlacesListAdapter(final Context context, final int textViewResourceId,
			final List<P> objects) {
		super(context, textViewResourceId, objects);

		// save info
		this.resId = textViewResourceId;

	}

	@SuppressWarnings("unchecked")
	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		// A non-null convertView is a recycled row whose holder is read back from its tag instead
		// of looking the views up again.
		final View v = convertView;
		PlaceCellViewHolder holder = null;

		// prepare holder
		if (v == null) {
			// build view
			final LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(this.resId, null);

			// create holder and cache views
			holder = new PlaceCellViewHolder();
			holder.address = (TextView) convertView.findViewById(R.id.places_near_cell_address);
			holder.distance = (TextView) convertView.findViewById(R.id.places_near_cell_distance);
			holder.favorite = (ImageView) convertView.findViewById(R.id.places_near_cell_favorite);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.places_near_cell_picture);
			holder.name = (TextView) convertView.findViewById(R.id.places_near_cell_name);
			holder.relatedEvents = (TextView) convertView.findViewById(R.id.places_near_cell_related_events);

			// attach holder to view
			convertView.setTag(holder);
		} else {
			// reuse holder
			holder = (PlaceCellViewHolder) convertView.getTag();
		}

		// get place for position
		final P placeP = this.getItem(position);
		this.visiblePlacesCache.put(holder, placeP);
		// Items that are not Place are still recorded above, but their cell is left as it is.
		final Place place = (placeP instanceof Place) ? (Place) placeP : null;
		if (place != null) {
			// refresh data
			ImageLoader.getInstance().displayImage(place.getPlaceThumbnailAbsoluteURLString(),
					holder.thumbnail, R.drawable.placeholder_70x54);
			holder.name.setText(place.getName());
			holder.address.setText(place.getFullCity());
			if (place.getEventsNumber() != null) {
				final int numberOfRelatedEvents = place.getEventsNumber();
				// Exactly one event uses the singular string; zero and every other count use the
				// plural string formatted with the count.
				if (numberOfRelatedEvents == 1) {
					holder.relatedEvents.setText(this.getContext().getResources()
							.getString(R.string.place_cell_one_related_event));
				} else {
					holder.relatedEvents.setText(this.getContext().getResources()
							.getString(R.string.place_cell_many_related_event, numberOfRelatedEvents));
				}
			} else {
				// Cleared so a recycled row does not keep the previous place's event text.
				holder.relatedEvents.setText("");
			}
			final Float meters = place.getDistanceInMeters();
			String distance = "-";
			int distanceId = R.string.distance_kilometers;
			if (meters != null) {
				// Distances up to 50000 m use the format with decimals; larger or negative values
				// use the plain one, and null shows "-". Example: 1234 m gives 1.234 with
				// decimals, 75000 m gives 75.0 with the plain format; the division is in float
				// because meters is a Float.
				if ((meters >= 0) && (meters < 9999000) && (meters <= 50000)) {
					distanceId = R.string.distance_kilometers_with_dec;
				}
				distance = this.getContext().getString(distanceId, (meters / 1000));
			}
			holder.distance.setText(distance);

			// render favorite state
			final boolean bookmarked = FavoritesCoordinator.getInstance()
					.isMarkedAsFavorite(place);
			if (bookmarked) {
				holder.favorite.setImageResource(R.drawable.icn_favorite_15x15);
			} else {
				holder.favorite.setImageResource(R.drawable.icn_notfavorite_15x15);
			}
		}

		return convertView;
	}

	// ///////////////
	// favorites //
	// ///////////////

	private final void syncFavoriteState(final Bookmarkable place, final PlaceCellViewHolder holder) {
		// get holder if not set
		PlaceCellViewHolder holderToUse = holder;
		// With no holder given, scans the map for the holder whose item is this exact instance
		// (reference equality, not equals).
		if (holderToUse == null) {
			for (final PlaceCellViewHolder holderTmp : this.visiblePlacesCache.keySet()) {
				if (this.visiblePlacesCache.get(holderTmp) == place) {
					holderToUse = holderTmp;
					break;
				}
			}
		}

		// render favorite state
		if (holderToUse != null) {
			final boolean bookmarked = FavoritesCoordinator.getInstance()
					.isMarkedAsFavorite(place);
			final PlaceCellViewHolder myHolder = holderToUse;
			// Posting runs the icon change on the UI thread even when the favorite notification
			// arrives from another thread.
			myHolder.favorite.post(new Runnable() {
				@Override
				public void run() {
					if (bookmarked) {
						myHolder.favorite.setImageResource(R.drawable.icn_favorite_15x15);
					} else {
						myHolder.favorite.setImageResource(R.drawable.icn_notfavorite_15x15);
					}
				}
			});
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void itemWasMarkedAsFavorite(final Bookmarkable item) {
		// Items are matched with equals, then passed on as the cached instance itself, so the
		// identity search in syncFavoriteState finds its holder.
		for (final P place : this.visiblePlacesCache.values()) {
			if ((item != null) && item.equals(place)) {
				this.syncFavoriteState(place, null);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void itemWasUnmarkedAsFavorite(final Bookmarkable item) {
		// Same path as marking; syncFavoriteState reads the current state from the coordinator, so
		// one routine serves both cases.
		for (final P place : this.visiblePlacesCache.values()) {
			if ((item != null) && item.equals(place)) {
				this.syncFavoriteState(place, null);
			}
		}
	}

	// //////////////////////////////////
	// PlaceCellViewHolder class //
	// //////////////////////////////////

	private static class PlaceCellViewHolder {

		public ImageView favorite = null;
		public TextView distance = null;
		public ImageView thumbnail = null;
		public TextView name = null;
		public TextView address = null;
		public TextView relatedEvents = null;
	}

}
