package fr.elteren.localservices.remote.mapper.cinema;

import com.selvara.logutils.Log;

import fr.elteren.localservices.models.cinema.CinemaDatabaseHelper;
import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.MoviePicture;
import fr.elteren.localservices.remote.mapper.common.LocalPictureMapperWorker;

import java.util.HashMap;
import java.util.Map;

/**
 * MoviePicture mapper implementation.
 */
public final class MoviePictureMapperWorker extends LocalPictureMapperWorker
{
	/**
	 * Return the model name supported by this mapper worker.
	 *
	 * @return The model name supported by this mapper worker.
	 */
	public static final String supportedModelName()
	{
		return "local.moviepicture";
	}


    /**
     * Sub-classes must read the object fields from the parsing.
     */
	@Override
	public final Map<String, Object> readFields()
	{
		// Starts from the common picture fields so the keys "pk", "thumbnailUrl", "url" and
		// "title" read below come from the parent worker.
		Map<String, Object> readFields = super.readFields();
		// Read fields
		String movie = this.getOptStringField("movie");
		
		// Return result
		readFields.put("movie", movie);
		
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
		
		String thumbnailUrl = (String) fields.get("thumbnailUrl");
		String url = (String) fields.get("url");
		String title = (String) fields.get("title");
		
		String movie = (String) fields.get("movie");
		
		// Creating the object
		MoviePicture moviePicture = new MoviePicture(pk);
		
		moviePicture.setThumbnailURLString(thumbnailUrl);
		moviePicture.setPictureURLString(url);
		moviePicture.setTitle(title);
		
		// Related objects
		if(movie != null)
		{
			Map<String, Object> relatedObjectFields = new HashMap<String, Object>();
			relatedObjectFields.put("pk", movie);
		    // Only the primary key is passed, so the movie mapper takes its partial branch.
		    Object relatedObject = this.getRelatedObject(relatedObjectFields, "local.movie");
		    if (relatedObject != null && (relatedObject instanceof Movie))
		    {
		    	CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) this.getHelper();
		    	try
		    	{
		    		// createIfNotExists ensures the movie row exists before linking; on failure
		    		// the picture is returned without a movie.
		    		Movie movieObject = dbHelper.getMovieDao().createIfNotExists((Movie) relatedObject);
		    		moviePicture.setMovie(movieObject);
		    	}
		    	catch (Exception e)
		    	{
		    		Log.i(MoviePictureMapperWorker.class.getName(), "Error during object creation :" +
		    				" " + e.getLocalizedMessage());
		    	}
		    }
		}
		else
		{
			moviePicture.setMovie(null);
		}
		
		return moviePicture;
	}
}
