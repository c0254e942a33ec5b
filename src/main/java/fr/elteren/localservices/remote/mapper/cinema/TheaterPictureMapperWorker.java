/*
 * Builds TheaterPicture entities from remote picture records. readFields reuses the inherited
 * picture fields and adds the parent theater's identifier. mappedObject always creates a new
 * TheaterPicture instead of loading one, copies the URLs and title, and links the parent theater
 * after making sure it is stored in the cinema database.
 */
package fr.elteren.localservices.remote.mapper.cinema;

import com.selvara.logutils.Log;

import fr.elteren.localservices.models.cinema.CinemaDatabaseHelper;
import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.models.cinema.TheaterPicture;
import fr.elteren.localservices.remote.mapper.common.LocalPictureMapperWorker;

import java.util.HashMap;
import java.util.Map;

/**
 * TheaterPicture mapper worker
 */
public final class TheaterPictureMapperWorker extends LocalPictureMapperWorker
{
    // Class Constants
    // ------------------------------------------------------------------------

    /**
     * Supported model name
     * @return Supported model name
     */
    public static final String supportedModelName() { return "local.theaterpicture"; }


    // Public Methods
    // ------------------------------------------------------------------------

    @Override
    public final Map<String, Object> readFields()
    {
        // The inherited map already holds pk, thumbnailUrl, url and title; this adds a fifth key
        // with the parent theater's identifier.
        Map<String, Object> readFields = super.readFields();
        String theater = getOptStringField("theater");
        readFields.put("theater", theater);
        return readFields;
    }

    @Override
    public final Object mappedObject(Map<String, Object> fields)
    {
        String id = (String)fields.get("pk");
        String thumbnailUrl = (String)fields.get("thumbnailUrl");
        String url = (String)fields.get("url");
        String title = (String)fields.get("title");
        String theater = (String)fields.get("theater");

        TheaterPicture picture = new TheaterPicture(id);
        picture.setThumbnailURLString(thumbnailUrl);
        picture.setPictureURLString(url);
        picture.setTitle(title);
    
        if (theater != null) // picture has a parent
        {
            Map<String, Object> relatedObjectFields = new HashMap<String, Object>();
            relatedObjectFields.put("pk", theater);

            // Only the pk is passed, under "local.theater", which is the same name that
            // TheaterMapperWorker.supportedModelName returns.
            Object relatedObject = getRelatedObject(relatedObjectFields, "local.theater");
            if (relatedObject != null && relatedObject instanceof Theater) // relation foreign key exists as a Theater instance
            {
                CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper)getHelper();
                try
                {
                    // createIfNotExists inserts the theater only when no row with its id exists,
                    // so the picture points to a persisted theater. If this throws, the error is
                    // logged and the picture is returned without setTheater having been called.
                    Theater createdTheater = dbHelper.getTheaterDao().createIfNotExists((Theater)relatedObject);
                    picture.setTheater(createdTheater);
                }
                catch (Exception e)
                {
                    Log.i(TheaterPictureMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
                }
            }
        }
        else // if picture has no parent, delete potential previous values
        {
            picture.setTheater(null);
        }

        return picture;
    }
}
