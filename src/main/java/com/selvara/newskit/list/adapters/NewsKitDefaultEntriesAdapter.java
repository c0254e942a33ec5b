/*
 * Renders each NewsEntry as a list row. A recycled row is reused through a holder stored as its
 * tag; otherwise the layout is inflated and its four child views are looked up once. The row is
 * then filled with the title, the formatted publication date, a remotely loaded icon with a
 * placeholder, and an unread label.
 */
package com.selvara.newskit.list.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvara.newskit.R;
import com.selvara.newskit.internal.models.NewsEntry;
import com.selvara.remoteimageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewsKitDefaultEntriesAdapter extends ArrayAdapter<NewsEntry> {
	
	////////////////////////////////////////////////////
	//
	// Private properties
	//
	////////////////////////////////////////////////////
	
	private int resId = 0;
	
	////////////////////////////////////////////////////
	//
	// Constructor
	//
	////////////////////////////////////////////////////
	
	public NewsKitDefaultEntriesAdapter(Context context, int textViewResourceId, List<NewsEntry> objects) {
		super(context, textViewResourceId, objects);
		// The layout id is kept so that getView inflates the same resource the superclass was
		// given.
		resId = textViewResourceId;
	}
	
	////////////////////////////////////////////////////
	//
	// Internal type
	//
	////////////////////////////////////////////////////
	
	private static class NewsCellViewHolder {
		
		////////////////////////////////////////////////////
		//
		// Public properties
		//
		////////////////////////////////////////////////////

		public TextView title = null;
		public TextView date = null;
		public ImageView icon = null;
		public TextView unread = null;
	}
	
	////////////////////////////////////////////////////
	//
	// Overrides ArrayAdapter
	//
	////////////////////////////////////////////////////
	
@Override
public final View getView(int position, View convertView, ViewGroup parent) { 
		
		// Getting the view
		View v = convertView;
		NewsCellViewHolder holder = null;
		// A null convertView means the list has no row to recycle, so a new one is inflated and
		// its children are looked up once.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resId, null);
			
			// Storing in the class references to the views
			holder = new NewsCellViewHolder();
			holder.icon = (ImageView) v.findViewById(R.id.newskit_entry_cell_icon);
			holder.title = (TextView) v.findViewById(R.id.newskit_entry_cell_title);
			holder.date = (TextView) v.findViewById(R.id.newskit_entry_cell_date);
			holder.unread = (TextView) v.findViewById(R.id.newskit_entry_cell_new);
			
			// The holder goes into the tag because the else branch casts the tag back, which
			// requires every recycled row to have been inflated here.
			v.setTag(holder);
		}
		else {
			holder = (NewsCellViewHolder) v.getTag();
		}
		
		// Getting current item
		NewsEntry entry = getItem(position);
		// If the item is null, the row is returned unchanged, so a recycled row keeps whatever it
		// showed before.
		if (entry != null) {
			
			// Setting the text for the item
			holder.title.setText(entry.getEntryTitle());
			
			Long timeInMillis = entry.getPublishedDate();
			// The Date starts at the current time, so an entry with no published date shows
			// today's date.
			Date date = new Date();
			if (timeInMillis != null) {
				date.setTime(timeInMillis);
			}
			
			// The pattern gives a two-digit day, an abbreviated month and the year in the default
			// locale; a new formatter is built for every row.
			SimpleDateFormat df = new SimpleDateFormat("dd MMM y");
			String dateStr = df.format(date);
			
			holder.date.setText(dateStr);
			
			// Setting the icon for the item
			ImageLoader.getInstance().displayImage(entry.getIconURL(), holder.icon, R.drawable.placeholder);
			
			// Displaying the unread label
			holder.unread.setVisibility( (entry.isRead()) ? View.GONE : View.VISIBLE );

		}
		
		return v;
	};
	
	
}
