/*
 * Maps a remote place picture record to a PlacePicture linked to its place. readFields adds the
 * place id to the base picture fields. mappedObject builds the picture, resolves that id through
 * getRelatedObject and passes the place through createIfNotExists before linking it.
 */
package fr.elteren.localservices.remote.mapper.sortir;

import com.selvara.logutils.Log;

import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.models.sortir.PlacePicture;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;
import fr.elteren.localservices.remote.mapper.common.LocalPictureMapperWorker;

import java.util.HashMap;
import java.util.Map;

public final class PlacePictureMapperWorker extends LocalPictureMapperWorker {

	/**
	 * Constructor
	 */
	
	public PlacePictureMapperWorker() {
		super();
	}
	
	/**
	 * The model name.
	 */
	
	public final static String supportedModelName() { return "local.placepicture"; }

	/**
	 * Read the fields.
	 */
	
	public final Map<String, Object> readFields() {
		final Map<String, Object> readFields = super.readFields();
		final String place = this.getOptStringField("place");
		readFields.put("place", place);
		return readFields;
	}

	/**
	 * Create the object instance and set all its fields.
	 */
	
	public final Object mappedObject(final Map<String, Object> readFields) {
		
		// Only place is added by this class. pk, thumbnailUrl, url and title must be supplied by
		// LocalPictureMapperWorker.readFields, and any missing key reads as null.
		final String pk = (String) readFields.get("pk");					// 0
		final String thumbnailUrl = (String) readFields.get("thumbnailUrl");					// 1
		final String url = (String) readFields.get("url");					// 2
		final String title = (String) readFields.get("title");			// 3
		final String place = (String) readFields.get("place");			// 4
		
		// Each call builds a new PlacePicture with no lookup of a stored one, so fields not set
		// below keep whatever the constructor gives them.
		PlacePicture placePicture = new PlacePicture(pk);
		{
			placePicture.setThumbnailURLString(thumbnailUrl);
			placePicture.setPictureURLString(url);
			placePicture.setTitle(title);
			if (place != null) {
				Map<String, Object> linkedObjectFields = new HashMap<String, Object>();
				linkedObjectFields.put("pk", place);
				Object linkedObject = this.getRelatedObject(linkedObjectFields, "local.place");
				// The place is linked only when the related object is a Place and
				// createIfNotExists succeeds. Otherwise a storage failure is logged at info level
				// and this new picture gets no place.
				if ((linkedObject != null) && (linkedObject instanceof Place)) {
					SortirDatabaseHelper dbHelper = (SortirDatabaseHelper) this.getHelper();
					try {
						Place foreignModel = dbHelper.getPlaceDao().createIfNotExists((Place) linkedObject);
						placePicture.setPlace((Place)foreignModel);
					} catch (Exception e) {
						Log.i(PlacePictureMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
					}
				}
			} else {
				placePicture.setPlace(null);
			}
		}
		
		return placePicture;
	}

}
