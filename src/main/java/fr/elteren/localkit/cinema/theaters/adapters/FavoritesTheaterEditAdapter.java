/*
 * Adapts a theater list for editing, with a checkbox on each row that edits a selection list
 * shared with the caller. A row is inflated once and its child views are cached in a holder kept
 * as the view's tag, then rebound for each position. Tapping the checkbox or the row toggles that
 * theater in the selected list, and a row tap also sets the checkbox to match. The selected list
 * is the caller's own reference, so the caller sees every change.
 */
package fr.elteren.localkit.cinema.theaters.adapters;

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
import fr.elteren.localservices.models.cinema.Theater;

import java.util.List;

public final class FavoritesTheaterEditAdapter extends ArrayAdapter<Theater> {

	/**
	 * The row layout, inflated for each new row and also passed to the superclass.
	 */
	private int resId = 0;

	/**
	 * List of selected theaters.
	 */
	private List<Theater>  selected = null;
	
	/**
	 * Constructor.
	 */
	public FavoritesTheaterEditAdapter(Context context, int textViewResourceId, 
									   List<Theater> objects, 
									   List<Theater> selected) {
		super(context, textViewResourceId, objects);
		this.resId= textViewResourceId;
		// Kept by reference and must be non-null, since getView and both click listeners call
		// contains on it.
		this.selected = selected;
	}

	/**
	 * Cache the view elements.
	 */
	private static class TheaterCellViewHolder {
		public ImageView	favorite 	= null;
		public TextView		distance 	= null;
		public ImageView	thumbnail 	= null;
		public TextView		name 		= null;
		public TextView		address 	= null;
		public TextView		city 		= null;
		public CheckBox		cb	 		= null;
		public ImageView	arrow		= null;
	}
	
	@Override
	public final View getView(final int  position, 
							  View       convertView, 
							  final ViewGroup  parent) {
		View v = convertView;
		TheaterCellViewHolder holder = null;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resId, null);
			
			holder = new TheaterCellViewHolder();
			
			holder.city   	 		= (TextView)  v.findViewById(R.id.theaters_near_cell_city);
			holder.address   		= (TextView)  v.findViewById(R.id.theaters_near_cell_address);
			holder.distance  		= (TextView)  v.findViewById(R.id.theaters_near_cell_distance);
			holder.arrow            = (ImageView) v.findViewById(R.id.arrow);
			holder.favorite 		= (ImageView) v.findViewById(R.id.theaters_near_cell_favorite);
			holder.thumbnail		= (ImageView) v.findViewById(R.id.theaters_near_cell_picture);
			holder.name 			= (TextView)  v.findViewById(R.id.theaters_near_cell_name);
			holder.cb 				= (CheckBox)  v.findViewById(R.id.theaters_favorites_edit_cell_checkbox);
			
			// Storing the holder as the tag lets recycled rows skip the findViewById calls.
			v.setTag(holder);
		} else {
			holder = (TheaterCellViewHolder) v.getTag();
		}
		
		final Theater theaterP = getItem(position);
		// getItem already returns Theater here, so this test only filters out null items.
		Theater theater = (theaterP instanceof Theater) ? (Theater) theaterP
															: null;
		if (theater != null) {
			ImageLoader.getInstance().displayImage(theater.getThumbnailAbsoluteURLString(), holder.thumbnail, R.drawable.placeholder_70x54);
			holder.arrow.setVisibility(View.GONE);
			
			holder.name.setText(theater.getName());
			holder.address.setText(theater.getAddress());
			holder.city.setText(theater.getFullCity());
			Float meters = theater.getDistanceInMeters();
			
			String distance           = "-";
			int    distanceTemplateId = R.string.distance_kilometers;
			
			if(meters != null) {
				float maxDistanceToShow = 9.999E06F;
				// Only 0 to 50000 m uses the decimal template (the 9.999E06 bound is implied by
				// the 50000 test). For example, 1234 m passes 1.234 to
				// distance_kilometers_with_dec, while 75000 m passes 75.0 to distance_kilometers,
				// and null stays "-".
				if(meters >= 0 && meters < maxDistanceToShow && meters <= 50000) {
					distanceTemplateId = R.string.distance_kilometers_with_dec;
				}
				distance = this.getContext().getString(distanceTemplateId, meters / 1000);
			}
			holder.distance.setText(distance);
			// Every row gets the filled favorite icon, without asking about the theater's actual
			// state.
			holder.favorite.setImageResource(R.drawable.icn_favorite_15x15);
			
			final CheckBox cb = holder.cb;
			// Membership uses Theater.equals, so an equal instance in the selected list checks the
			// box.
			cb.setChecked(this.selected.contains(theater));
			final Theater theaterFinal = theater;
			// The listeners are reset on every bind so a recycled row acts on its current theater
			// and not the one it showed before.
			holder.cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The checkbox has already flipped itself before onClick runs, so only the
					// list is updated here.
					if(FavoritesTheaterEditAdapter.this.selected.contains(theaterFinal)) {
						FavoritesTheaterEditAdapter.this.selected.remove(theaterFinal);
					} else {
						FavoritesTheaterEditAdapter.this.selected.add(theaterFinal);
					}
					
				}
			});
			
			// A row tap does not reach the checkbox, so its checked state is set by hand to stay
			// in step with the list.
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(FavoritesTheaterEditAdapter.this.selected.contains(theaterFinal)) {
						FavoritesTheaterEditAdapter.this.selected.remove(theaterFinal);
						cb.setChecked(false);
					} else {
						FavoritesTheaterEditAdapter.this.selected.add(theaterFinal);
						cb.setChecked(true);
					}
					
				}
			});
			

		}
		
		return v;
	}
}
