/*
 * Turns one remote review record into an EventOrPlaceReview that stays tied to the local database.
 * readFields must run first: it converts the raw string fields into a map of typed values.
 * mappedObject then takes that map, reuses the stored review with the same pk or creates one, and
 * overwrites its rating, text, author and date. The place and event ids are resolved through
 * getRelatedObject and passed through createIfNotExists before they are linked to the review.
 */
package fr.elteren.localservices.remote.mapper.sortir;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;

import fr.elteren.localservices.models.sortir.Event;
import fr.elteren.localservices.models.sortir.EventOrPlaceReview;
import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public final class EventOrPlaceReviewMapperWorker extends BaseMapperWorker {
	
	/**
	 * Constructor
	 */
	
	public EventOrPlaceReviewMapperWorker() {
		super();
	}
	
	/**
	 * The model name.
	 */
	
	public final static String supportedModelName() { return "local.review"; }

	/**
	 * Read the fields.
	 */
	
	public final Map<String, Object> readFields() {
		final String pk = this.getIdentifier();
		final Map<String, Object> readFields = new HashMap<String, Object>();
		
		final String ratingAsString = this.getOptStringField("rating");
		Integer ratingAsInteger = null;
		final String review = this.getOptStringField("review");
		final String username = this.getOptStringField("username");
		final String place = this.getOptStringField("place");
		final String event = this.getOptStringField("event");
		final String creationTimeAsString = this.getOptStringField("creation_time");
		Long creationTimeAsLong = null;
		
		// An absent field comes back as "" and a review without stars as null; both leave the
		// rating null.
		if (ratingAsString != null && ratingAsString.length() > 0) {
			try {
				// Parsing through Float accepts decimal ratings and truncates toward zero: "4.7"
				// becomes 4 and "0.9" becomes 0. Text that cannot be parsed is logged and leaves
				// the rating null.
				ratingAsInteger = Float.valueOf(ratingAsString).intValue();
			} catch (NumberFormatException e) {
				Log.e(EventOrPlaceReviewMapperWorker.class.getName(), "cannot parse rating as integer : e=" + e.getLocalizedMessage());
			}
		}
		
		if (creationTimeAsString != null && creationTimeAsString.length() > 0) {
			try {
				// Long.valueOf takes only whole numbers, so "1.5" throws, is logged and leaves the
				// creation time null.
				creationTimeAsLong = Long.valueOf(creationTimeAsString);
			} catch (NumberFormatException e) {
				Log.e(EventOrPlaceReviewMapperWorker.class.getName(), "cannot parse creation time as long : e=" + e.getLocalizedMessage());
			}
		}
		
		// Every key is put even when its value is null, so the map always holds seven entries. The
		// index comments are labels only, because a HashMap keeps no order.
		readFields.put("pk", pk);														// 0
		readFields.put("ratingAsInteger", ratingAsInteger);					// 1
		readFields.put("review", review);													// 2
		readFields.put("username", username);											// 3
		readFields.put("place", place);														// 4
		readFields.put("event", event);														// 5
		readFields.put("creationTimeAsLong", creationTimeAsLong);				// 6
		return readFields;
	}

	/**
	 * Create the object instance and set all its fields.
	 */
	
	public final Object mappedObject(final Map<String, Object> readFields) {
		EventOrPlaceReview mappedObject = null;
		
		// These casts sit outside the try, so a value of the wrong type throws ClassCastException
		// out of the method instead of being logged.
		final String pk = (String) readFields.get("pk");														// 0
		final Integer ratingAsInteger = (Integer) readFields.get("ratingAsInteger");			// 1
		final String review = (String) readFields.get("review");												// 2
		final String username = (String) readFields.get("username");										// 3
		final Long creationTimeAsLong = (Long) readFields.get("creationTimeAsLong");		// 6
		final String place = (String) readFields.get("place");														// 4
		final String event = (String) readFields.get("event");														// 5
		
		SortirDatabaseHelper dbHelper = (SortirDatabaseHelper) this.getHelper();
		
		try {
			// Reusing the stored row keeps one review object per pk. A failing query lands in the
			// outer catch, and the method then returns null.
			mappedObject = dbHelper.getReviewDao().queryForId(pk);
			if (mappedObject == null) {
				mappedObject = new EventOrPlaceReview(pk);
			}
			
			// Every scalar field is overwritten, even with null, so a field absent from the record
			// clears the stored value.
			mappedObject.setRating(ratingAsInteger);
			mappedObject.setReview(review);
			mappedObject.setAuthor(username);
			mappedObject.setCreationDate(creationTimeAsLong);
			
			if (place != null) {
				Map<String, Object> linkedObjectFields = new HashMap<String, Object>();
				linkedObjectFields.put("pk", place);
				Object linkedObject = this.getRelatedObject(linkedObjectFields, "local.place");
				// The place is left as it was in three cases: the related object is null, it is
				// not a Place, or createIfNotExists throws (logged at info level, not rethrown).
				// Only a null place id clears it.
				if ((linkedObject != null) && (linkedObject instanceof Place)) {
					try {
						Place foreignModel = dbHelper.getPlaceDao().createIfNotExists((Place) linkedObject);
						mappedObject.setPlace((Place)foreignModel);
					} catch (Exception e) {
						Log.i(EventOrPlaceReviewMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
					}
				}
			} else {
				mappedObject.setPlace(null);
			}
			
			// The event follows the same rule as the place: a null id clears the event, while a
			// lookup or storage failure keeps the previous one.
			if (event != null) {
				Map<String, Object> linkedObjectFields = new HashMap<String, Object>();
				linkedObjectFields.put("pk", event);
				Object linkedObject = this.getRelatedObject(linkedObjectFields, "local.event");
				if ((linkedObject != null) && (linkedObject instanceof Event)) {
					try {
						Event foreignModel = dbHelper.getEventDao().createIfNotExists((Event) linkedObject);
						mappedObject.setEvent((Event)foreignModel);
					} catch (Exception e) {
						Log.i(EventOrPlaceReviewMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
					}
				}
			} else {
				mappedObject.setEvent(null);
			}
		} catch (Exception e) {
			Log.e(EventOrPlaceReviewMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
		}
		
		// This is null, or a partly updated review, if an exception reached the outer catch.
		return mappedObject;
	}
	
}
