/*
 * Maps a remote event picture record to an EventPicture linked to its event. readFields adds the
 * event id to the base picture fields. mappedObject builds the picture from that map, resolves the
 * event through getRelatedObject and passes it through createIfNotExists before linking it.
 */
package fr.elteren.localservices.remote.mapper.sortir;

import com.selvara.logutils.Log;

import fr.elteren.localservices.models.sortir.Event;
import fr.elteren.localservices.models.sortir.EventPicture;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;
import fr.elteren.localservices.remote.mapper.common.LocalPictureMapperWorker;

import java.util.HashMap;
import java.util.Map;

public final class EventPictureMapperWorker extends LocalPictureMapperWorker {

	/**
	 * Constructor
	 */
	
	public EventPictureMapperWorker() {
		super();
	}
	
	/**
	 * The model name.
	 */
	
	public final static String supportedModelName() { return "local.eventpicture"; }

	/**
	 * Read the fields.
	 */
	
	public final Map<String, Object> readFields() {
		final Map<String, Object> readFields = super.readFields();
		final String event = this.getOptStringField("event");
		readFields.put("event", event);
		return readFields;
	}

	/**
	 * Create the object instance and set all its fields.
	 */
	
	public final Object mappedObject(final Map<String, Object> readFields) {
		
		// pk, thumbnailUrl, url and title are not added by this class, so they must come from
		// LocalPictureMapperWorker.readFields; a missing key just yields null.
		final String pk = (String) readFields.get("pk");					// 0
		final String thumbnailUrl = (String) readFields.get("thumbnailUrl");					// 1
		final String url = (String) readFields.get("url");					// 2
		final String title = (String) readFields.get("title");			// 3
		final String event = (String) readFields.get("event");			// 4
		
		// No stored row is looked up: each call builds a fresh EventPicture.
		EventPicture eventPicture = new EventPicture(pk);
		{
			eventPicture.setThumbnailURLString(thumbnailUrl);
			eventPicture.setPictureURLString(url);
			eventPicture.setTitle(title);
			if (event != null) {
				Map<String, Object> linkedObjectFields = new HashMap<String, Object>();
				linkedObjectFields.put("pk", event);
				Object linkedObject = this.getRelatedObject(linkedObjectFields, "local.event");
				// The event stays unset on this new picture in three cases: the related object is
				// null, it is not an Event, or createIfNotExists fails (logged at info level).
				if ((linkedObject != null) && (linkedObject instanceof Event)) {
					SortirDatabaseHelper dbHelper = (SortirDatabaseHelper) this.getHelper();
					try {
						Event foreignModel = dbHelper.getEventDao().createIfNotExists((Event) linkedObject);
						eventPicture.setEvent((Event)foreignModel);
					} catch (Exception e) {
						Log.i(EventPictureMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
					}
				}
			} else {
				eventPicture.setEvent(null);
			}
		}
		
		return eventPicture;
	}

}
