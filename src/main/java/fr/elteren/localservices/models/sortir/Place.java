package fr.elteren.localservices.models.sortir;

import android.location.Location;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.location.LocationCoordinator;
import fr.elteren.localservices.models.common.Descriptable;
import fr.elteren.localservices.models.common.Reviewable;
import fr.elteren.localservices.models.common.Shareable;
import com.selvara.modelwebclient.remote.model.Identifiers;

/**
 * This class represents a Sortir place. It has several interfaces implemented :
 * 
 * Descriptable : this means a Place may be described (having a phone, email, and content description
 * 
 * Shareable : this means a Place may be shared using preformatted messages.
 * 
 *
 */
public class Place implements Shareable, Descriptable, Bookmarkable, Reviewable {

    /**
     * The primary key; a Place must carry an identifier before it is stored or compared.
     */
    @DatabaseField(id = true)
    private String identifier = null;

    @DatabaseField
    private String address = null;

    @DatabaseField
    private String city = null;

    @DatabaseField
    private String email = null;

    @DatabaseField
    private Integer eventsNumber = null;

    @DatabaseField
    private Double latitude = null;

    @DatabaseField
    private Double longitude = null;

    @DatabaseField
    private String name = null;

    @DatabaseField
    private String phone = null;

    @DatabaseField
    private String description = null;

    @DatabaseField
    private String placePictureAbsoluteURLString = null;

    @DatabaseField
    private String placeThumbnailAbsoluteURLString = null;

    @DatabaseField
    private Integer rating = null;

    @DatabaseField
    private String sharingURLString = null;

    @DatabaseField
    private String type = null;

    @DatabaseField
    private String zip = null;

    /**
     * These three lazy collections are filled only for places read through ORMLite and are null on
     * freshly built instances.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<Event> events = null;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<PlacePicture> pictures = null;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<EventOrPlaceReview> reviews = null;

    /**
     * Default constructor for ORM Lite. Do not use
     */
    public Place() {
        super();
    }

    /**
     * Basic Constructor
     * 
     * @param identifier the identifier of the Place
     * 
     */
    public Place(String identifier) {
        super();

        this.identifier = identifier;

    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object o) {
        // Identity comes first, so the same instance always matches itself, including one with a
        // null identifier.
        boolean equals = super.equals(o);

        if (!equals && o != null && o instanceof Place) {
            Place place = (Place) o;

            // Identifiers compare without regard to case. hashCode follows the same rule, so two
            // equal places hash alike in sets and maps.
            if (this.getIdentifier() != null) {
                equals = this.getIdentifier().equalsIgnoreCase(place.getIdentifier());
            } else if (place.getIdentifier() == null) {
                // Two places both without an identifier are treated as equal.
                equals = true;
            } else {
                equals = false;
            }
        }

        return equals;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Includes the lazy collections, so logging a place can trigger database reads.
        return "Place [identifier=" + identifier + ", address=" + address + ", city=" + city + ", email=" + email + ", eventsNumber="
                + eventsNumber + ", latitude=" + latitude + ", longitude=" + longitude + ", name=" + name + ", phone=" + phone
                + ", description=" + description + ", placePictureAbsoluteURLString=" + placePictureAbsoluteURLString
                + ", placeThumbnailAbsoluteURLString=" + placeThumbnailAbsoluteURLString + ", rating=" + rating
                + ", sharingURLString=" + sharingURLString + ", type=" + type + ", zip=" + zip + ", events=" + events
                + ", pictures=" + pictures + ", reviews=" + reviews + "]";
    }

    /**
     * Getter of identifier
     * 
     * @return the identifier
     */
    @Override
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Setter of identifier
     * 
     * @param identifier the identifier to set
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Getter of address
     * 
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Setter of address
     * 
     * @param address the address to set
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Getter of city
     * 
     * @return the city
     */
    public String getCity() {
        return city;
    }

    /**
     * Setter of city
     * 
     * @param city the city to set
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Getter of email
     * 
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * Setter of email
     * 
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the eventsNumber
     */
    public Integer getEventsNumber() {
        return eventsNumber;
    }

    /**
     * @param eventsNumber the eventsNumber to set
     */
    public void setEventsNumber(Integer eventsNumber) {
        this.eventsNumber = eventsNumber;
    }

    /**
     * Getter of latitude
     * 
     * @return the latitude
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * Setter of latitude
     * 
     * @param latitude the latitude to set
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * Getter of longitude
     * 
     * @return the longitude
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * Setter of longitude
     * 
     * @param longitude the longitude to set
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Getter of name
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Setter of name
     * 
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter of phone
     * 
     * @return the phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Setter of phone
     * 
     * @param phone the phone to set
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Getter of description
     * 
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Setter of description
     * 
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the placePictureAbsoluteURLString
     */
    public String getPlacePictureAbsoluteURLString() {
        return placePictureAbsoluteURLString;
    }

    /**
     * @param placePictureAbsoluteURLString the placePictureAbsoluteURLString to set
     */
    public void setPlacePictureAbsoluteURLString(String placePictureAbsoluteURLString) {
        this.placePictureAbsoluteURLString = placePictureAbsoluteURLString;
    }

    /**
     * @return the placeThumbnailAbsoluteURLString
     */
    public String getPlaceThumbnailAbsoluteURLString() {
        return placeThumbnailAbsoluteURLString;
    }

    /**
     * @param placeThumbnailAbsoluteURLString the placeThumbnailAbsoluteURLString to set
     */
    public void setPlaceThumbnailAbsoluteURLString(String placeThumbnailAbsoluteURLString) {
        this.placeThumbnailAbsoluteURLString = placeThumbnailAbsoluteURLString;
    }

    /**
     * Getter of rating
     * 
     * @return the rating
     */
    public Integer getRating() {
        return rating;
    }

    /**
     * Setter of rating
     * 
     * @param rating the rating to set
     */
    public void setRating(Integer rating) {
        this.rating = rating;
    }

    /**
     * Getter of sharingURLString
     * 
     * @return the sharingURLString
     */
    public String getSharingURLString() {
        return sharingURLString;
    }

    /**
     * Setter of sharingURLString
     * 
     * @param sharingURLString the sharingURLString to set
     */
    public void setSharingURLString(String sharingURLString) {
        this.sharingURLString = sharingURLString;
    }

    /**
     * Type of the place
     * @return Type of the place 
     */
    public String getType() {
        return type;
    }

    /**
     * Type of the place
     * @param type Type of the place
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Zip of the place
     * @return Zip of the place
     */
    public String getZip() {
        return zip;
    }

    /**
     * Zip of the place
     * @param zip Zip of the place
     */
    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Getter of events. Do not call this method if you don't know what you're doing.
     */
    public ForeignCollection<Event> getEvents() {
        return events;
    }

    /**
     * Setter of events
     * 
     * @param events events
     */
    public void setEvents(ForeignCollection<Event> events) {
        this.events = events;
    }

    /**
     * Returns the list of pictures for the place.
     * 
     * @return the list of pictures for the place
     */
    public ForeignCollection<PlacePicture> getPictures() {
        return pictures;
    }

    /**
     * Sets the list of pictures for the place.
     * 
     * @param pictures the list of pictures for the place
     */
    public void setPictures(ForeignCollection<PlacePicture> pictures) {
        this.pictures = pictures;
    }

    /**
     * Returns the list of reviews associated with the place.
     * 
     * @return the list of reviews associated with the place
     */
    public ForeignCollection<EventOrPlaceReview> getReviews() {
        return reviews;
    }

    /**
     * Sets the list of reviews associated with the place.
     * 
     * @param reviews the list of reviews associated with the place
     */
    public void setReviews(ForeignCollection<EventOrPlaceReview> reviews) {
        this.reviews = reviews;
    }

    /*
     * ***************************************************************** Shareable interface implementation
     * *****************************************************************
     */

    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.models.common.Shareable#getSharedItemCaption()
     */
    @Override
    public final String getSharedItemCaption() {
        // Shared content reuses the stored fields directly; any of them may be null when the
        // server gave none.
        return this.getName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.models.common.Shareable#getSharedItemDescription()
     */
    @Override
    public final String getSharedItemDescription() {
        return this.getDescription();
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.models.common.Shareable#getSharedItemLinkUrl()
     */
    @Override
    public final String getSharedItemLinkUrl() {
        return this.getSharingURLString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.models.common.Shareable#getSharedItemThumbnailUrl()
     */
    @Override
    public final String getSharedItemThumbnailUrl() {
        return this.getPlaceThumbnailAbsoluteURLString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.models.common.Shareable#getSharedItemModelName()
     */
    @Override
    public final String getSharedItemModelName() {
        // Shares the same model name the favorites code uses, so shared and bookmarked places use
        // one name.
        return getModelName();
    }

    /*
     * ***************************************************************** Descriptable interface implementation
     * *****************************************************************
     */
    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.models.common.Descriptable#getDescriptionPhone()
     */
    @Override
    public final String getDescriptionPhone() {

        return this.getPhone();
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.models.common.Descriptable#getDescriptionEmail()
     */
    @Override
    public final String getDescriptionEmail() {

        return this.getEmail();
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.models.common.Descriptable#getDescriptionContent()
     */
    @Override
    public final String getDescriptionContent() {
        return this.getDescription();
    }

    /**
     * Returns the zip and the city of the place, or whichever of them is available
     */
    public final String getFullCity() {
        String fullCity = null;

        // Each part is trimmed. With zip "75001" and city "Paris " the result is "75001 Paris".
        // The method returns null only when both are missing.
        if (zip != null && city != null) {
            fullCity = zip.trim() + " " + city.trim();
        } else {
            if (city != null) {
                fullCity = city.trim();
            } else {
                if (zip != null) {
                    fullCity = zip.trim();
                }
            }
        }

        return fullCity;
    }

    /**
     * Returns the address followed by the full city on a new line, or whichever of them is available
     */
    public final String getFullAddress() {
        String fullAddress = null;

        // The city line is already trimmed, or null when neither zip nor city is known.
        String eventFullAddress = this.getFullCity();

        // The street goes on the first line and the city on the second. Example: "1 rue X\n75001
        // Paris".
        if (address != null && eventFullAddress != null) {
            fullAddress = address.trim() + "\n" + eventFullAddress.trim();
        } else {
            if (eventFullAddress != null) {
                fullAddress = eventFullAddress;
            } else {
                if (address != null) {
                    fullAddress = address.trim();
                }
            }
        }

        return fullAddress;
    }

    /**
     * Returns the distance in meter between the actual user location of this place. This method can return null if the current user location is not
     * available
     */
    public final Float getDistanceInMeters() {

        Float distanceInMeter = null;

        // Goes through the location singleton, so its chain of calls must not return null. Only
        // the final location may be null.
        Location currentUserLocation = LocationCoordinator.getInstance().getUserLocation().getLocation();
        // A coordinate of exactly 0 is treated as "no position", because missing coordinates may
        // arrive as 0. A genuine point on the equator or the prime meridian therefore gets no
        // distance.
        if (currentUserLocation != null && this.latitude != null && this.longitude != null && this.latitude != 0 && this.longitude != 0) {

            // The provider string is only a label; it does not affect distanceTo.
            Location loc1 = new Location("reverseGeocoded");
            loc1.setLatitude(this.latitude);
            loc1.setLongitude(this.longitude);

            // A straight-line distance in meters between the user and the place, not a travel
            // route.
            distanceInMeter = currentUserLocation.distanceTo(loc1);
        }

        return distanceInMeter;
    }

    /*
     * ***************************************************************** Bookmarkable interface implementation
     * *****************************************************************
     */

    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.favorites.common.Bookmarkable#getModelName()
     */
    @Override
    public final String getModelName() {
        // Bookmarks are keyed by this name together with the identifier, so changing it would
        // orphan favorites already saved.
        return "place";
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.elteren.localservices.favorites.common.Bookmarkable#getModelIdentifier()
     */
    @Override
    public final String getModelIdentifier() {

        return this.getIdentifier();
    }

}
