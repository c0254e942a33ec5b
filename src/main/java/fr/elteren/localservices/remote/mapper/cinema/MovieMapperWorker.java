/*
 * Turns a parsed "local.movie" record into a Movie. readFields reads the raw string fields and
 * converts release time, length and rating to numbers, which stay null when absent or unparsable.
 * It returns them in a 14-entry map with camel-case keys. mappedObject loads the Movie with that
 * key through the helper's movie DAO, or creates one, then copies the values onto it. The size of
 * the map decides how much is copied.
 */
package fr.elteren.localservices.remote.mapper.cinema;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;

import fr.elteren.localservices.models.cinema.CinemaDatabaseHelper;
import fr.elteren.localservices.models.cinema.Movie;

import java.util.HashMap;
import java.util.Map;

/**
 * Movie mapper implementation.
 */
public final class MovieMapperWorker extends BaseMapperWorker
{
	/**
	 * Return the model name supported by this mapper worker.
	 *
	 * @return The model name supported by this mapper worker.
	 */
	public static final String supportedModelName()
	{
		// The picture, review and showtime workers pass this same string to getRelatedObject when
		// they ask for a related movie.
		return "local.movie";
	}

    /**
     * Sub-classes must read the object fields from the parsing.
     */
	@Override
	public final Map<String, Object> readFields()
	{
		// Read fields
		String pk = this.getIdentifier();

		String genre = this.getOptStringField("genre");
		
		String title = this.getOptStringField("title");

		String ratingAsString = this.getOptStringField("rating");
		Integer ratingAsInteger = null;
		
		String languageVersion = this.getOptStringField("language_version");
		
		String lengthAsString = this.getOptStringField("length");
		Integer lengthAsInteger = null;
		
		String country = this.getOptStringField("country");
		
		String parentalAdvisory = this.getOptStringField("parental_advisory");
		
		String releaseDateAsString = this.getOptStringField("release_time");
		Long releaseDateAsLong = null;
		
		String synopsis = this.getOptStringField("synopsis");
		
		String casting = this.getOptStringField("casting");
		
		String thumbnailURLString = this.getOptStringField("thumbnail_url");
		
		String trailerURLString = this.getOptStringField("trailer_url");
		
		String sharingURLString = this.getOptStringField("sharing_url");

		// Conversion for releaseDate: NULL or "" into 'None'
		if (releaseDateAsString != null && !releaseDateAsString.equalsIgnoreCase(""))
			try
			{
				// Only this conversion skips the empty string before parsing. For length and
				// rating, "" reaches valueOf, throws and is logged, so all three still end up
				// null. "12345" becomes 12345L.
				releaseDateAsLong = Long.valueOf(releaseDateAsString);
			}
			catch(NumberFormatException e)
			{
				// On failure releaseDateAsLong stays null and reading goes on; fractional text
				// such as "12.5" fails here because Long.valueOf takes whole numbers only.
				Log.e(MovieMapperWorker.class.getName(), "cannot parse release" +
						" date as long : e=" + e.getLocalizedMessage());
			}

		// Conversion for length: NULL or "" into 'None'
		if (lengthAsString != null)
			try
			{
				// Only whole decimal text is accepted: "118" gives 118, while "118 min" or ""
				// throws and leaves the length null.
				lengthAsInteger = Integer.valueOf(lengthAsString);
			}
			catch(NumberFormatException e)
			{
				Log.e(MovieMapperWorker.class.getName(), "cannot parse" +
						" length as integer : e=" + e.getLocalizedMessage());
			}
		
		// Conversion for rating: NULL or "" into 'None'
		if (ratingAsString != null)
			try
			{
				// The text is parsed as a float and truncated toward zero, so "3.7" gives 3. Text
				// that Float cannot read is logged and the rating stays null.
				ratingAsInteger = Float.valueOf(ratingAsString).intValue();
			}
			catch(NumberFormatException e)
			{
				Log.e(MovieMapperWorker.class.getName(), "cannot parse" +
						" rating as integer : e=" + e.getLocalizedMessage());
			}

		// Return result
		Map<String, Object> readFields = new HashMap<String, Object>();
		// Every key is put even when its value is null, so this map always has 14 entries and
		// always takes the full branch in mappedObject.
		readFields.put("pk", pk);
		readFields.put("genre", genre);
		readFields.put("title", title);
		
		readFields.put("ratingAsInteger", ratingAsInteger);
		readFields.put("languageVersion", languageVersion);
		readFields.put("lengthAsInteger", lengthAsInteger);
		readFields.put("country", country);
		
		readFields.put("parentalAdvisory", parentalAdvisory);
		readFields.put("releaseDateAsLong", releaseDateAsLong);
		
		readFields.put("synopsis", synopsis);
		readFields.put("casting", casting);
		
		readFields.put("thumbnailURLString", thumbnailURLString);
		readFields.put("trailerURLString", trailerURLString);
		readFields.put("sharingURLString", sharingURLString);
		
		return readFields;
	}

    /**
     * Sub-classes may instanciate the object.
     * 
     * @param fields The list of the model fields.
     */
	@Override
	public final Object mappedObject(Map<String, Object> fields)
	{
		// Read field
		String pk = (String) fields.get("pk");

		// Creating the object
		CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) this.getHelper();
		Movie movie = null;
		
		try
		{
			// An existing row with this key is updated in place. If the lookup throws, movie stays
			// null and null is returned; this method never saves the Movie.
			movie = (Movie) dbHelper.getMovieDao().queryForId(pk);
			if (movie == null)
				movie = new Movie(pk);
			
			// Set properties		
			if (fields.size() <= 8) // Set properties in case of a partial field set
			{
				// ShowtimeMapperWorker's movie map has exactly eight keys and lands here. Only
				// seven values are applied, so country, dates, synopsis, casting and sharing URL
				// on an existing Movie keep their stored values.
				String genre = (String) fields.get("genre");
				String title = (String) fields.get("title");
				
				Integer lengthAsInteger = (Integer) fields.get("lengthAsInteger");
				Integer ratingAsInteger = (Integer) fields.get("ratingAsInteger");
				String languageVersion = (String) fields.get("languageVersion");
				
				String thumbnailURLString = (String) fields.get("thumbnailURLString");
				String trailerURLString = (String) fields.get("trailerURLString");
				
				// Set fields
				movie.setGenre(genre);
				movie.setTitle(title);
				movie.setRating(ratingAsInteger);
				movie.setLength(lengthAsInteger);
				movie.setLanguageVersion(languageVersion);
				
				movie.setThumbnailAbsoluteURLString(thumbnailURLString);
				movie.setTrailerAbsoluteURLString(trailerURLString);
			}
			else //Set all properties in case of detail JSON
			{
				// Every property is overwritten, with null wherever the source field was missing
				// or failed to parse.
				String genre = (String) fields.get("genre");
				String title = (String) fields.get("title");
				
				Integer ratingAsInteger = (Integer) fields.get("ratingAsInteger");
				String languageVersion = (String) fields.get("languageVersion");
				Integer lengthAsInteger = (Integer) fields.get("lengthAsInteger");
				String country = (String) fields.get("country");
				
				String parentalAdvisory = (String) fields.get("parentalAdvisory");
				Long releaseDateAsLong = (Long) fields.get("releaseDateAsLong");
				
				String synopsis = (String) fields.get("synopsis");
				String casting = (String) fields.get("casting");
				
				String thumbnailURLString = (String) fields.get("thumbnailURLString");
				String trailerURLString = (String) fields.get("trailerURLString");
				String sharingURLString = (String) fields.get("sharingURLString");
				
				// Set fields
				movie.setGenre(genre);
				movie.setTitle(title);
				movie.setRating(ratingAsInteger);
				movie.setLanguageVersion(languageVersion);
				movie.setLength(lengthAsInteger);
				movie.setCountry(country);
				
				movie.setParentalAdvisory(parentalAdvisory);
				movie.setReleaseDate(releaseDateAsLong);
				
				movie.setSynopsis(synopsis);
				movie.setCasting(casting);
				
				movie.setThumbnailAbsoluteURLString(thumbnailURLString);
				movie.setTrailerAbsoluteURLString(trailerURLString);
				movie.setSharingAbsoluteURLString(sharingURLString);
			}
		}
		catch(Exception e)
		{
			// Failures, including a ClassCastException from a map value of the wrong type, are
			// only logged, so the returned Movie may be partly filled.
			Log.e(MovieMapperWorker.class.getName(), "Error during object creation :" +
					" " + e.getLocalizedMessage());
		}
		
		return movie;
	}
}
