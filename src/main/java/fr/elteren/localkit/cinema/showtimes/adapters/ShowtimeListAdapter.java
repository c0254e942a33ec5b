/*
 * Binds Showtime items to list rows inflated from a layout resource. Each row's child views are
 * cached in a holder stored as the view's tag, so recycled rows skip the lookups. For each
 * position, getView fills the distance, thumbnail, trailer tap action, title, rating image, genre
 * and place text, a favorite-theater marker, and the start time read through ShowtimeUtils.
 * getView reads items by position from the same list given to the superclass constructor.
 */
package fr.elteren.localkit.cinema.showtimes.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvara.remoteimageloader.ImageLoader;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.utils.ShowtimeUtils;
import fr.elteren.localkit.common.base.LocalBaseActivity;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.models.cinema.Showtime;

import java.util.List;

/*
 * Adapter used for the showtimes-list
 */
public final class ShowtimeListAdapter extends ArrayAdapter<Showtime>
{
	/**
	 * Layout resource inflated for every new row.
	 */
	private int resId = 0;
	/**
	 * The list handed to the superclass constructor; getView reads rows from it by position.
	 */
	private List<Showtime> objects = null;
	
	public ShowtimeListAdapter(Context context, int resource, List<Showtime> objects)
	{
		super(context, resource, objects);
		resId = resource;
		this.objects = objects;
	}
	
	/**
	 * Holds a row's child views, found once when the row is inflated and reused on each later bind
	 * of that row.
	 */
	private static class ShowtimeCellViewHolder {
		public TextView distance = null;
		public ImageView thumbnail = null;
		public ImageView playicon = null;
		public TextView title = null;
		public ImageView ratingbar = null;
		public TextView description = null;
		public TextView placeName = null;
		public TextView duration = null;
		public TextView time = null;
		public ImageView favorite = null;
	}
	
	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ShowtimeCellViewHolder holder;
        
         // A null convertView means there is no row to recycle, so one is inflated and its
         // children are looked up once; otherwise the holder saved in the tag is reused. Because
         // rows are reused, each view below is set on every call, including visibility in both
         // directions, or a row would keep the previous item's state.
         if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resId, null);
            
            holder = new ShowtimeCellViewHolder();
            holder.distance = (TextView)v.findViewById(R.id.showtime_cell_distance);
            holder.thumbnail = (ImageView)v.findViewById(R.id.showtime_cell_picture);
            holder.playicon = (ImageView)v.findViewById(R.id.showtime_cell_playicon);
            holder.title = (TextView)v.findViewById(R.id.showtime_cell_title);
            holder.ratingbar = (ImageView)v.findViewById(R.id.showtime_cell_ratingbar);
            holder.description = (TextView)v.findViewById(R.id.showtime_cell_description);
            holder.placeName = (TextView)v.findViewById(R.id.showtime_cell_placeName);
            holder.duration = (TextView)v.findViewById(R.id.showtime_cell_duration);
            holder.time = (TextView)v.findViewById(R.id.showtime_cell_time);
            holder.favorite = (ImageView)v.findViewById(R.id.showtime_cell_infavoritetheater);
            v.setTag(holder);
         }
         else
             holder = (ShowtimeCellViewHolder)v.getTag();

        final Showtime showtime = objects.get(position);
        if (showtime != null) {
        	// distance
        	final float maxDistanceToShow = 9.999E06F;
        	final int maxKmWithDec = 50000;
        	String distanceString = "-";
        	Float distance = showtime.getDistanceInMeters();
        	// A null distance leaves "-". From 0 to 50000 m the format with decimals is chosen;
        	// negative values or values above 50000 use the plain kilometers format. Both receive
        	// meters divided by 1000: 1234 m passes 1.234 to the decimal format, and 60000 m
        	// passes 60.0 to the plain one.
        	if (distance != null) {
        		int distanceStringResId = R.string.distance_kilometers;
        		if (distance >= 0 && distance < maxDistanceToShow && distance <= maxKmWithDec) {
        			distanceStringResId = R.string.distance_kilometers_with_dec;
        		}
        		distanceString = getContext().getString(distanceStringResId, distance / 1000);
        	}
        	holder.distance.setText(distanceString);
        	            
            // thumbnail
            ImageLoader.getInstance().displayImage(showtime.getThumbnailAbsoluteURLString(), holder.thumbnail, R.drawable.placeholder_70x54);
            
            // trailer
            final boolean hasTrailer = showtime.getTrailerAbsoluteURLString() != null && showtime.getTrailerAbsoluteURLString().length() > 0;
            // The play icon shows only when the trailer URL is non-null and non-empty.
            holder.playicon.setVisibility(hasTrailer ? View.VISIBLE : View.GONE);
    		// A new listener replaces the recycled row's old one on every bind. It captures this
    		// item's showtime and hasTrailer, so tapping a thumbnail with no trailer does nothing.
    		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (hasTrailer) {
    				 	// Local GA tracking
    					if (getContext() instanceof LocalBaseActivity) {
    						LocalBaseActivity activity = (LocalBaseActivity)getContext();
    						activity.getTracker().trackEvent("Bande Annonce", showtime.getTrailerAbsoluteURLString(), 20);
    					}
    					
    					// Open trailer in external viewer
                        Uri intentUri = Uri.parse(showtime.getTrailerAbsoluteURLString());
                        // ACTION_VIEW with the video/mp4 type lets the system pick an external
                        // player for the trailer URL.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(intentUri, "video/mp4");
                        v.getContext().startActivity(intent);
    				}
    			}
    		});
            
            // title
            holder.title.setText(showtime.getMovieTitle());

            // rating
            Integer rating = showtime.getMovieRating();
            // The drawable name is built from the rating, so 3 gives img_rating_3_61x12; a null
            // rating appends the text "null".
            String mDrawableName = new StringBuilder().append("img_rating_").append(rating).append("_61x12").toString();
            int resId = 0;
            if (mDrawableName != null) {
    			// getIdentifier returns 0 when no drawable has that name, which sends ratings
    			// without an image to the invisible branch. This local resId hides the layout-id
    			// field.
    			resId = getContext().getResources().getIdentifier(mDrawableName, "drawable", getContext().getPackageName()); 
            }
			if (resId != 0) {
				holder.ratingbar.setImageResource(resId);
				holder.ratingbar.setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE rather than GONE keeps the bar's space, so rows stay aligned.
				holder.ratingbar.setVisibility(View.INVISIBLE);
			}
                        
            // description
            holder.description.setText(showtime.getGenreAndCountry());
            holder.placeName.setText(showtime.getTheaterAndCity());

            // favorite bookmark
            List<Bookmarkable> favorites = FavoritesCoordinator.getInstance().getFavorites();
            // contains compares with equals, so the marker shows only when a favorite equals this
            // showtime's theater.
            holder.favorite.setVisibility(favorites.contains(showtime.getTheater()) ? View.VISIBLE : View.GONE);

            // showtime bloc info
            ShowtimeUtils showtimeUtils = new ShowtimeUtils(this.getContext(), showtime);

            // duration
            holder.duration.setVisibility(View.GONE);
            
            // time
            final String startTime = showtimeUtils.getStartTime();
            holder.time.setText(startTime);
        }
        return v;
    }
}
