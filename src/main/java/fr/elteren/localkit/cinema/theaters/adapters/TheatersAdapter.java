/*
 * Binds Bookmarkable items to theater rows and keeps each row's favorite icon in step with a
 * favorites coordinator. Each getView records which item currently occupies which recycled row
 * holder. When the coordinator reports that an item was marked or unmarked, the adapter finds the
 * visible holder showing an equal item and posts an icon update to that row. Rows are bound from
 * the data only when the item is a Theater.
 */
package fr.elteren.localkit.cinema.theaters.adapters;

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
import fr.elteren.localservices.models.cinema.Theater;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TheatersAdapter<P extends Bookmarkable> extends ArrayAdapter<P> implements FavoritesCoordinator.FavoritesObserver {
	private int resId = 0;
	
	/**
	 * Keys are holders, one per inflated row, compared by identity. Rebinding a recycled row
	 * overwrites its entry, so the map never holds more entries than there are row views.
	 */
	private final Map<TheaterCellViewHolder,P> visibleTheaterCache = new HashMap<TheaterCellViewHolder,P>();

	/**
	 * Constructor.
	 */
	public TheatersAdapter(Context context, int textViewResourceId, List<P> objects) {
		super(context, textViewResourceId, objects);
		this.resId= textViewResourceId;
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
			holder.favorite 		= (ImageView) v.findViewById(R.id.theaters_near_cell_favorite);
			holder.thumbnail		= (ImageView) v.findViewById(R.id.theaters_near_cell_picture);
			holder.name 			= (TextView)  v.findViewById(R.id.theaters_near_cell_name);
			
			v.setTag(holder);
		} else {
			holder = (TheaterCellViewHolder) v.getTag();
		}
		
		final P theaterP = getItem(position);
		// Recorded before the Theater check, so non-Theater items are tracked as well.
		this.visibleTheaterCache.put(holder, theaterP);
		
		Theater theater = (theaterP instanceof Theater) ? (Theater) theaterP
															: null;
		if (theater != null) {
			ImageLoader.getInstance().displayImage(theater.getThumbnailAbsoluteURLString(), holder.thumbnail, R.drawable.placeholder_70x54);
			
			holder.name.setText(theater.getName());
			holder.address.setText(theater.getAddress());
			holder.city.setText(theater.getFullCity());
			Float meters = theater.getDistanceInMeters();
			
			String distance           = "-";
			int    distanceTemplateId = R.string.distance_kilometers;
			
			if(null != meters) {
				float maxDistanceToShow = 9.999E06F;
				// For example, 9800 m passes 9.8 to the decimal template, and a negative distance
				// falls back to the plain one.
				if(meters.floatValue() >= 0 && meters.floatValue() < maxDistanceToShow && meters.floatValue() <= 50000) {
					distanceTemplateId = R.string.distance_kilometers_with_dec;
				}
				distance = this.getContext().getString(distanceTemplateId, (meters.floatValue() / 1000));
			}
			holder.distance.setText(distance);
						
			// The initial icon comes from the coordinator at bind time; later changes arrive
			// through the observer methods below.
			final boolean bookmarked = FavoritesCoordinator.getInstance().isMarkedAsFavorite(theater);
			if(bookmarked) {
				holder.favorite.setImageResource(R.drawable.icn_favorite_15x15);
			} else {
				holder.favorite.setImageResource(R.drawable.icn_notfavorite_15x15);
			}
		}
		
		return v;
	}

	/**
	 * Display the favorite state in an optimized way : we try to reuse the previous view elements (So, we don't have the right holder) or get the new one.
	 * @param param the theater.
	 * @param holderParam the right holder (null if unknown).
	 */
	private final void syncFavoriteState(final Bookmarkable param, final TheaterCellViewHolder holderParam) {
		// With no holder given, scans the cache for an entry holding this exact instance (==, not
		// equals). The observer methods pass a value taken from the same map, so the scan finds it
		// unless the map changed in between.
		TheaterCellViewHolder holderToUse = holderParam;
		if(null == holderToUse) {
			TheaterCellViewHolder holderTmp = null;
			for(Iterator<TheaterCellViewHolder> iterator = this.visibleTheaterCache.keySet().iterator(); iterator.hasNext();) {
				holderTmp = iterator.next();
				Bookmarkable paramTmp = this.visibleTheaterCache.get(holderTmp);
				if(paramTmp == param) {
					holderToUse = holderTmp;
					break;
				}
			}
		}

		if(null != holderToUse) {
			// The state is read on the calling thread; post then queues the icon change on the
			// view's message queue, so this can be triggered from a thread other than the UI
			// thread.
			final boolean bookmarked = FavoritesCoordinator.getInstance().isMarkedAsFavorite(param);
			final TheaterCellViewHolder myHolder = holderToUse; 
			holderToUse.favorite.post(new Runnable() {
				
				@Override
				public void run() {
					if(bookmarked) {
						myHolder.favorite.setImageResource(R.drawable.icn_favorite_15x15);
					} else {
						myHolder.favorite.setImageResource(R.drawable.icn_notfavorite_15x15);
					}
				}
			});
		}
	}

	/*****************************************************************************************/
	/* Inherited from interface FavoritesObserver                                          */
	/*****************************************************************************************/

	@Override
	public final void itemWasMarkedAsFavorite(Bookmarkable item) {
		// Matching uses equals, so a different instance equal to a visible item still refreshes
		// its row; each match then costs a further scan in syncFavoriteState.
		for(P place : this.visibleTheaterCache.values()) {
			if(null != item && item.equals(place)) {
				this.syncFavoriteState(place,null);
			}
		}
	}

	@Override
	public final void itemWasUnmarkedAsFavorite(Bookmarkable item) {
		// Shares the same path as marking, because syncFavoriteState reads the current state again
		// instead of being told which way it changed.
		for(P place : this.visibleTheaterCache.values()) {
			if(null != item && item.equals(place)) {
				this.syncFavoriteState(place,null);
			}
		}
	}
}
