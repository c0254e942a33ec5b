/*
 * Holds the fields of an event contribution entered by a user and turns them into a string map
 * through getFields. The setters only store values. getFields reads every field at once and adds a
 * key only for fields that are set. Along the way it joins the event type identifiers with commas
 * and turns the begin and end calendars into text.
 */
package fr.elteren.localkit.sortir.contribution;

import android.text.format.DateFormat;

import fr.elteren.localservices.models.sortir.EventType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Contribution {
    private String name = null;
    /**
     * Starts as an empty list rather than null, so getFields can loop over it without a check; any
     * list passed to setTypes must likewise not be null.
     */
    private List<EventType> types = new ArrayList<EventType>();
    private String description = null;
    private Calendar beginCalendar = null;
    private Calendar endCalendar = null;
    /**
     * Reached only through its getter; getFields never puts the picture into the map.
     */
    private InputStream attachedPicture = null;
    private String placeName = null;
    private String placeAddress = null;
    private String placeZipcode = null;
    private String placeCity = null;
    private String publicPhone = null;
    private String publicEmail = null;
    private String userEmail = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<EventType> getTypes() {
        return types;
    }

    public void setTypes(List<EventType> types) {
        this.types = types;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Calendar getBeginCalendar() {
        return beginCalendar;
    }

    public void setBeginCalendar(Calendar beginCalendar) {
        this.beginCalendar = beginCalendar;
    }

    public Calendar getEndCalendar() {
        return endCalendar;
    }

    public void setEndCalendar(Calendar endCalendar) {
        this.endCalendar = endCalendar;
    }

    public InputStream getAttachedPicture() {
        return attachedPicture;
    }

    public void setAttachedPicture(InputStream attachedPicture) {
        this.attachedPicture = attachedPicture;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String place_name) {
        this.placeName = place_name;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public void setPlaceAddress(String place_address) {
        this.placeAddress = place_address;
    }

    public String getPlaceCity() {
        return placeCity;
    }

    public void setPlaceCity(String place_city) {
        this.placeCity = place_city;
    }

    public String getPlaceZipcode() {
        return placeZipcode;
    }

    public void setPlaceZipcode(String placeZipcode) {
        this.placeZipcode = placeZipcode;
    }

    public String getPublicPhone() {
        return publicPhone;
    }

    public void setPublicPhone(String public_phone) {
        this.publicPhone = public_phone;
    }

    public String getPublicEmail() {
        return publicEmail;
    }

    public void setPublicEmail(String public_email) {
        this.publicEmail = public_email;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String email) {
        this.userEmail = email;
    }

    /**
     * Builds a new HashMap on each call, so the caller owns the result. A field that is null is
     * left out entirely rather than sent with an empty value.
     */
    public Map<String, String> getFields() {
        Map<String, String> fields = new HashMap<String, String>();

        if (name != null) {
            fields.put("name", name);
        }

        // Each identifier is followed by a comma, and the last comma is then cut: identifiers 3
        // and 7 give "3,7," and then "3,7". An empty list leaves the string empty, so no "types"
        // key is added at all.
        String sTypes = "";
        for (EventType type : types) {
            sTypes += type.getIdentifier() + ",";
        }
        if (sTypes.length() > 0) {
            sTypes = sTypes.substring(0, sTypes.length() - 1);
            fields.put("types", sTypes);
        }

        if (description != null) {
            fields.put("description", description);
        }

        // Android DateFormat pattern: kk is the hour of day counted 1 to 24, and z adds the time
        // zone of the Calendar being formatted, so begin and end each carry their own zone.
        String formatter = "yyyy-MM-dd kk:mm:ss z";
        if (beginCalendar != null) {
            fields.put("start_time", DateFormat.format(formatter, beginCalendar).toString());
        }

        if (endCalendar != null) {
            fields.put("end_time", DateFormat.format(formatter, endCalendar).toString());
        }

        if (placeName != null) {
            fields.put("place_name", placeName);
        }

        if (placeAddress != null) {
            fields.put("place_address", placeAddress);
        }

        if (placeZipcode != null) {
            fields.put("place_zipcode", placeZipcode);
        }

        if (placeCity != null) {
            fields.put("place_city", placeCity);
        }

        if (publicPhone != null) {
            fields.put("public_phone", publicPhone);
        }

        if (publicEmail != null) {
            fields.put("public_email", publicEmail);
        }

        // The contributor's own address goes under the key "email", kept apart from the
        // public_email value.
        if (userEmail != null) {
            fields.put("email", userEmail);
        }

        return fields;
    }
}
