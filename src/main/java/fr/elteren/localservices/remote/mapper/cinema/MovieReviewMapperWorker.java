/*
 * Turns a parsed "local.moviereview" record into a MovieReview linked to its Movie. readFields
 * reads rating, review text, username, movie key and creation time, turns rating and creation time
 * into numbers or null, and returns a six-entry map. mappedObject always builds a fresh
 * MovieReview from that map without looking up a stored one. It then attaches the movie got
 * through getRelatedObject and the movie DAO's createIfNotExists.
 */
package fr.elteren.localservices.remote.mapper.cinema;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;

import fr.elteren.localservices.models.cinema.CinemaDatabaseHelper;
import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.MovieReview;

import java.util.HashMap;
import java.util.Map;

/**
 * MovieReview mapper implementation.
 */
public final class MovieReviewMapperWorker extends BaseMapperWorker
{
	/**
	 * Return the model name supported by this mapper worker.
	 *
	 * @return The model name supported by this mapper worker.
	 */
	public static final String supportedModelName()
	{
		return "local.moviereview";
	}

    /**
     * Sub-classes must read the object fields from the parsing.
     */
	@Override
	public final Map<String, Object> readFields()
	{
		// Read fields
		String pk = this.getIdentifier();

		Map<String, Object> readFields = new HashMap<String, Object>();
		String ratingAsString = this.getOptStringField("rating");
		Integer ratingAsInteger = null;
		
		String review = this.getOptStringField("review");
		
		String username = this.getOptStringField("username");
			
		String movie = this.getOptStringField("movie");
		
		String creationTimeAsString = this.getOptStringField("creation_time");
		Long creationTimeAsLong = null;
		
		// Conversion for rating: "" or null (a review without stars) into 'None'
		if (ratingAsString != null && ratingAsString.length() > 0)
		{
			try
			{
				// Empty or missing ratings are skipped before parsing, so a review without stars
				// stays null with no log entry. "4.5" becomes 4 by truncation.
				ratingAsInteger = Float.valueOf(ratingAsString).intValue();
			}
			catch(NumberFormatException e)
			{
				Log.e(MovieReviewMapperWorker.class.getName(), "cannot parse rating as integer : e=" + e.getLocalizedMessage());
			}
		}
		
		// Conversion for creation date : "" or null into 'None'
		if (creationTimeAsString != null && creationTimeAsString.length() > 0)
			try
			{
				// The text must be a whole number: "12345" gives 12345L, while "12.3" throws and
				// leaves the creation time null.
				creationTimeAsLong = Long.valueOf(creationTimeAsString);
			}
			catch(NumberFormatException e)
			{
				Log.e(MovieReviewMapperWorker.class.getName(), "cannot parse creation time as long : e=" + e.getLocalizedMessage());
			}
		
		readFields.put("pk", pk);
		readFields.put("ratingAsInteger", ratingAsInteger);
		readFields.put("review", review);
		readFields.put("username", username);
		readFields.put("movie", movie);
		readFields.put("creationTimeAsLong", creationTimeAsLong);
 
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
		Integer ratingAsInteger = (Integer) fields.get("ratingAsInteger");
		String reviewLabel = (String) fields.get("review");
		String username = (String) fields.get("username");
		Long creationTimeAsLong = (Long) fields.get("creationTimeAsLong");
		String movie = (String) fields.get("movie");
		
		// Creating the object
		MovieReview movieReview = new MovieReview(pk);
		
		movieReview.setRating(ratingAsInteger);
		movieReview.setReview(reviewLabel);
		movieReview.setAuthor(username);
		movieReview.setCreationDate(creationTimeAsLong);

		// Related object
		if (movie != null)
		{
			// Only the key is sent, as a one-entry map under the same "local.movie" name that
			// MovieMapperWorker reports.
			Map<String, Object> relatedObjectFields = new HashMap<String, Object>();
			relatedObjectFields.put("pk", movie);
		    Object relatedObject = this.getRelatedObject(relatedObjectFields, "local.movie");
		    // A null or non-Movie result skips linking, which leaves the review's movie unset
		    // rather than explicitly set to null.
		    if (relatedObject != null && (relatedObject instanceof Movie))
		    {
		    	CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) this.getHelper();
		    	try
		    	{
		    		// The object that createIfNotExists returns is the one linked. If it throws,
		    		// the error is logged at info level and the review is returned without a
		    		// movie.
		    		Movie movieObject = dbHelper.getMovieDao().createIfNotExists((Movie) relatedObject);
		    		movieReview.setMovie(movieObject);
		    	}
		    	catch (Exception e)
		    	{
		    		Log.i(MovieReviewMapperWorker.class.getName(), "Error during object creation :" +
		    				" " + e.getLocalizedMessage());
		    	}
		    }
		}
		else
		{
			movieReview.setMovie(null);
		}
		return movieReview;
	}
}
