/*
 * Shows one movie per row, binding each row through MovieGridCellViewHolder. The holder is kept in
 * the view's tag, so a recycled row skips the findViewById lookups.
 */
package fr.elteren.localkit.cinema.movies.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fr.elteren.localservices.models.cinema.Movie;

import java.util.List;

public class MoviesListAdapter extends ArrayAdapter<Movie> {

	// Properties
	private int resId = 0;
	
    public MoviesListAdapter(Context context, int textViewResourceId, List<Movie> objects) {
            super(context, textViewResourceId, objects);
            this.resId = textViewResourceId;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            MovieGridCellViewHolder holder;
            if (v == null) {
            	LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	// Inflates the layout given at construction and fills it through the holder,
            	// instead of ArrayAdapter's default text binding.
            	v = vi.inflate(this.resId, null);
            	// Create view holder
            	holder = new MovieGridCellViewHolder(v);
            	// Attach view holder
            	v.setTag(holder);
            }
            else {
            	// Works, restore view holder
            	holder = (MovieGridCellViewHolder) v.getTag();
            }
            
            final Movie movie = this.getItem(position);
            // A null item leaves the cell invisible rather than removed.
            holder.printMovie(this.getContext(), movie);

            return v;
    }
    
}
