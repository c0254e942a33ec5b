/*
 * Shows favorite places as list rows, each with a checkbox, so the user can pick which places
 * belong to a selection list. getView inflates or recycles a row and caches its child views in a
 * holder kept as the view tag. It then fills in the thumbnail, name, city, related-event count and
 * distance. Finally it wires the checkbox and the whole row to add or remove the place in the
 * selected list, which is changed in place, so its owner sees every toggle.
 */
package fr.elteren.localkit.sortir.favorites.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvara.remoteimageloader.ImageLoader;

import fr.elteren.localkit.R;
import fr.elteren.localservices.models.sortir.Place;

import java.util.List;

/**
 * An array adapter to load a list of favorite places to edit
 * 
 *
 */

public final class FavoritesPlacesEditAdapter extends ArrayAdapter<Place> {

	/**
	 * Layout inflated for each new row; it must contain every view id looked up below.
	 */
	private int resId = 0;
	/**
	 * List owned by the caller that records checked places; membership uses Place.equals through
	 * contains and remove.
	 */
	private List<Place> selected = null;

	/**
	 * Objects are the rows shown; selected is kept by reference, not copied.
	 */
	public FavoritesPlacesEditAdapter(final Context context, final int textViewResourceId, final List<Place> objects, List<Place> selected) {
		super(context, textViewResourceId, objects);
		this.resId = textViewResourceId;
		this.selected = selected;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View v = convertView;

		// see if the view is existing, if not create it
		PlaceCellViewHolder holder = null;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(this.resId, null);

			// create the holder and fill it with the elements of the view
			holder = new PlaceCellViewHolder();
			holder.address = (TextView) v.findViewById(R.id.places_near_cell_address);
			holder.distance = (TextView) v.findViewById(R.id.places_near_cell_distance);
			holder.favorite = (ImageView) v.findViewById(R.id.places_near_cell_favorite);
			holder.thumbnail = (ImageView) v.findViewById(R.id.places_near_cell_picture);
			holder.name = (TextView) v.findViewById(R.id.places_near_cell_name);
			holder.relatedEvents = (TextView) v.findViewById(R.id.places_near_cell_related_events);
			holder.cb = (CheckBox) v.findViewById(R.id.places_favorites_edit_cell_checkbox);
			// attach the holder to the view
			v.setTag(holder);
		} else {
			// recycle the holder of the view
			holder = (PlaceCellViewHolder) v.getTag();
		}

		Place placeP = this.getItem(position);
		Place place = null;
		// getItem already returns a Place, so this test only fails for a null item, which leaves
		// the row's previous content in place.
		if (placeP instanceof Place) {
			place = (Place) placeP;
		}

		// fill the elements
		if (place != null) {
			ImageLoader.getInstance().displayImage(place.getPlaceThumbnailAbsoluteURLString(), holder.thumbnail, R.drawable.placeholder_70x54);

			holder.name.setText(place.getName());

			holder.address.setText(place.getFullCity());

			// A count of exactly 1 uses the singular string; any other value, 0 included, goes
			// into the plural format.
			if (place.getEventsNumber() != null) {
				int numberOfRelatedEvents = place.getEventsNumber();
				if (numberOfRelatedEvents == 1) {
					holder.relatedEvents.setText(this.getContext().getResources().getString(R.string.place_cell_one_related_event));
				} else {
					holder.relatedEvents.setText(this.getContext().getResources().getString(R.string.place_cell_many_related_event, numberOfRelatedEvents));
				}

			} else {
				holder.relatedEvents.setText("");
			}
			// A null distance shows "-".
			Float meters = place.getDistanceInMeters();
			String distance = "-";
			if (meters != null) {
				int formatAfterRoundId = R.string.distance_kilometers;
				float maxDistanceToShow = 9.999E06F;

				// short distances are shown with decimals
				if ((meters >= 0) && (meters < maxDistanceToShow) && (meters.floatValue() <= 50000.0F)) {
					formatAfterRoundId = R.string.distance_kilometers_with_dec;
				}

				float kms = meters.floatValue() / 1000f;
				distance = this.getContext().getString(formatAfterRoundId, kms);
			}
			holder.distance.setText(distance);

			holder.favorite.setImageResource(R.drawable.icn_favorite_15x15);

			final Place placeFinal = place;
			final CheckBox cb = holder.cb;
			// reflect the selection state, the view may be recycled
			cb.setChecked(selected != null && selected.contains(placeFinal));

			// The checkbox has already flipped its own state on click, so only the list is updated
			// here.
			holder.cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selected.contains(placeFinal)) {
						selected.remove(placeFinal);
					} else {
						selected.add(placeFinal);
					}

				}
			});

			// A click on the row updates both the list and the checkbox so they stay in step. Both
			// listeners are set again on every bind, so a recycled row acts on its current place.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selected.contains(placeFinal)) {
						selected.remove(placeFinal);
						cb.setChecked(false);
					} else {
						selected.add(placeFinal);
						cb.setChecked(true);
					}

				}
			});
		}

		// A null item still returns the inflated or recycled row.
		return v;

	}

	/**
	 * A view holder
	 */
	private static class PlaceCellViewHolder {

		/**
		 * The favorite icon
		 */
		public ImageView favorite = null;

		/**
		 * The place distance
		 */
		public TextView distance = null;

		/**
		 * The place thumbnail
		 */
		public ImageView thumbnail = null;

		/**
		 * The place name
		 */
		public TextView name = null;

		/**
		 * The place address
		 */
		public TextView address = null;

		/**
		 * The number of related events
		 */
		public TextView relatedEvents = null;
		/**
		 * The checkbox
		 */
		public CheckBox cb = null;
	}
}
