/*
 * Lays out movies three to a row. Each list row is one inflated layout with three cells, and
 * getCount reports rows rather than movies. getView maps a row position to the movie indexes
 * position*3, +1 and +2. It fills the cells and wires clicks to the handler given through
 * setHandler. The rows themselves cannot be selected, so a movie is picked only through its cell.
 */
package fr.elteren.localkit.cinema.movies.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import fr.elteren.localkit.R;
import fr.elteren.localservices.models.cinema.Movie;

import java.util.List;

public final class MoviesInFavoriteTheaterListAdapter extends ArrayAdapter<Movie> {

	// Types
	public static interface MoviesInFavoriteTheaterHandler {
		public abstract void didSelectMovie(Movie movie);
	}
	private static class MoviesInFavoriteTheaterViewHolder {
		/**
		 * The array size must match MOVIES_PER_ROW, since getView indexes it from 0 to
		 * MOVIES_PER_ROW - 1.
		 */
		public MovieGridCellViewHolder[] movies = new MovieGridCellViewHolder[3];
	}
	
	// Properties
	private static final int MOVIES_PER_ROW = 3;
	private int resId = 0;
	private MoviesInFavoriteTheaterHandler handler = null;
	
    public MoviesInFavoriteTheaterListAdapter(Context context, int textViewResourceId, List<Movie> objects) {
            super(context, textViewResourceId, objects);
            this.resId = textViewResourceId;
    }
    
    @Override
    public final int getCount() { 
    	// This is the movie count. For example, 7 movies give (7 + 2) / 3 = 3 rows, the last
    	// holding one movie, and 0 movies give 0 rows.
    	int count = super.getCount();
    	// Round up so a last, partially filled row is shown too
    	return (count + MOVIES_PER_ROW - 1) / MOVIES_PER_ROW;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            MoviesInFavoriteTheaterViewHolder holder;

            if (v == null) {
            	LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	v = vi.inflate(this.resId, null);
            	// The row layout must contain linear_layout with at least three children, one per
            	// cell.
            	LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.linear_layout);
            	// Create view holder
            	holder = new MoviesInFavoriteTheaterViewHolder();
            	// Map child view
            	for (int idx = 0; idx < MOVIES_PER_ROW; idx++) {
                	holder.movies[idx] = new MovieGridCellViewHolder(linearLayout.getChildAt(idx));
                }
            	v.setTag(holder);
            }
            else {
            	// Works, restore view holder
            	holder = (MoviesInFavoriteTheaterViewHolder) v.getTag();
            }
            
            // Fill movies properties
            int realCount = super.getCount();
            for (int idx = 0; idx < MOVIES_PER_ROW; idx++) {
            	// With 7 movies, row 2 shows movie 6 in its first cell, while indexes 7 and 8 are
            	// past the end, so those cells are blanked.
            	if ((position * MOVIES_PER_ROW + idx) < realCount) {
            		final Movie movie = this.getItem((position * MOVIES_PER_ROW + idx));
            		holder.movies[idx].printMovie(this.getContext(), movie);
            		// Add the onClick handler
            		holder.movies[idx].container.setOnClickListener(new View.OnClickListener() {
            			@Override
                        public final void onClick(View v) {
                        	// The handler is read at click time, so a handler set after binding
                        	// still receives clicks. With no handler, clicks are ignored.
                        	if (MoviesInFavoriteTheaterListAdapter.this.handler != null)
                        		MoviesInFavoriteTheaterListAdapter.this.handler.didSelectMovie(movie);
                        }
            		});
            	}
            	else {
            		holder.movies[idx].printMovie(this.getContext(), null);
            		// Clears the listener so that a blank slot in a recycled row does not open the
            		// movie it showed before.
            		holder.movies[idx].container.setOnClickListener(null);
            	}
            }
            return v;
    }

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every row leaves clicks to the per-cell listeners.
		return false;
	}
	
	// Setter / Getter
	public final void setHandler(MoviesInFavoriteTheaterHandler handler) {
		this.handler = handler;
	}
	
}
