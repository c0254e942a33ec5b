/*
 * Converts one remote theater record into a Theater entity in two steps. readFields reads optional
 * string fields, parses latitude and longitude to Double and accessibility to Boolean, and packs
 * eleven entries into a map; any value that is missing or cannot be parsed is stored as null.
 * mappedObject then looks the theater up by its pk in the cinema database, creates a new Theater
 * when none is stored, and copies either a short or a full set of values from the map onto it.
 */
package fr.elteren.localservices.remote.mapper.cinema;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;

import fr.elteren.localservices.models.cinema.CinemaDatabaseHelper;
import fr.elteren.localservices.models.cinema.Theater;

import java.util.HashMap;
import java.util.Map;

/**
 * Theater mapper worker
 */
public final class TheaterMapperWorker extends BaseMapperWorker
{
    // Class Constants
    // ------------------------------------------------------------------------

    /**
     * Supported model name
     * @return Supported model name
     */
    public static final String supportedModelName() { return "local.theater"; }


    // Public Methods
    // ------------------------------------------------------------------------

    @Override
    public final Map<String, Object> readFields()
    {
        // The record identifier becomes the "pk" entry, which mappedObject later uses to find the
        // stored theater.
        String pk = getIdentifier();

        String name = getOptStringField("name");
        String latitudeAsString = getOptStringField("latitude");
        Double latitudeAsDouble = null;
        String longitudeAsString = getOptStringField("longitude");
        Double longitudeAsDouble = null;
        String phone = getOptStringField("phone");
        String thumbnailAbsoluteURLString = getOptStringField("thumbnail_url");
        String address = getOptStringField("address");
        String zip = getOptStringField("zipcode");
        String city = getOptStringField("city");
        String pricing = getOptStringField("pricing");
        String accessibilityAsString = getOptStringField("accessibility");
        Boolean accessibilityAsBoolean = null;

        // A parse failure is only logged, so the coordinate stays null and mapping goes on; for
        // example "48.85" gives 48.85, while "n/a" gives null.
        if (latitudeAsString != null)
        {
            try
            {
                latitudeAsDouble = Double.valueOf(latitudeAsString);
            }
            catch (NumberFormatException e)
            {
                Log.e(TheaterMapperWorker.class.getName(), "cannot parse latitude as double : e=" + e.getLocalizedMessage());
            }
        }

        if (longitudeAsString != null)
        {
            try
            {
                longitudeAsDouble = Double.valueOf(longitudeAsString);
            }
            catch (NumberFormatException e)
            {
                Log.e(TheaterMapperWorker.class.getName(), "cannot parse longitude as double : e=" + e.getLocalizedMessage());
            }
        }

        // Accessibility is read as a numeric flag: "1" gives true, any other integer such as "0"
        // or "2" gives false, and non-numeric text such as "yes" leaves it null.
        if (accessibilityAsString != null)
        {
            try
            {
                accessibilityAsBoolean = Integer.valueOf(accessibilityAsString) == 1;
            }
            catch (NumberFormatException e)
            {
                Log.e(TheaterMapperWorker.class.getName(), "cannot parse accessibility as boolean : e=" + e.getLocalizedMessage());
            }
        }

        // HashMap keeps keys whose value is null, so this map always holds all eleven entries and
        // its size is 11 whatever the record contained.
        Map<String, Object> readFields = new HashMap<String, Object>();
        readFields.put("pk", pk);
        readFields.put("name", name);
        readFields.put("latitudeAsDouble", latitudeAsDouble);
        readFields.put("longitudeAsDouble", longitudeAsDouble);
        readFields.put("phone", phone);
        readFields.put("pricing", pricing);
        readFields.put("thumbnailAbsoluteURLString", thumbnailAbsoluteURLString);
        readFields.put("address", address);
        readFields.put("zip", zip);
        readFields.put("city", city);
        readFields.put("accessibilityAsBoolean", accessibilityAsBoolean);

        return readFields;
    }

    /**
     * In case of light model, we create the object or retrieve it from the database,
     * but we only fill the necessary attributes to fulfill the requirements of the caller of this method.
     * @param fields The fields corresponding to the object
     */
    @Override
    public final Object mappedObject(Map<String, Object> fields)
    {
        String pk = (String)fields.get("pk");
        CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper)getHelper();
        Theater theater = null;
        try
        {
            // Reusing the stored row means that attributes not written below keep their database
            // values; when no row matches, a fresh Theater carries only the pk.
            theater = dbHelper.getTheaterDao().queryForId(pk);
            if (theater == null)
            {
                theater = new Theater(pk);
            }

            // Maps from readFields always hold eleven entries, so they take the full branch. A
            // smaller map takes this branch, such as a one-entry map holding only "pk" built to
            // resolve a relation, and any of the four keys it lacks is set to null on the theater.
            if (fields.size() <= 5) // lightweight model : only theater name, city and position are available
            {
                String name = (String)fields.get("name");
                String city = (String)fields.get("city");
                Double latitudeAsDouble = (Double)fields.get("latitudeAsDouble");
                Double longitudeAsDouble = (Double)fields.get("longitudeAsDouble");

                theater.setName(name);
                theater.setCity(city);
                theater.setLatitude(latitudeAsDouble);
                theater.setLongitude(longitudeAsDouble);
            }
            else
            {
                String name = (String)fields.get("name");
                Double latitudeAsDouble = (Double)fields.get("latitudeAsDouble");
                Double longitudeAsDouble = (Double)fields.get("longitudeAsDouble");
                String phone = (String)fields.get("phone");
                String pricing = (String)fields.get("pricing");
                String thumbnailAbsoluteURLString = (String)fields.get("thumbnailAbsoluteURLString");
                String address = (String)fields.get("address");
                String zip = (String)fields.get("zip");
                String city = (String)fields.get("city");
                Boolean accessibilityAsBoolean = (Boolean)fields.get("accessibilityAsBoolean");

                theater.setName(name);
                theater.setLatitude(latitudeAsDouble);
                theater.setLongitude(longitudeAsDouble);
                theater.setPhone(phone);
                theater.setPricing(pricing);
                theater.setThumbnailAbsoluteURLString(thumbnailAbsoluteURLString);
                theater.setAddress(address);
                theater.setZip(zip);
                theater.setCity(city);
                theater.setAccessibility(accessibilityAsBoolean);
            }
        }
        catch (Exception e)
        {
            // A failure, including one from the database lookup, is logged, and whatever theater
            // exists at that point is returned: null if the lookup threw, otherwise an object that
            // may be only partly filled.
            Log.e(MovieMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
        }
        return theater;
    }
}
