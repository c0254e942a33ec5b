/*
 * Renders each Event as a list row with a remote thumbnail, a type icon, a distance, a title, a
 * place name and a time text. Rows are reused through a holder kept in the view tag. The icon
 * drawable is found by name with a "_26x26" suffix and falls back to a placeholder. The distance
 * is shown in kilometres, with the decimal format only up to 50 km. The time text is chosen by
 * which of the start and end times are present.
 */
package fr.elteren.localkit.sortir.events.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvara.remoteimageloader.ImageLoader;

import fr.elteren.localkit.R;
import fr.elteren.localservices.models.sortir.Event;

import java.util.List;

public final class EventsListAdapter extends ArrayAdapter<Event>{
	
	private int resId = 0;
	private List<Event> objects = null;

	public EventsListAdapter(Context context, int resource, List<Event> objects) {
		super(context, resource, objects);
		resId = resource;
		this.objects = objects;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		View v = convertView;
		EventCellViewHolder holder;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resId, null);
			holder = new EventCellViewHolder();
			holder.type = (ImageView)v.findViewById(R.id.events_soon_cell_type);
			holder.distance = (TextView)v.findViewById(R.id.events_soon_cell_distance);
			holder.thumbnail = (ImageView)v.findViewById(R.id.events_soon_cell_picture);
			holder.title = (TextView)v.findViewById(R.id.events_soon_cell_title);
			holder.placeName = (TextView)v.findViewById(R.id.events_soon_cell_placeName);
			holder.time = (TextView)v.findViewById(R.id.events_soon_cell_time);
			v.setTag(holder);
		}
		else {
			holder=(EventCellViewHolder)v.getTag();
		}

		Event event = objects.get(position);
		
		if (event != null) {
			
			ImageLoader.getInstance().displayImage(event.getEventThumbnailAbsoluteURLString(), holder.thumbnail, R.drawable.placeholder_70x54);
			
			String mDrawableName = event.getResourceNameForType()+"_26x26";
			int resId = 0;
			if(mDrawableName != null){
				resId = getContext().getResources().getIdentifier(mDrawableName, "drawable", getContext().getPackageName());
			}
			// getIdentifier returns 0 when no drawable has that name.
			if(resId==0){
				resId = R.drawable.ic_event_placeholder_26x26;
			}

			holder.type.setImageResource(resId);
			// A null distance leaves the text as "-".
			Float meters = event.getDistanceInMeters();
			int dResId =R.string.distance_kilometers;
			String distance = "-";
			if(meters != null){
				// Only 0 to 50000 metres use the decimal string. For example, 12345 m passes
				// 12.345 to distance_kilometers_with_dec, while 80000 m passes 80.0 and -5 m
				// passes -0.005 to distance_kilometers.
				if(meters>=0 && meters<9.999E06F && meters<=50000){
					dResId = R.string.distance_kilometers_with_dec;
				}
				distance = getContext().getString(dResId, meters/1000);
			}
			holder.distance.setText(distance);
			holder.title.setText(event.getTitle());
			holder.placeName.setText(event.getShortPlaceDescription());
			String descr = null;
			// The from-to form is used only when both times exist and differ. Equal times fall
			// through to the "from" form. With neither time, descr stays null and the reused row's
			// old time text is cleared.
			if(event.getEndTime() != null && event.getStartTime() != null && !event.getStartTime().equals(event.getEndTime())){
				descr = getContext().getString(R.string.event_time_from_to, event.getStartTime(), event.getEndTime());
			}
			else if(event.getStartTime() != null){
				descr = getContext().getString(R.string.event_time_from, event.getStartTime());
			}
			else if(event.getEndTime() != null){
				descr = getContext().getString(R.string.event_time_to, event.getEndTime());
			}
			holder.time.setText(descr);
		}

		return v;
	}

	private static class EventCellViewHolder {
		public ImageView type = null;
		public TextView distance = null;
		public ImageView thumbnail = null;
		public TextView title = null;
		public TextView placeName = null;
		public TextView time = null;
	}
}
