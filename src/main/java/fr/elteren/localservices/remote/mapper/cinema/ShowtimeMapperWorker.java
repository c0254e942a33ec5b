/*
 * Turns a parsed "local.showtime" record into a Showtime linked to its Movie and Theater.
 * readFields reads flat theater, movie and section values and converts coordinates, length,
 * section date, start time and rating to numbers, or null. It returns them in a 16-entry map.
 * mappedObject loads or creates the Showtime and copies the flat values. It then builds summary
 * maps for the movie and theater from those same values and resolves each through getRelatedObject
 * and its DAO's createIfNotExists before linking it.
 */
package fr.elteren.localservices.remote.mapper.cinema;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;

import fr.elteren.localservices.models.cinema.CinemaDatabaseHelper;
import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.Showtime;
import fr.elteren.localservices.models.cinema.Theater;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Showtime mapper implementation.
 */
public final class ShowtimeMapperWorker extends BaseMapperWorker
{
	/**
	 * Return the model name supported by this mapper worker.
	 *
	 * @return The model name supported by this mapper worker.
	 */
	public static final String supportedModelName()
	{
		return "local.showtime";
	}

    /**
     * Sub-classes must read the object fields from the parsing.
     */
	@Override
	public final Map<String, Object> readFields()
	{
		// Read fields
		String pk = this.getIdentifier();

		// Theater
		String theaterName = this.getOptStringField("theater_name");
		
		String theaterCity = this.getOptStringField("theater_city");

		// Coordinates arrive as text and become Double below; "48.85" or "-2.3" parse, while ""
		// throws and leaves the value null.
		String latitudeAsString = this.getOptStringField("theater_latitude");
		Double latitudeAsDouble = null;

		String longitudeAsString = this.getOptStringField("theater_longitude");
		Double longitudeAsDouble = null;
		
		// Movie
		String lengthAsString = this.getOptStringField("length");
		Integer lengthAsInteger = null;
		
		String movieTitle = this.getOptStringField("movie_title");
		
		String movieLanguageVersion = this.getOptStringField("movie_language_version");
		
		String movieTrailerURLString = this.getOptStringField("movie_trailer_url");
		String movieThumbnailURLString = this.getOptStringField("movie_thumbnail_url");
		
		String movieGenre = this.getOptStringField("movie_genre");
		
		String movieRatingAsString = this.getOptStringField("movie_rating");
		Integer movieRatingAsInteger = null;
			
		// Section
		String sectionDateAsString = this.getOptStringField("section_date");
		Long sectionDateAsLong = null;
		// start_time is date-time text parsed with a pattern below, while section_date is expected
		// to be a plain number.
		String startDateAsString = this.getOptStringField("start_time");
		Long startDateAsLong = null;
		String sectionTitle = this.getOptStringField("section_title");
			
		// Object
		String movie = this.getOptStringField("movie");
		// These hold the keys of the related movie and theater. When one is absent, mappedObject
		// sets that link to null.
		String theater = this.getOptStringField("theater");
		
		// Latitude Conversion into double
		if (latitudeAsString != null)
			try
			{
				latitudeAsDouble = Double.valueOf(latitudeAsString);
			}
			catch(NumberFormatException e)
			{
				Log.e(ShowtimeMapperWorker.class.getName(), "cannot parse latitude as double : e=" + e.getLocalizedMessage());
			}
		
		// Longitude conversion into double
		if (longitudeAsString != null)
			try
			{
				longitudeAsDouble = Double.valueOf(longitudeAsString);
			}
			catch(NumberFormatException e)
			{
				Log.e(ShowtimeMapperWorker.class.getName(), "cannot parse longitude as double : e=" + e.getLocalizedMessage());
			}
		
		// Conversion for length: NULL or "" into 'None'
		if (lengthAsString != null)
			try
			{
				// The same whole-number rule as in MovieMapperWorker applies: "95" gives 95, while
				// "" or "95.0" throws and stays null.
				lengthAsInteger = Integer.valueOf(lengthAsString);
			}
			catch(NumberFormatException e)
			{
				Log.e(MovieMapperWorker.class.getName(), "cannot parse" +
						" length as integer : e=" + e.getLocalizedMessage());
			}
				
		// Conversion for section date: NULL or "" into 'None'
		if (sectionDateAsString != null && !sectionDateAsString.equalsIgnoreCase(""))
			try
			{
				// Unlike the other conversions, an empty section date is skipped before parsing,
				// so it stays null without a log entry.
				sectionDateAsLong = Long.valueOf(sectionDateAsString);
			}
			catch(NumberFormatException e)
			{
				Log.e(ShowtimeMapperWorker.class.getName(), "cannot parse section date as long : e=" + e.getLocalizedMessage());
			}
				
		// Conversion for start date: NULL or "" into 'None'
		if (startDateAsString != null)
			try
			{
				// Parse date (24-hour clock)
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The pattern expects year-month-day and then 24-hour hours, minutes and seconds,
				// read in the default time zone. Text after the seconds is ignored; "" or any
				// other shape throws ParseException and leaves the start null. A new formatter is
				// made on each call, so no instance is shared between threads.
				Date parsedDate = formatter.parse(startDateAsString);
				// getTime gives milliseconds since the epoch.
				startDateAsLong = parsedDate.getTime();
			}
			catch(ParseException e)
			{
				Log.e(ShowtimeMapperWorker.class.getName(), "cannot parse" +
						" start date as date : e=" + e.getLocalizedMessage());
			}
				
		// Conversion for movie rating: NULL or "" into 'None'
		if (movieRatingAsString != null)
			try
			{
				// The rating is truncated like the other ratings, so "3.9" gives 3.
				movieRatingAsInteger = Float.valueOf(movieRatingAsString).intValue();
			}
			catch(NumberFormatException e)
			{
				Log.e(ShowtimeMapperWorker.class.getName(), "cannot parse" +
						" movie rating as integer : e=" + e.getLocalizedMessage());
			}

		// Return result
		Map<String, Object> readFields = new HashMap<String, Object>();
		// All 16 keys are put even when null, so a map from readFields always has more than one
		// entry and takes the detail branch.
		readFields.put("pk", pk);
		
		readFields.put("theaterName", theaterName);
		readFields.put("theaterCity", theaterCity);
		readFields.put("latitudeAsDouble", latitudeAsDouble);
		readFields.put("longitudeAsDouble", longitudeAsDouble);
		
		readFields.put("lengthAsInteger", lengthAsInteger);
		readFields.put("movieTitle", movieTitle);
		readFields.put("movieLanguageVersion", movieLanguageVersion);
		readFields.put("movieTrailerURLString", movieTrailerURLString);
		readFields.put("movieThumbnailURLString", movieThumbnailURLString);
		readFields.put("movieGenre", movieGenre);
		readFields.put("movieRatingAsInteger", movieRatingAsInteger);
		
		readFields.put("sectionDateAsLong", sectionDateAsLong);
		readFields.put("startDateAsLong", startDateAsLong);
		readFields.put("sectionTitle", sectionTitle);
		
		readFields.put("movie", movie);
		readFields.put("theater", theater);
		
		return readFields;
	}

    /**
     * Sub-classes may instanciate the objet.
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
		Showtime showtime = null;
		
		try
		{
			// An existing Showtime with this key is updated rather than replaced. If the lookup
			// throws, showtime stays null and null is returned.
			showtime = (Showtime) dbHelper.getShowtimeDao().queryForId(pk);
			if (showtime == null)
				showtime = new Showtime(pk);
		
			// A map holding only pk skips every setter, so the Showtime comes back as loaded, or
			// as a new one with just its key.
			if (fields.size() > 1) // Set properties in case of detail JSON
			{
				// Retrieve properties
				String theaterName = (String) fields.get("theaterName");
				String theaterCity = (String) fields.get("theaterCity");
				Double latitudeAsDouble = (Double) fields.get("latitudeAsDouble");
				Double longitudeAsDouble = (Double) fields.get("longitudeAsDouble");
				
				Integer lengthAsInteger = (Integer) fields.get("lengthAsInteger");
				String movieTitle = (String) fields.get("movieTitle");
				String movieLanguageVersion = (String) fields.get("movieLanguageVersion");
				String movieTrailerURLString = (String) fields.get("movieTrailerURLString");
				String movieThumbnailURLString = (String) fields.get("movieThumbnailURLString");
				String movieGenre = (String) fields.get("movieGenre");
				
				String sectionTitle = (String) fields.get("sectionTitle");
				Integer movieRatingAsInteger = (Integer) fields.get("movieRatingAsInteger");
				Long sectionDateAsLong = (Long) fields.get("sectionDateAsLong");
				Long startDateAsLong = (Long) fields.get("startDateAsLong");
							
				String movie = (String) fields.get("movie");
				String theater = (String) fields.get("theater");
				
				// Set properties		
				// Flat part
				showtime.setTheaterName(theaterName);
				showtime.setTheaterCity(theaterCity);
				showtime.setTheaterLatitude(latitudeAsDouble);
				showtime.setTheaterLongitude(longitudeAsDouble);
				
				showtime.setLength(lengthAsInteger);
				showtime.setMovieTitle(movieTitle);
				showtime.setMovieLanguageVersion(movieLanguageVersion);
				showtime.setTrailerAbsoluteURLString(movieTrailerURLString);
				showtime.setThumbnailAbsoluteURLString(movieThumbnailURLString);
				showtime.setMovieGenre(movieGenre);
				
				showtime.setSectionTitle(sectionTitle);
				showtime.setMovieRating(movieRatingAsInteger);
				showtime.setSectionDate(sectionDateAsLong);
				showtime.setStartDate(startDateAsLong);

				// Related objects
				// Movie
				if (movie != null)
				{
					// This map has eight entries named as MovieMapperWorker.readFields names them.
					// Eight is the size MovieMapperWorker.mappedObject handles as a partial set,
					// applying only these seven values.
					Map<String, Object> relatedObjectFields = new HashMap<String, Object>();
					relatedObjectFields.put("pk", movie);
					relatedObjectFields.put("title", movieTitle);
					relatedObjectFields.put("genre", movieGenre);
					relatedObjectFields.put("lengthAsInteger", lengthAsInteger);
					relatedObjectFields.put("languageVersion", movieLanguageVersion);
					relatedObjectFields.put("ratingAsInteger", movieRatingAsInteger);
					relatedObjectFields.put("thumbnailURLString", movieThumbnailURLString);
					relatedObjectFields.put("trailerURLString", movieTrailerURLString);
					
				    Object relatedObject = this.getRelatedObject(relatedObjectFields, "local.movie");
				    if (relatedObject != null && (relatedObject instanceof Movie))
				    {
				    	try
				    	{
				    		// The Movie that createIfNotExists returns is linked. A null or
				    		// non-Movie result leaves the link untouched, and a DAO error is
				    		// logged at info level without stopping the theater step.
				    		Movie movieObject = dbHelper.getMovieDao().createIfNotExists((Movie) relatedObject);

							showtime.setMovie(movieObject);

				    	}
				    	catch (Exception e)
				    	{
				    		Log.i(ShowtimeMapperWorker.class.getName(), "Error during object creation :" +
				    				" " + e.getLocalizedMessage());
				    	}
				    }
				}
				else
				{
		    		showtime.setMovie(null);
				}
				
				// Theater
				if(theater != null)
				{
				    Map<String, Object> relatedObjectFields = new HashMap<String, Object>();
				    // Theater keys use their own names (city, name, latitudeAsDouble,
				    // longitudeAsDouble) and reuse the values already copied onto the Showtime.
				    relatedObjectFields.put("pk", theater);
				    relatedObjectFields.put("city", theaterCity);
				    relatedObjectFields.put("name", theaterName);
				    relatedObjectFields.put("latitudeAsDouble", latitudeAsDouble);
				    relatedObjectFields.put("longitudeAsDouble", longitudeAsDouble);
				    
				    Object relatedObject = this.getRelatedObject(relatedObjectFields, "local.theater");
					if (relatedObject != null && (relatedObject instanceof Theater))
					{
						try
						{
							// The DAO's returned Theater is linked. A failure is logged at info
							// level and the Showtime is still returned.
							Theater theaterObject = dbHelper.getTheaterDao().createIfNotExists((Theater) relatedObject);

							showtime.setTheater(theaterObject);
						}
						catch (Exception e)
						{
							Log.i(ShowtimeMapperWorker.class.getName(), "Error during object creation :" +
									" " + e.getLocalizedMessage());
						}
					}
				}
				else
				{
					// No theater
					showtime.setTheater(null);
				}
			}
		}
		catch(Exception e)
		{
			// This catches DAO failures and a ClassCastException from a map value of the wrong
			// type. Properties set before the failure stay on the returned Showtime.
			Log.e(ShowtimeMapperWorker.class.getName(), "Error during object creation :" +
					" " + e.getLocalizedMessage());
		}
		
		return showtime;
	}	
}
