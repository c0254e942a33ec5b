/*
 * Shared base for picture mappers. readFields gathers the pk, thumbnail URL, full URL and title
 * into a map, and validateFields adds a rule to the superclass check: a picture needs a url.
 * Subclasses extend readFields, as TheaterPictureMapperWorker does, but cannot replace
 * validateFields because it is final.
 */
package fr.elteren.localservices.remote.mapper.common;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;

import java.util.HashMap;
import java.util.Map;

/**
 * Picture mapper worker
 */
public abstract class LocalPictureMapperWorker extends BaseMapperWorker
{
    // Public Methods
    // ------------------------------------------------------------------------

    @Override
    public Map<String, Object> readFields()
    {
        String pk = getIdentifier();

        Map<String, Object> readFields = new HashMap<String, Object>();

        String thumbnailUrl = getOptStringField("thumbnail_url");
        String url = getOptStringField("url");
        String title = getOptStringField("title");

        readFields.put("pk", pk);
        readFields.put("thumbnailUrl", thumbnailUrl);
        readFields.put("url", url);
        readFields.put("title", title);

        return readFields;
    }

    @Override
    protected final boolean validateFields(Map<String, Object> fields)
    {
        // The url rule is checked only once the superclass accepts the map, so a map rejected
        // there never reaches the log line below.
        boolean valid = super.validateFields(fields);

        if (valid)
        {
            String id = (String)fields.get("pk");
            String url = (String)fields.get("url");
            if (url == null)
            {
                Log.e(LocalPictureMapperWorker.class.getName(), "picture is not valid, url is mandatory : id=" + id);
                valid = false;
            }
        }

        return valid;
    }
}
