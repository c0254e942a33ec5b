/*
 * Maps remote event records onto Event entities and their place and type relations. readFields
 * reads every field as an optional string, converts dates to Long, coordinates to Double, and
 * prices, rating and rank to Integer, and returns a 28-entry map; a failed conversion is logged
 * and left null. mappedObject loads the Event by pk from the SortirDatabaseHelper database or
 * creates it, copies all values when the map holds more than the pk, and links the Place and
 * EventType objects from getRelatedObject after storing them if needed.
 */
package fr.elteren.localservices.remote.mapper.sortir;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;

import fr.elteren.localservices.models.sortir.Event;
import fr.elteren.localservices.models.sortir.EventType;
import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Event mapper worker
 */
public final class EventMapperWorker extends BaseMapperWorker
{
    // Class Constants
    // ------------------------------------------------------------------------

    /**
     * Supported model name
     * @return Supported model name
     */
    public static final String supportedModelName() { return "local.event"; }


    // Public Methods
    // ------------------------------------------------------------------------

    /**
     * We map the result from the query.
     * In case of failure, just print the error
     */
    @Override
    public final Map<String, Object> readFields()
    {
        String pk = getIdentifier(); // compatible with String identifier and not Integer
        String title = getOptStringField("title");
        String city = getOptStringField("city");
        String placeName = getOptStringField("place_name");

        String startDateAsString = getOptStringField("start_date");
        Long startDateAsLong = null;
        String endDateAsString = getOptStringField("end_date");
        Long endDateAsLong = null;
        String startTime = getOptStringField("start_time");
        String endTime = getOptStringField("end_time");
        String phone = getOptStringField("phone");
        String websiteURLString = getOptStringField("website");
        String eventPictureAbsoluteURLString = getOptStringField("picture_url");
        String eventThumbnailAbsoluteURLString = getOptStringField("picture_thumnail_url");
        String latitudeAsString = getOptStringField("latitude");
        Double latitudeAsDouble = null;
        String longitudeAsString = getOptStringField("longitude");
        Double longitudeAsDouble = null;
        String eventDescription = getOptStringField("description");
        String ratingAsString = getOptStringField("rating");
        Integer ratingAsInteger = null;
        String suggestedBy = getOptStringField("suggested_by");
        String email = getOptStringField("email");
        String sharingURLString = getOptStringField("sharing_url");
        String maxPriceAsString = getOptStringField("price_max");
        Integer maxPriceAsInteger = null;
        String minPriceAsString = getOptStringField("price_min");
        Integer minPriceAsInteger = null;
        String sectionDateAsString = getOptStringField("section_date");
        Long sectionDateAsLong = null;
        String sectionTitle = getOptStringField("section_title");
        String rankInSectionAsString = getOptStringField("rank");
        Integer rankInSectionAsInteger = null;
        String bookingURLString = getOptStringField("booking_url");
        String dateLabel = getOptStringField("date_label");
        // place and type are identifiers of related objects, not names; mappedObject resolves them
        // through getRelatedObject.
        String place = getOptStringField("place");
        String type = getOptStringField("type");

        // date and position conversions
        if (startDateAsString != null)
        {
            try
            {
                // Long.valueOf accepts only whole numbers, so a value such as "1.5e9" or an empty
                // string fails. The failure is logged and the date stays null, while the rest of
                // the record is still mapped.
                startDateAsLong = Long.valueOf(startDateAsString);
            }
            catch (NumberFormatException e)
            {
                Log.e(EventMapperWorker.class.getName(), "cannot parse start date as long : e=" + e.getLocalizedMessage());
            }
        }

        if (endDateAsString != null)
        {
            try
            {
                endDateAsLong = Long.valueOf(endDateAsString);
            }
            catch (NumberFormatException e)
            {
                Log.e(EventMapperWorker.class.getName(), "cannot parse end date as long : e=" + e.getLocalizedMessage());
            }
        }

        // The section date follows the same whole-number rule as the start and end dates.
        if (sectionDateAsString != null)
        {
            try
            {
                sectionDateAsLong = Long.valueOf(sectionDateAsString);
            }
            catch (NumberFormatException e)
            {
                Log.e(EventMapperWorker.class.getName(), "cannot parse section date as long : e=" + e.getLocalizedMessage());
            }
        }

        // A coordinate that cannot be parsed is left null rather than defaulting to zero.
        if (latitudeAsString != null)
        {
            try
            {
                latitudeAsDouble = Double.valueOf(latitudeAsString);
            }
            catch (NumberFormatException e)
            {
                Log.e(EventMapperWorker.class.getName(), "cannot parse latitude as double : e=" + e.getLocalizedMessage());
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
                Log.e(EventMapperWorker.class.getName(), "cannot parse longitude as double : e=" + e.getLocalizedMessage());
            }
        }

        // price, rating and rank conversions
        if (minPriceAsString != null)
        {
            try
            {
                // Prices go through Float and intValue, which truncates toward zero: "12.90" gives
                // 12, "-0.5" gives 0, and "12,90" with a comma throws and leaves null. Float also
                // rounds large values, so "16777217" becomes 16777216.
                minPriceAsInteger = Float.valueOf(minPriceAsString).intValue();
            }
            catch (NumberFormatException e)
            {
                Log.e(EventMapperWorker.class.getName(), "cannot parse min price as integer : e=" + e.getLocalizedMessage());
            }
        }

        if (maxPriceAsString != null)
        {
            try
            {
                maxPriceAsInteger = Float.valueOf(maxPriceAsString).intValue();
            }
            catch (NumberFormatException e)
            {
                Log.e(EventMapperWorker.class.getName(), "cannot parse max price as integer : e=" + e.getLocalizedMessage());
            }
        }

        if (ratingAsString != null)
        {
            try
            {
                // Rating uses the same truncation, so "4.5" and "4.99" both give 4.
                ratingAsInteger = Float.valueOf(ratingAsString).intValue();
            }
            catch (NumberFormatException e)
            {
                Log.e(EventMapperWorker.class.getName(), "cannot parse rating as integer : e=" + e.getLocalizedMessage());
            }
        }

        if (rankInSectionAsString != null)
        {
            try
            {
                // Unlike price and rating, rank is parsed with Integer.valueOf, so "3" gives 3 but
                // "3.0" fails and leaves the rank null.
                rankInSectionAsInteger = Integer.valueOf(rankInSectionAsString);
            }
            catch (NumberFormatException e)
            {
                Log.e(EventMapperWorker.class.getName(), "cannot parse rank in section as integer : e=" + e.getLocalizedMessage());
            }
        }

        // we pack the data
        Map<String, Object> readFields = new HashMap<String, Object>();
        // Every key is put even when its value is null, and HashMap counts such keys, so the map
        // always has 28 entries. Maps from here therefore always take the full-update path in
        // mappedObject.
        readFields.put("pk", pk);
        readFields.put("title", title);
        readFields.put("placeName", placeName);
        readFields.put("sectionTitle", sectionTitle);
        readFields.put("city", city);
        readFields.put("startDateAsLong", startDateAsLong);
        readFields.put("endDateAsLong", endDateAsLong);
        readFields.put("startTime", startTime);
        readFields.put("endTime", endTime);
        readFields.put("phone", phone);
        readFields.put("websiteURLString", websiteURLString);
        readFields.put("eventPictureAbsoluteURLString", eventPictureAbsoluteURLString);
        readFields.put("eventThumbnailAbsoluteURLString", eventThumbnailAbsoluteURLString);
        readFields.put("latitudeAsDouble", latitudeAsDouble);
        readFields.put("longitudeAsDouble", longitudeAsDouble);
        readFields.put("eventDescription", eventDescription);

        readFields.put("ratingAsInteger", ratingAsInteger);
        readFields.put("suggestedBy", suggestedBy);
        readFields.put("email", email);
        readFields.put("sharingURLString", sharingURLString);
        readFields.put("maxPriceAsInteger", maxPriceAsInteger);
        readFields.put("minPriceAsInteger", minPriceAsInteger);
        readFields.put("sectionDateAsLong", sectionDateAsLong);
        readFields.put("rankInSectionAsInteger", rankInSectionAsInteger);
        readFields.put("bookingURLString", bookingURLString);
        readFields.put("dateLabel", dateLabel);
        readFields.put("place", place);
        readFields.put("type", type);

        return readFields;
    }

    /**
     * Unlike the picture and trailer mappers, this reuses any stored Event with the same pk, so a
     * map holding only the pk returns the stored event untouched.
     */
    @Override
    public final Object mappedObject(Map<String, Object> fields)
    {
        String pk = (String)fields.get("pk"); // compatible with String identifier and not Integer

        SortirDatabaseHelper dbHelper = (SortirDatabaseHelper)getHelper();
        Event event = null;
        try
        {
            // If the lookup throws, event stays null and the outer catch leads to a null result;
            // otherwise event is the stored row or a new Event carrying only its pk.
            event = dbHelper.getEventDao().queryForId(pk);
            if (event == null)
            {
                event = new Event(pk);
            }

            if (fields.size() > 1) // only the identifier: keep the existing object as is
            {
                String title = (String)fields.get("title");
                String placeName = (String)fields.get("placeName");
                String sectionTitle = (String)fields.get("sectionTitle");
                String city = (String)fields.get("city");
                Long startDateAsLong = (Long)fields.get("startDateAsLong");
                Long endDateAsLong = (Long)fields.get("endDateAsLong");
                String startTime = (String)fields.get("startTime");
                String endTime = (String)fields.get("endTime");
                String phone = (String)fields.get("phone");
                String websiteURLString = (String)fields.get("websiteURLString");
                String eventPictureAbsoluteURLString = (String)fields.get("eventPictureAbsoluteURLString");
                String eventThumbnailAbsoluteURLString = (String)fields.get("eventThumbnailAbsoluteURLString");
                Double latitudeAsDouble = (Double)fields.get("latitudeAsDouble");
                Double longitudeAsDouble = (Double)fields.get("longitudeAsDouble");
                String eventDescription = (String)fields.get("eventDescription");
                Integer ratingAsInteger = (Integer)fields.get("ratingAsInteger");
                String suggestedBy = (String)fields.get("suggestedBy");
                String email = (String)fields.get("email");
                String sharingURLString = (String)fields.get("sharingURLString");
                Integer maxPriceAsInteger = (Integer)fields.get("maxPriceAsInteger");
                Integer minPriceAsInteger = (Integer)fields.get("minPriceAsInteger");
                Long sectionDateAsLong = (Long)fields.get("sectionDateAsLong");
                Integer rankInSectionAsInteger = (Integer)fields.get("rankInSectionAsInteger");
                String bookingURLString = (String)fields.get("bookingURLString");
                String dateLabel = (String)fields.get("dateLabel");
                String place = (String)fields.get("place");
                String type = (String)fields.get("type");

                // Each setter runs unconditionally, so a null in the map clears the stored value;
                // for example, a record without a phone erases a previously saved one.
                event.setTitle(title);
                event.setPlaceName(placeName);
                event.setSectionTitle(sectionTitle);
                event.setCity(city);
                event.setStartDate(startDateAsLong);
                event.setEndDate(endDateAsLong);
                event.setStartTime(startTime);
                event.setEndTime(endTime);
                event.setPhone(phone);
                event.setWebsiteURLString(websiteURLString);
                event.setEventPictureAbsoluteURLString(eventPictureAbsoluteURLString);
                event.setEventThumbnailAbsoluteURLString(eventThumbnailAbsoluteURLString);
                event.setLatitude(latitudeAsDouble);
                event.setLongitude(longitudeAsDouble);
                event.setEventDescription(eventDescription);
                event.setRating(ratingAsInteger);
                event.setSuggestedBy(suggestedBy);
                event.setEmail(email);
                event.setSharingURLString(sharingURLString);
                event.setMaxPrice(maxPriceAsInteger);
                event.setMinPrice(minPriceAsInteger);
                event.setSectionDate(sectionDateAsLong);
                event.setRankInSection(rankInSectionAsInteger);
                event.setBookingURLString(bookingURLString);
                event.setDateLabel(dateLabel);
    
                // The place link is rebuilt on every full update: with a place id, a related Place
                // is resolved; without one, the event's place is cleared.
                if (place != null)
                {
                    Map<String, Object> relatedObjectFields = new HashMap<String, Object>();
                    relatedObjectFields.put("pk", place);
                    // The related-object map carries the event's placeName under "name" as well as
                    // the pk.
                    relatedObjectFields.put("name", placeName);

                    Object relatedObject = getRelatedObject(relatedObjectFields, "local.place");
                    if (relatedObject != null && relatedObject instanceof Place) // relation foreign key exists as a Place instance
                    {
                        // This inner try keeps a failure to store the place from stopping the type
                        // link below. On failure, setPlace is not called, so the event keeps the
                        // place it had.
                        try
                        {
                            Place createdPlace = dbHelper.getPlaceDao().createIfNotExists((Place)relatedObject);
                            event.setPlace(createdPlace);
                        }
                        catch (Exception e)
                        {
                            Log.i(EventMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
                        }
                    }
                }
                else
                {
                    event.setPlace(null);
                }

                if (type != null)
                {
                    Map<String, Object> relatedObjectFields = new HashMap<String, Object>();
                    relatedObjectFields.put("pk", type);
                    // The type lookup passes only the pk, under the "local.type" model name.
                    Object relatedObject = getRelatedObject(relatedObjectFields, "local.type");
                    if (relatedObject != null && relatedObject instanceof EventType) // relation foreign key exists as an EventType instance
                    {
                        try
                        {
                            // This follows the same pattern as the place: createIfNotExists
                            // inserts the type only if no row with its id exists. A failure is
                            // logged and leaves the event's previous type in place.
                            EventType createdType = dbHelper.getEventTypeDao().createIfNotExists((EventType)relatedObject);
                            event.setType(createdType);
                        }
                        catch (Exception e)
                        {
                            Log.i(EventMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
                        }
                    }
                }
                else
                {
                    // A record without a type clears any type the stored event had.
                    event.setType(null);
                }
            }
        }
        catch (Exception e)
        {
            // Failures outside the inner try blocks are logged here, such as the database lookup
            // or a map value cast to the wrong type, and the event built so far is returned, or
            // null.
            Log.e(EventMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
        }

        // This method does not save the event itself; only the related place and type are written
        // to the database here.
        return event;
    }
}
