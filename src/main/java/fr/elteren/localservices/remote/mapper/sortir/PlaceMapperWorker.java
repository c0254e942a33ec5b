/*
 * Converts a remote place record into a Place, parsing coordinates, rating and event count from
 * text. It reuses the stored Place with the same pk when one exists. readFields builds a map that
 * holds every key, with null for missing or unparseable values. mappedObject reads that map back
 * and writes either only the name or every field, depending on how many entries the map has.
 */
package fr.elteren.localservices.remote.mapper.sortir;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;

import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public final class PlaceMapperWorker extends BaseMapperWorker {
	
	/**
	 * Constructor
	 */
	
	public PlaceMapperWorker() {
		super();
	}
	
	/**
	 * The model name.
	 */
	
	public final static String supportedModelName() { return "local.place"; }

	/**
	 * Read the fields.
	 */
	
	public final Map<String, Object> readFields() {
		final String pk = this.getIdentifier();
		final String name = this.getOptStringField("name");
		final String latitudeAsString = this.getOptStringField("latitude");
		Double latitudeAsDouble = null;
		final String longitudeAsString = this.getOptStringField("longitude");
		Double longitudeAsDouble = null;
		final String phone = this.getOptStringField("phone");
		final String email = this.getOptStringField("email");
		final String placePictureAbsoluteURLString = this.getOptStringField("picture_url");
		final String placeThumbnailAbsoluteURLString = this.getOptStringField("picture_thumbnail_url");
		final String address = this.getOptStringField("adresse");
		final String zip = this.getOptStringField("cp");
		final String city = this.getOptStringField("city");
		final String ratingAsString = this.getOptStringField("rating");
		Integer ratingAsInteger = null;
		final String sharingURLString = this.getOptStringField("sharing_url");
		final String eventsNumberAsString = this.getOptStringField("nbr_events");
		Integer eventsNumberAsInteger  = null;
		final String placeDescription = this.getOptStringField("description");
		
		// Only null is skipped here. An empty string makes Double.valueOf throw
		// NumberFormatException, which is logged and leaves the coordinate null, so a bad latitude
		// does not stop the rest of the record from mapping.
		if (latitudeAsString != null) {
			try {
				latitudeAsDouble = Double.valueOf(latitudeAsString);
			} catch (NumberFormatException e) {
				Log.e(PlaceMapperWorker.class.getName(), "cannot parse latitude as double : e=" + e.getLocalizedMessage());
			}
		}
		if (longitudeAsString != null) {
			try {
				longitudeAsDouble = Double.valueOf(longitudeAsString);
			} catch (NumberFormatException e) {
				Log.e(PlaceMapperWorker.class.getName(), "cannot parse longitude as double : e=" + e.getLocalizedMessage());
			}
		}
		
		// Going through Float accepts decimal ratings and truncates toward zero: "3.9" gives 3.
		// There is no length check here, so "" goes to the catch and leaves the rating null.
		if (ratingAsString != null) {
			try {
				ratingAsInteger = Float.valueOf(ratingAsString).intValue();
			} catch (NumberFormatException e) {
				Log.e(PlaceMapperWorker.class.getName(), "cannot parse rating as integer : e=" + e.getLocalizedMessage());
			}
		}
		
		// Integer.valueOf rejects decimals, so "2.0" is logged and leaves the event count null.
		if (eventsNumberAsString != null) {
			try {
				eventsNumberAsInteger = Integer.valueOf(eventsNumberAsString);
			} catch (NumberFormatException e) {
				Log.e(PlaceMapperWorker.class.getName(), "cannot parse events number as integer : e=" + e.getLocalizedMessage());
			}
		}
		
		// Null values still create keys, so this map always has fifteen entries and mappedObject
		// takes its full branch.
		final Map<String, Object> readFields = new HashMap<String, Object>();
		readFields.put("pk", pk);														// 0
		readFields.put("name", name);												// 1
		readFields.put("latitudeAsDouble", latitudeAsDouble);				// 2
		readFields.put("longitudeAsDouble", longitudeAsDouble);			// 3
		readFields.put("phone", phone);												// 4
		readFields.put("email", email);												// 5
		readFields.put("placePictureAbsoluteURLString", placePictureAbsoluteURLString);			// 6
		readFields.put("placeThumbnailAbsoluteURLString", placeThumbnailAbsoluteURLString);	// 7
		readFields.put("address", address);										// 8
		readFields.put("zip", zip);													// 9
		readFields.put("city", city);													// 10
		readFields.put("ratingAsInteger", ratingAsInteger);					// 11
		readFields.put("sharingURLString", sharingURLString);				// 12
		readFields.put("eventsNumberAsInteger", eventsNumberAsInteger);	// 13
		readFields.put("placeDescription", placeDescription);				// 14
		return readFields;
	}

	/**
	 * Create the object instance and set all its fields.
	 */
	
	public final Object mappedObject(final Map<String, Object> readFields) {
		Place mappedObject = null;
		
		final String pk = (String) readFields.get("pk");						// 0
		
		SortirDatabaseHelper dbHelper = (SortirDatabaseHelper) this.getHelper();
		
		try {
			// Looking up by pk first means a known place is updated as it is, not replaced by a
			// new object with empty fields.
			mappedObject = dbHelper.getPlaceDao().queryForId(pk);
			if (mappedObject == null) {
				mappedObject = new Place(pk);
			}
			
			// A map with the pk and at most one other entry counts as a partial record. Only the
			// name is written, and the stored coordinates, contact data and other fields are kept.
			if (readFields.size() <= 2) {
				final String name  = (String) readFields.get("name");		// 1
				mappedObject.setName(name);
			} else {
				final String name  = (String) readFields.get("name");		// 1
				// These casts are inside the try, so a value of the wrong type is logged. The
				// method then returns the fetched or new place without any of this branch's
				// updates.
				final Double latitudeAsDouble  = (Double) readFields.get("latitudeAsDouble");		// 2
				final Double longitudeAsDouble  = (Double) readFields.get("longitudeAsDouble");		// 3
				final String phone  = (String) readFields.get("phone");		// 4
				final String email  = (String) readFields.get("email");		// 5
				final String placePictureAbsoluteURLString  = (String) readFields.get("placePictureAbsoluteURLString");		// 6
				final String placeThumbnailAbsoluteURLString  = (String) readFields.get("placeThumbnailAbsoluteURLString");			// 7
				final String address  = (String) readFields.get("address");			// 8
				final String zip  = (String) readFields.get("zip");						// 9
				final String city  = (String) readFields.get("city");					// 10
				final Integer ratingAsInteger = (Integer) readFields.get("ratingAsInteger");						// 11
				final String sharingURLString = (String) readFields.get("sharingURLString");						// 12
				final Integer eventsNumberAsInteger = (Integer) readFields.get("eventsNumberAsInteger");						// 13
				final String placeDescription = (String) readFields.get("placeDescription");						// 14
				
				// In the full branch every setter runs, so a value that was missing or failed to
				// parse overwrites the stored one with null.
				mappedObject.setName(name);
				mappedObject.setLatitude(latitudeAsDouble);
				mappedObject.setLongitude(longitudeAsDouble);
				mappedObject.setPhone(phone);
				mappedObject.setEmail(email);
				mappedObject.setPlacePictureAbsoluteURLString(placePictureAbsoluteURLString);
				mappedObject.setPlaceThumbnailAbsoluteURLString(placeThumbnailAbsoluteURLString);
				mappedObject.setAddress(address);
				mappedObject.setZip(zip);
				mappedObject.setCity(city);
				mappedObject.setRating(ratingAsInteger);
				mappedObject.setSharingURLString(sharingURLString);
				mappedObject.setEventsNumber(eventsNumberAsInteger);
				mappedObject.setDescription(placeDescription);
			}
		} catch (Exception e) {
			Log.e(PlaceMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
		}
		
		return mappedObject;
	}
	
}
