/*
 * Maps a remote event type record to an EventType, reusing the stored row with the same pk when
 * one exists. readFields uses the record's id as both pk and key, and its name as the label.
 * mappedObject applies key and label only when the map holds more than the pk.
 */
package fr.elteren.localservices.remote.mapper.sortir;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;

import fr.elteren.localservices.models.sortir.EventType;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public final class EventTypeMapperWorker extends BaseMapperWorker {

	/**
	 * Constructor
	 */
	
	public EventTypeMapperWorker() {
		super();
	}
	
	/**
	 * The model name.
	 */
	
	public final static String supportedModelName() { return "local.type"; }

	/**
	 * Read the fields.
	 */
	
	public final Map<String, Object> readFields() {
		final String id = this.getOptStringField("id");
		final String label = this.getOptStringField("name");
		final Map<String, Object> readFields = new HashMap<String, Object>();
		readFields.put("pk", id);
		readFields.put("key", id);
		readFields.put("label", label);
		return readFields;
	}

	/**
	 * Create the object instance and set all its fields.
	 */
	
	public final Object mappedObject(final Map<String, Object> readFields) {
		EventType eventType = null;
		final String pk = (String) readFields.get("pk");						// 0
		
		SortirDatabaseHelper dbHelper = (SortirDatabaseHelper) this.getHelper();
		
		try {
			eventType = dbHelper.getEventTypeDao().queryForId(pk);
			if (eventType == null) {
				eventType = new EventType(pk);
			}
			
			// A pk-only map (size 1) just fetches or creates the type and leaves key and label as
			// they were. Maps from readFields always hold three entries, so they update both.
			if (readFields.size() > 1) {
				final String key = (String) readFields.get("key");			// 1
				final String label = (String) readFields.get("label");		// 2
				
				eventType.setKey(key);
				eventType.setLabel(label);
			}
		} catch (Exception e) {
			Log.e(EventTypeMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
		}
		
		// This is null if the DAO query threw.
		return eventType;
	}

}
