/*
 * Caches the child views of one movie grid cell and fills them from a Movie; both movie list
 * adapters use it. A null movie blanks the cell but keeps its space.
 */
package fr.elteren.localkit.cinema.movies.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvara.remoteimageloader.ImageLoader;

import fr.elteren.localkit.R;
import fr.elteren.localservices.models.cinema.Movie;

public final class MovieGridCellViewHolder {
	
	// Properties
	public View container = null;
	public View mainLayout = null;
	public ImageView thumbnail = null;
	public TextView title = null;
	public View ratingBackground = null;
	public ImageView rating = null;
	
	public MovieGridCellViewHolder(View view) {
		this.container = view;
		this.mainLayout = view.findViewById(R.id.movie_grid_cell_main_layout);
		this.thumbnail = (ImageView) view.findViewById(R.id.movie_grid_cell_thumbnail);
		this.title = (TextView) view.findViewById(R.id.movie_grid_cell_title);
		this.ratingBackground = view.findViewById(R.id.movie_grid_cell_rating_background);
		this.rating = (ImageView) view.findViewById(R.id.movie_grid_cell_rating_bar);
	}
	
	// Methods
	public final void printMovie(Context context, Movie movie) {
		if (movie != null) {
			// A recycled cell may have been made invisible for an empty slot, so visibility is
			// restored on every bind.
			this.mainLayout.setVisibility(View.VISIBLE);
			// Print thumbnail
			ImageLoader.getInstance().displayImage(movie.getThumbnailAbsoluteURLString(), this.thumbnail, R.drawable.placeholder_70x54);
			// Print title
			this.title.setText(movie.getTitle());
			// Print rating
			if (movie.getRating() == null) {
                this.ratingBackground.setVisibility(View.GONE);
                this.rating.setVisibility(View.GONE);
            }
			else {
				 // The drawable name comes from the truncated integer rating, so a rating of 3.7
				 // gives "img_rating_3_61x12". getIdentifier returns 0 when no drawable has that
				 // name, and the else branch then hides the rating.
				 String desc = "img_rating_" + movie.getRating().intValue() +"_61x12";
				 int ratingResId = context.getResources().getIdentifier(desc, "drawable", context.getPackageName());
				if (ratingResId != 0) {
					this.ratingBackground.setVisibility(View.VISIBLE);
					this.rating.setVisibility(View.VISIBLE);
					this.rating.setImageResource(ratingResId);
				}
				else {
	                this.ratingBackground.setVisibility(View.GONE);
	                this.rating.setVisibility(View.GONE);
				}
			}
		}
		else {
			// INVISIBLE rather than GONE, so an empty slot at the end of a row still takes its
			// width.
			this.mainLayout.setVisibility(View.INVISIBLE);
		}
	}
	
}
