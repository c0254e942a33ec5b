/*
 * Models an event as an ORMLite row keyed by a string identifier. It holds dates, times, prices,
 * contact and URL fields, plus links to a place, an event type, and lazily loaded pictures and
 * reviews. Equality and hashing use only the identifier, ignoring case. The Shareable,
 * Descriptable and Reviewable methods map onto existing fields, and the shared description comes
 * from getShortPlaceDescription, which joins placeName and city. getDistanceInMeters reads the
 * user's current location from LocationCoordinator on each call and measures to the event's
 * coordinates.
 */
package fr.elteren.localservices.models.sortir;

import android.location.Location;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import fr.elteren.localservices.location.LocationCoordinator;
import fr.elteren.localservices.models.common.Descriptable;
import fr.elteren.localservices.models.common.Reviewable;
import fr.elteren.localservices.models.common.Shareable;
import com.selvara.modelwebclient.remote.model.Identifiers;

public class Event implements Shareable, Descriptable, Reviewable {

	/**
	 * Primary key; it is the only input to equals and hashCode and is returned as the Reviewable
	 * model identifier.
	 */
	@DatabaseField(id = true)
	private String identifier = null;

	@DatabaseField
	private String bookingURLString = null;

	/**
	 * Appended after placeName by getShortPlaceDescription.
	 */
	@DatabaseField
	private String city = null;

	@DatabaseField
	private String dateLabel = null;

	/**
	 * Returned as the Descriptable email.
	 */
	@DatabaseField
	private String email = null;

	@DatabaseField
	private Long endDate = null;

	@DatabaseField
	private String endTime = null;

	/**
	 * Returned as the Descriptable content.
	 */
	@DatabaseField
	private String eventDescription = null;

	@DatabaseField
	private String eventPictureAbsoluteURLString = null;

	/**
	 * Returned as the shared thumbnail URL.
	 */
	@DatabaseField
	private String eventThumbnailAbsoluteURLString = null;

	/**
	 * A null coordinate, or exactly zero on either axis, makes getDistanceInMeters return null.
	 */
	@DatabaseField
	private Double latitude = null;

	@DatabaseField
	private Double longitude = null;

	/**
	 * Boxed, so a missing price stays null and is distinct from 0.
	 */
	@DatabaseField
	private Integer maxPrice = null;

	@DatabaseField
	private Integer minPrice = null;

	/**
	 * Returned as the Descriptable phone.
	 */
	@DatabaseField
	private String phone = null;

	/**
	 * Placed before the city, followed by a comma, in getShortPlaceDescription.
	 */
	@DatabaseField
	private String placeName = null;

	@DatabaseField
	private Integer rankInSection = null;

	@DatabaseField
	private Integer rating = null;

	@DatabaseField
	private Long sectionDate = null;

	@DatabaseField
	private String sectionTitle = null;

	/**
	 * Returned as the shared link by getSharedItemLinkUrl.
	 */
	@DatabaseField
	private String sharingURLString = null;

	@DatabaseField
	private Long startDate = null;

	@DatabaseField
	private String startTime = null;

	@DatabaseField
	private String suggestedBy = null;

	/**
	 * Returned as the shared caption.
	 */
	@DatabaseField
	private String title = null;

	@DatabaseField
	private String websiteURLString = null;

	// Relationships

	@ForeignCollectionField(eager = false)
	private ForeignCollection<EventPicture> pictures = null;

	/**
	 * Foreign links to Place and EventType, and either column may be null. Because of
	 * foreignAutoRefresh, each referenced row is loaded when the event is read.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Place place = null;

	/**
	 * getResourceNameForType returns null while this is null.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private EventType type = null;

	/**
	 * Like pictures, this lazy ORMLite collection is queried on access rather than when the event
	 * is loaded.
	 */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<EventOrPlaceReview> reviews = null;

	// Constructors

	public Event() {
		// ORMLite needs this no-argument constructor to build rows.
		super();
	}

	/**
	 * Sets only the identifier, which is enough for equals to match a stored event.
	 */
	public Event(String id) {
		super();

		this.identifier = id;
	}

	// Business Methods

	@Override
	public final boolean equals(final Object o) {

		// Event declares no superclass, so this is Object's reference identity: the same instance
		// short-circuits to true.
		boolean isEquals = super.equals(o);

		if ((isEquals == false) && (o != null) && (o instanceof Event)) {

			final Event second = (Event) o;

			// Case-insensitive, so ids "E1" and "e1" give equal events, while a non-null id never
			// matches a null one.
			if (this.getIdentifier() != null) {

				isEquals = this.getIdentifier().equalsIgnoreCase(second.getIdentifier());

			} else {

				// Two events without identifiers count as equal.
				if (second.getIdentifier() == null) {

					isEquals = true;

				} else {

					isEquals = false;

				}
			}
		}

		return isEquals;
	}

	@Override
	public final int hashCode() {
		// Folds case per character the same way equalsIgnoreCase does, so equal events hash alike.
		return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
	}

	@Override
	public String toString() {
		// Lists every field, calling toString on the place, the type and both collections as well.
		return "Event [identifier=" + this.identifier + ", bookingURLString=" + this.bookingURLString + ", city=" + this.city + ", dateLabel=" + this.dateLabel + ", email=" + this.email
				+ ", endDate=" + this.endDate + ", endTime=" + this.endTime + ", eventDescription=" + this.eventDescription + ", eventPictureAbsoluteURLString="
				+ this.eventPictureAbsoluteURLString + ", eventThumbnailAbsoluteURLString=" + this.eventThumbnailAbsoluteURLString + ", latitude=" + this.latitude + ", longitude=" + this.longitude
				+ ", maxPrice=" + this.maxPrice + ", minPrice=" + this.minPrice + ", phone=" + this.phone + ", placeName=" + this.placeName + ", rankInSection=" + this.rankInSection + ", rating="
				+ this.rating + ", sectionDate=" + this.sectionDate + ", sectionTitle=" + this.sectionTitle + ", sharingURLString=" + this.sharingURLString + ", startDate=" + this.startDate
				+ ", startTime=" + this.startTime + ", suggestedBy=" + this.suggestedBy + ", title=" + this.title + ", websiteURLString=" + this.websiteURLString + ", pictures=" + this.pictures
				+ ", place=" + this.place + ", type=" + this.type + ", reviews=" + this.reviews + "]";
	}

	// Accessors

	public String getIdentifier() {
		return this.identifier;
	}

	/**
	 * Changing the identifier changes equals and hashCode, so avoid it while the event is a hash
	 * key.
	 */
	public void setIdentifier(final String identifier) {
		this.identifier = identifier;
	}

	public String getBookingURLString() {
		return this.bookingURLString;
	}

	public void setBookingURLString(final String bookingURLString) {
		this.bookingURLString = bookingURLString;
	}

	public String getCity() {
		return this.city;
	}

	public void setCity(final String city) {
		this.city = city;
	}

	public String getDateLabel() {
		return this.dateLabel;
	}

	public void setDateLabel(final String dateLabel) {
		this.dateLabel = dateLabel;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public Long getEndDate() {
		return this.endDate;
	}

	public void setEndDate(final Long endDate) {
		this.endDate = endDate;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public void setEndTime(final String endTime) {
		this.endTime = endTime;
	}

	public String getEventDescription() {
		return this.eventDescription;
	}

	public void setEventDescription(final String eventDescription) {
		this.eventDescription = eventDescription;
	}

	public String getEventPictureAbsoluteURLString() {
		return this.eventPictureAbsoluteURLString;
	}

	public void setEventPictureAbsoluteURLString(final String eventPictureAbsoluteURLString) {
		this.eventPictureAbsoluteURLString = eventPictureAbsoluteURLString;
	}

	public String getEventThumbnailAbsoluteURLString() {
		return this.eventThumbnailAbsoluteURLString;
	}

	public void setEventThumbnailAbsoluteURLString(final String eventThumbnailAbsoluteURLString) {
		this.eventThumbnailAbsoluteURLString = eventThumbnailAbsoluteURLString;
	}

	public Double getLatitude() {
		return this.latitude;
	}

	public void setLatitude(final Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return this.longitude;
	}

	public void setLongitude(final Double longitude) {
		this.longitude = longitude;
	}

	public Integer getMaxPrice() {
		return this.maxPrice;
	}

	public void setMaxPrice(final Integer maxPrice) {
		this.maxPrice = maxPrice;
	}

	public Integer getMinPrice() {
		return this.minPrice;
	}

	public void setMinPrice(final Integer minPrice) {
		this.minPrice = minPrice;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(final String phone) {
		this.phone = phone;
	}

	public String getPlaceName() {
		return this.placeName;
	}

	public void setPlaceName(final String placeName) {
		this.placeName = placeName;
	}

	public Integer getRankInSection() {
		return this.rankInSection;
	}

	public void setRankInSection(final Integer rankInSection) {
		this.rankInSection = rankInSection;
	}

	public Integer getRating() {
		return this.rating;
	}

	public void setRating(final Integer rating) {
		this.rating = rating;
	}

	public Long getSectionDate() {
		return this.sectionDate;
	}

	public void setSectionDate(final Long sectionDate) {
		this.sectionDate = sectionDate;
	}

	public String getSectionTitle() {
		return this.sectionTitle;
	}

	public void setSectionTitle(final String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public String getSharingURLString() {
		return this.sharingURLString;
	}

	public void setSharingURLString(final String sharingURLString) {
		this.sharingURLString = sharingURLString;
	}

	public Long getStartDate() {
		return this.startDate;
	}

	public void setStartDate(final Long startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return this.startTime;
	}

	public void setStartTime(final String startTime) {
		this.startTime = startTime;
	}

	public String getSuggestedBy() {
		return this.suggestedBy;
	}

	public void setSuggestedBy(final String suggestedBy) {
		this.suggestedBy = suggestedBy;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getWebsiteURLString() {
		return this.websiteURLString;
	}

	public void setWebsiteURLString(final String websiteURLString) {
		this.websiteURLString = websiteURLString;
	}

	public ForeignCollection<EventPicture> getPictures() {
		return this.pictures;
	}

	public void setPictures(final ForeignCollection<EventPicture> pictures) {
		this.pictures = pictures;
	}

	public Place getPlace() {
		return this.place;
	}

	public void setPlace(final Place place) {
		this.place = place;
	}

	public EventType getType() {
		return this.type;
	}

	public void setType(final EventType type) {
		this.type = type;
	}

	public ForeignCollection<EventOrPlaceReview> getReviews() {
		return this.reviews;
	}

	public void setReviews(final ForeignCollection<EventOrPlaceReview> reviews) {
		this.reviews = reviews;
	}

	// Convenient Accessors

	public String getShortPlaceDescription() {
		// Starts from the empty string rather than null, so the result is "" when placeName and
		// city are both null.
		String desc = "";

		if (this.placeName != null) {
			desc = this.placeName;

			// The separator is added only when a city follows: placeName "Hall" with city "Lyon"
			// gives "Hall, Lyon", and placeName alone gives "Hall".
			if (this.city != null) {
				desc += ", ";
			}
		}

		// Runs independently of the place name, so a city alone yields just the city.
		if (this.city != null) {
			desc += this.city;
		}

		return desc;
	}

	public String getResourceNameForType() {
		// Null when no type is linked; otherwise it is whatever the linked type reports.
		String desc = null;

		if (this.type != null) {
			desc = this.type.getResourceName();
		}

		return desc;

	}

	public Float getDistanceInMeters() {
		Float distance = null;

		// Read on every call, so the result is null while no user position is known.
		final Location myLocation = LocationCoordinator.getInstance().getUserLocation().getLocation();
		// Zero on either axis is treated as missing, so a point on the equator or the prime
		// meridian also yields null.
		if ((myLocation != null) && (this.latitude != null) && (this.longitude != null) && (this.latitude != 0d) && (this.longitude != 0d)) {
			// The provider string only labels this Location; distanceTo uses just its latitude and
			// longitude.
			final Location targetLocalisation = new Location("reverseGeocoded");
			targetLocalisation.setLatitude(this.latitude);
			targetLocalisation.setLongitude(this.longitude);

			// Android's distanceTo returns meters as a float, which is boxed into the Float
			// result.
			distance = myLocation.distanceTo(targetLocalisation);
		}

		return distance;
	}

	@Override
	public final String getSharedItemCaption() {
		// The shared caption is the title, and is null when the title is unset.
		return this.getTitle();
	}

	@Override
	public final String getSharedItemDescription() {
		// Never null, because getShortPlaceDescription falls back to an empty string.
		return this.getShortPlaceDescription();
	}

	@Override
	public final String getSharedItemLinkUrl() {
		return this.getSharingURLString();
	}

	@Override
	public final String getSharedItemThumbnailUrl() {
		return this.getEventThumbnailAbsoluteURLString();
	}

	@Override
	public final String getSharedItemModelName() {
		// Returns the same literal "event" as getModelName.
		return "event";
	}

	@Override
	public final String getDescriptionContent() {
		// The Descriptable methods map one-to-one onto eventDescription, phone and email.
		return this.getEventDescription();
	}

	@Override
	public final String getDescriptionPhone() {
		return this.getPhone();
	}

	@Override
	public final String getDescriptionEmail() {
		return this.getEmail();
	}

	@Override
	public final String getModelName() {
		return "event";
	}

	@Override
	public final String getModelIdentifier() {
		// Reads the identifier field directly, the same value that equals compares.
		return this.identifier;
	}
}
