/*
 * Models a cinema as an ORMLite row whose primary key is a string identifier. It holds address
 * parts, coordinates, contact and pricing text, and two lazily loaded child collections. Equality
 * and hashing go only by that identifier, ignoring case, so an instance built from an id alone
 * matches a fully loaded one. Convenience getters join zip, city and address into display text.
 * They also measure the straight-line distance from the user's current location, which is read
 * from LocationCoordinator on each call.
 */
package fr.elteren.localservices.models.cinema;

import android.location.Location;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.location.LocationCoordinator;
import com.selvara.modelwebclient.remote.model.Identifiers;

public final class Theater implements Bookmarkable {

	/**
	 * Primary key column, and the only input to equals, hashCode and the Bookmarkable identifier.
	 */
	@DatabaseField(id = true)
	private String identifier = null;

	@DatabaseField
	private String address = null;

	@DatabaseField
	private String city = null;

	@DatabaseField
	private String zip = null;

	/**
	 * A null coordinate, or exactly 0 on either axis, makes getDistanceInMeters return null.
	 */
	@DatabaseField
	private Double latitude = null;

	@DatabaseField
	private Double longitude = null;

	@DatabaseField
	private String name = null;

	@DatabaseField
	private String phone = null;

	@DatabaseField
	private String pricing = null;

	@DatabaseField
	private Boolean accessibility = null;

	@DatabaseField
	private String thumbnailAbsoluteURLString = null;

	// Relationships

	@ForeignCollectionField(eager = false)
	private ForeignCollection<Showtime> showtimeSet = null;

	/**
	 * Lazy ORMLite collections are not filled when the theater is read; they are queried when
	 * accessed. TheaterPicture rows link back through their theater field.
	 */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<TheaterPicture> theaterPictureSet = null;

	// Constructors

	public Theater() {
		// ORMLite builds rows through this no-argument constructor, leaving every field null until
		// the columns are copied in.
		super();
	}

	public Theater(String id) {
		super();
		this.identifier = id;
	}

	// Business Methods

	@Override
	public final boolean equals(final Object o) {

		// Theater declares no superclass, so this is Object's reference identity: the same
		// instance short-circuits to true.
		boolean isEquals = super.equals(o);

		if ((isEquals == false) && (o != null) && (o instanceof Theater)) {

			final Theater second = (Theater) o;

			// The comparison ignores case, so ids "AB1" and "ab1" are equal, while a non-null id
			// never equals a null one.
			if (this.getIdentifier() != null) {

				isEquals = this.getIdentifier().equalsIgnoreCase(second.getIdentifier());

			} else {

				// Two theaters that both lack an identifier count as equal, so such instances
				// collapse to one entry in a set.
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
		// Equal theaters (same identifier, ignoring case) must find each other in hash maps.
		return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
	}

	@Override
	public final String toString() {
		// Prints only scalar fields, so TheaterPicture.toString, which embeds its theater, does
		// not reach the child collections.
		return "Theater [identifier=" + this.identifier + ", address=" + this.address + ", city=" + this.city + ", zip=" + this.zip + "]";
	}

	// Accessors

	// Bookmarkable Implementation
	@Override
	public final String getIdentifier() {
		return this.identifier;
	}

	/**
	 * Changing the identifier changes equals and hashCode, so avoid it while the theater is a key
	 * in a hash-based set or map.
	 */
	public final void setIdentifier(final String identifier) {
		this.identifier = identifier;
	}

	public final String getAddress() {
		return this.address;
	}

	public final void setAddress(final String address) {
		this.address = address;
	}

	public final String getCity() {
		return this.city;
	}

	public final void setCity(final String city) {
		this.city = city;
	}

	public final String getZip() {
		return this.zip;
	}

	public final void setZip(final String zip) {
		this.zip = zip;
	}

	public final Double getLatitude() {
		return this.latitude;
	}

	public final void setLatitude(final Double latitude) {
		this.latitude = latitude;
	}

	public final Double getLongitude() {
		return this.longitude;
	}

	public void setLongitude(final Double longitude) {
		this.longitude = longitude;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final String getPhone() {
		return this.phone;
	}

	public final void setPhone(final String phone) {
		this.phone = phone;
	}

	public final String getPricing() {
		return this.pricing;
	}

	public final void setPricing(final String pricing) {
		this.pricing = pricing;
	}

	public final Boolean getAccessibility() {
		return this.accessibility;
	}

	public final void setAccessibility(final Boolean accessibility) {
		this.accessibility = accessibility;
	}

	public final String getThumbnailAbsoluteURLString() {
		return this.thumbnailAbsoluteURLString;
	}

	public final void setThumbnailAbsoluteURLString(final String thumbnailAbsoluteURLString) {
		this.thumbnailAbsoluteURLString = thumbnailAbsoluteURLString;
	}

	public final ForeignCollection<Showtime> getShowtimeSet() {
		return this.showtimeSet;
	}

	public final void setShowtimeSet(final ForeignCollection<Showtime> showtimeSet) {
		this.showtimeSet = showtimeSet;
	}

	public final ForeignCollection<TheaterPicture> getTheaterPictureSet() {
		return this.theaterPictureSet;
	}

	public final void setTheaterPictureSet(final ForeignCollection<TheaterPicture> theaterPictureSet) {
		this.theaterPictureSet = theaterPictureSet;
	}

	// Convenient Accessors

	public final String getFullCity() {
		// Returns null only when zip and city are both null. An empty string still counts as
		// present, so zip "75001" with city "" gives "75001 ".
		String fullCity = null;

		if ((this.zip != null) && (this.city != null)) {
			// Each part is trimmed before joining, so zip " 75001 " and city "Paris " give "75001
			// Paris".
			fullCity = this.zip.trim() + " " + this.city.trim();
		} else if (this.city != null) {
			fullCity = this.city.trim();
		} else if (this.zip != null) {
			fullCity = this.zip.trim();
		}

		return fullCity;
	}

	public final String getFullAddress() {
		String fullAddress = null;
		// The city line is computed first because both the joined case and the city-only fallback
		// below use it.
		final String fullCity = this.getFullCity();

		if ((this.address != null) && (fullCity != null)) {
			// Street and city go on separate lines, so address A and city line C give "A\nC". A
			// null result means address, zip and city were all null.
			fullAddress = this.address.trim() + "\n" + fullCity.trim();
		} else if (fullCity != null) {
			// getFullCity already trims its parts, so the city line is returned unchanged.
			fullAddress = fullCity;
		} else if (this.address != null) {
			fullAddress = this.address.trim();
		}

		return fullAddress;
	}

	public final Float getDistanceInMeters() {
		Float distance = null;

		// Read afresh on every call, so the result follows the latest known user position and is
		// null while none is known.
		final Location myLocation = LocationCoordinator.getInstance().getUserLocation().getLocation();
		// A latitude or longitude of exactly zero is treated as missing, so a point on the equator
		// or the prime meridian also yields null.
		if ((myLocation != null) && (this.latitude != null) && (this.longitude != null) && (this.latitude != 0d) && (this.longitude != 0d)) {
			// The provider string only labels this Location; distanceTo uses just its latitude and
			// longitude.
			final Location targetLocalisation = new Location("reverseGeocoded");
			targetLocalisation.setLatitude(this.latitude);
			targetLocalisation.setLongitude(this.longitude);

			// Android's distanceTo returns meters as a float, which is boxed here into the Float
			// result.
			distance = myLocation.distanceTo(targetLocalisation);
		}

		return distance;
	}
}
