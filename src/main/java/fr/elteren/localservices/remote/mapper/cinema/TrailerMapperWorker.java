/*
 * Turns remote trailer records into Trailer entities linked to their movie. readFields collects
 * the pk, thumbnail URL, video URL, title and parent movie identifier into a five-entry map.
 * mappedObject builds a new Trailer from that map, resolves the movie through getRelatedObject
 * under the "local.movie" name, and stores the movie in the cinema database if needed before
 * attaching it.
 */
package fr.elteren.localservices.remote.mapper.cinema;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;

import fr.elteren.localservices.models.cinema.CinemaDatabaseHelper;
import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.Trailer;

import java.util.HashMap;
import java.util.Map;

/**
 * Trailer mapper worker
 */
public final class TrailerMapperWorker extends BaseMapperWorker
{
    // Class Constants
    // ------------------------------------------------------------------------

    /**
     * Supported model name
     * @return Supported model name
     */
    public static final String supportedModelName() { return "local.trailer"; }


    // Public Methods
    // ------------------------------------------------------------------------

    @Override
    public final Map<String, Object> readFields()
    {
        String pk = getIdentifier();

        // The keys written to this map are the ones mappedObject reads back, so renaming one means
        // changing both methods.
        Map<String, Object> readFields = new HashMap<String, Object>();

        String url = getOptStringField("url");
        String thumbnailUrl = getOptStringField("thumbnail_url");
        String title = getOptStringField("title");
        // "movie" holds only the parent movie's identifier as a string; mappedObject turns it into
        // a Movie through a related-object lookup.
        String movie = getOptStringField("movie");

        readFields.put("pk", pk);
        readFields.put("thumbnailUrl", thumbnailUrl);
        readFields.put("url", url);
        readFields.put("title", title);
        readFields.put("movie", movie);

        return readFields;
    }

    /**
     * Unlike TheaterMapperWorker, this makes no database lookup for the trailer itself, so a new
     * Trailer is built from the pk on every call.
     */
    @Override
    public final Object mappedObject(Map<String, Object> fields)
    {
        String id = (String)fields.get("pk");
        String thumbnailUrl = (String)fields.get("thumbnailUrl");
        String url = (String)fields.get("url");
        String title = (String)fields.get("title");
        String movie = (String)fields.get("movie");

        Trailer trailer = new Trailer(id);
        trailer.setThumbnailURLString(thumbnailUrl);
        trailer.setVideoURLString(url);
        trailer.setTitle(title);
    
        if (movie != null) // trailer has a parent
        {
            Map<String, Object> relatedObjectFields = new HashMap<String, Object>();
            relatedObjectFields.put("pk", movie);

            Object relatedObject = getRelatedObject(relatedObjectFields, "local.movie");
            if (relatedObject != null && relatedObject instanceof Movie) // relation foreign key exists as a Movie instance
            {
                CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper)getHelper();
                try
                {
                    // createIfNotExists leaves an existing movie row with the same id unchanged.
                    // If it throws, the trailer is returned without setMovie having been called.
                    Movie createdMovie = dbHelper.getMovieDao().createIfNotExists((Movie)relatedObject);
                    trailer.setMovie(createdMovie);
                }
                catch (Exception e)
                {
                    Log.i(TrailerMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
                }
            }
        }
        else // if trailer has no parent, delete potential previous values
        {
            trailer.setMovie(null);
        }

        return trailer;
    }
}
