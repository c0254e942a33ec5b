/*
 * Binds each EventType to a list row with an icon, a label and a checkbox, and keeps a list of the
 * types the user has checked. getView reuses rows through a holder kept in the view tag and finds
 * the icon drawable by name. It wires both the checkbox and the whole row to add the type to, or
 * remove it from, that selection list. The list is the one given to the constructor or to
 * updateSelectedEventType, and getSelectedEventType returns that same reference, so callers read
 * the user's choice from it.
 */
package fr.elteren.localkit.sortir.events.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import fr.elteren.localkit.R;
import fr.elteren.localservices.models.sortir.EventType;

import java.util.ArrayList;
import java.util.List;

public final class EventTypeListAdapter extends ArrayAdapter<EventType>{

	private int resId = 0;
	private List<EventType> types = null;
	/**
	 * Holds the caller's list by reference, so checking a row adds to that list. May be null until
	 * the first check creates a new list.
	 */
	private List<EventType> selectedTypes = null;	

	public EventTypeListAdapter(Context context, int resource,
			List<EventType> objects, List<EventType> selected) {
		super(context, resource, objects);
		resId = resource;
		types = objects;
		selectedTypes = selected;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		View v = convertView;
		EventTypeCellViewHolder holder;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resId, null);
			holder = new EventTypeCellViewHolder();
			holder.type = (ImageView)v.findViewById(R.id.filters_cell_type);
			holder.label = (TextView)v.findViewById(R.id.filters_cell_label);
			holder.cb = (CheckBox)v.findViewById(R.id.filters_cell_checkbox);
			v.setTag(holder);
		}
		else {
			holder=(EventTypeCellViewHolder)v.getTag();
		}

		EventType type = types.get(position);

		if (type != null) {

			String mDrawableName = type.getResourceName()+"_44x44";
			int resId = 0;
			if(mDrawableName != null){
				resId = getContext().getResources().getIdentifier(mDrawableName, "drawable", getContext().getPackageName());
			}
			// getIdentifier returns 0 when no drawable has that name, so a type with no matching
			// "<name>_44x44" image gets the placeholder icon.
			if(resId==0)
				resId = R.drawable.ic_event_placeholder_44x44;


			final CheckBox filtersCheckbox = holder.cb;
			// Listeners are set again on every call because rows are reused and must capture the
			// type at the current position. A click has already toggled the checkbox, so isChecked
			// gives the new state.
			filtersCheckbox.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {  
					if (filtersCheckbox.isChecked()) {
						if(selectedTypes == null){
							selectedTypes = new ArrayList<EventType>();
						}
						selectedTypes.add(type);
					} else {
						selectedTypes.remove(type);
					}
				}
			});
			
			final CheckBox filtersCheckboxFinal = filtersCheckbox;
			// A click on the row, not the box, toggles the checkbox by hand and then updates the
			// selection the same way as a checkbox click.
			v.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {  
					filtersCheckboxFinal.setChecked(!filtersCheckboxFinal.isChecked());
					if (filtersCheckboxFinal.isChecked()) {
						if(selectedTypes == null){
							selectedTypes = new ArrayList<EventType>();
						}
						selectedTypes.add(type);
					} else {
						selectedTypes.remove(type);
					}
				}
			});


			holder.type.setImageResource(resId);
			holder.label.setText(type.getLabel());
			// The checked state comes from the selection list because a reused row still shows its
			// previous state. setChecked does not fire the click listeners, so this does not
			// change the selection.
			holder.cb.setChecked(selectedTypes != null && selectedTypes.contains(type));
		}

		return v;
	}

	/**
	 * Only replaces the reference; rows already shown keep their checkboxes until they are bound
	 * again.
	 */
	public final void updateSelectedEventType(List<EventType> list){
		selectedTypes = list;
	}

	public final List<EventType> getSelectedEventType(){
		return selectedTypes;
	}

	private static class EventTypeCellViewHolder {
		public ImageView type = null;
		public TextView label = null;
		public CheckBox cb = null;
	}


}
