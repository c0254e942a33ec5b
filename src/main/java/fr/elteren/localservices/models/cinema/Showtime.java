/*
 * Maps one screening for ORMLite. It copies theater and movie details (names, city, genre, rating,
 * length, coordinates, URLs) into its own columns, next to nullable, auto-refreshed foreign keys
 * to Theater and Movie. The copied columns let labels be built from this row without following the
 * foreign keys, through helpers that join genre with language version and theater name with city.
 * getDistanceInMeters combines the stored coordinates with the user's location from the shared
 * LocationCoordinator singleton. Equality and hashing depend on the identifier only, ignoring
 * case.
 */
package fr.elteren.localservices.models.cinema;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;

import fr.elteren.localservices.location.LocationCoordinator;
import com.selvara.modelwebclient.remote.model.Identifiers;

public final class Showtime {

	/** DatabaseField annotation is the mapping of database columns to POJO fields. */

	@DatabaseField(id = true)
	private String		identifier		= null;
	
	/** City */
	@DatabaseField
	private String		theaterCity		= null;

	/** Theater name */
	@DatabaseField
	private String		theaterName		= null;

	/** Language version */
	@DatabaseField
	private String	movieLanguageVersion			= null;

	/** Genre */
	@DatabaseField
	private String	movieGenre			= null;

	/** Rating */
	@DatabaseField
	private Integer	movieRating			= null;

	/** Movie title */
	@DatabaseField
	private String	movieTitle			= null;

	/** Length */
	@DatabaseField
	private Integer	length			= null;

	/** Section name */
	@DatabaseField
	private String		sectionTitle	= null;

	/** Start date */
	@DatabaseField
	private Long		startDate		= null;

	/** Section date */
	@DatabaseField
	private Long		sectionDate		= null;

	/** Latitude */
	@DatabaseField
	private Double		theaterLatitude	= null;

	/** Longitude */
	@DatabaseField
	private Double		theaterLongitude	= null;

	/** Accessibility */
	@DatabaseField
	private Boolean accessibility = null;

	/**
	 * Thumbnail full absolute URL : the img src of the movie's picture, ex : http://host.example/img/mypicture.png
	 */
	@DatabaseField
	private String	thumbnailAbsoluteURLString		= null;
	
	/**
	 * Trailer full page absolute URL
	 */
	@DatabaseField
	private String	trailerAbsoluteURLString		= null;

	/** Foreign key to theater model */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private transient Theater	theater			= null;

	/** Foreign key to movie model */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private transient Movie		movie				= null;

	/**
	 * ORMlite needs a no-arg constructor
	 */
	public Showtime() {
	}

	/**
	 * Only the key is set, which is all equals and hashCode read.
	 */
	public Showtime(final String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Compares identifiers, ignoring case
	 */
	@Override
	public final boolean equals(final Object theOther) {
		// The same instance is equal at once. Otherwise identifiers compare case-insensitively,
		// and two null identifiers count as equal.
		boolean areEquals = super.equals(theOther);

		if (!areEquals && theOther != null && theOther instanceof Showtime) {
			if (this.getIdentifier() != null) {
				areEquals = this.getIdentifier().equalsIgnoreCase(((Showtime) theOther).getIdentifier());
			} else {
				if (((Showtime) theOther).getIdentifier() == null) {
					areEquals = true;
				}
			}
		}
		return areEquals;
	}

	/**
	 * Hashes the identifier, ignoring case, consistently with equals
	 */
	@Override
	public final int hashCode() {
		return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
	}

	@Override
	public final String toString() {

		// Prints identifier, movie title and start date only. The theater and movie references are
		// left out, so nothing is followed through them.
		final StringBuilder sb = new StringBuilder();
		sb.append("Theater [identifier=");
		sb.append(this.identifier);
		sb.append(", movieTitle=");
		sb.append(this.movieTitle);
		sb.append(", startDate=");
		sb.append(this.startDate);
		return sb.toString();
	}

	public final String getIdentifier() {
		return this.identifier;
	}

	public final void setIdentifier(final String identifier) {
		this.identifier = identifier;
	}

	public final String getTheaterCity() {
		return this.theaterCity;
	}

	public final void setTheaterCity(final String theaterCity) {
		this.theaterCity = theaterCity;
	}

	public final String getTheaterName() {
		return this.theaterName;
	}

	public final void setTheaterName(final String theaterName) {
		this.theaterName = theaterName;
	}

	public final String getMovieLanguageVersion() {
		return this.movieLanguageVersion;
	}

	public final void setMovieLanguageVersion(final String movieLanguageVersion) {
		this.movieLanguageVersion = movieLanguageVersion;
	}

	public final String getMovieGenre() {
		return this.movieGenre;
	}

	public final void setMovieGenre(final String movieGenre) {
		this.movieGenre = movieGenre;
	}

	public final Integer getMovieRating() {
		return this.movieRating;
	}

	public final void setMovieRating(final Integer movieRating) {
		this.movieRating = movieRating;
	}
	
	public final String getMovieTitle() {
		return this.movieTitle;
	}

	public final void setMovieTitle(final String movieTitle) {
		this.movieTitle = movieTitle;
	}
	
	public final String getSectionTitle() {
		return this.sectionTitle;
	}

	public final void setSectionTitle(final String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public final Long getStartDate() {
		return this.startDate;
	}

	public final void setStartDate(final Long startDate) {
		this.startDate = startDate;
	}

	public final Long getSectionDate() {
		return this.sectionDate;
	}

	public final void setSectionDate(final Long sectionDate) {
		this.sectionDate = sectionDate;
	}

	public final Double getTheaterLatitude() {
		return this.theaterLatitude;
	}

	public final void setTheaterLatitude(final Double theaterLatitude) {
		this.theaterLatitude = theaterLatitude;
	}

	public final Double getTheaterLongitude() {
		return this.theaterLongitude;
	}

	public final void setTheaterLongitude(final Double theaterLongitude) {
		this.theaterLongitude = theaterLongitude;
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
	
	public final String getTrailerAbsoluteURLString() {
		return this.trailerAbsoluteURLString;
	}
	
	public final void setTrailerAbsoluteURLString(final String trailerAbsoluteURLString) {
		this.trailerAbsoluteURLString = trailerAbsoluteURLString;
	}

	/**
	 * Both foreign references are transient, so Java serialization drops them. The copied theater
	 * and movie columns on this object remain.
	 */
	public final Theater getTheater() {
		return this.theater;
	}

	public final void setTheater(final Theater theater) {
		this.theater = theater;
	}

	public final Movie getMovie() {
		return this.movie;
	}

	public final void setMovie(final Movie movie) {
		this.movie = movie;
	}

	/**
	 * In meters
	 */
	public final Float getDistanceInMeters() {
		// The result stays null, meaning unknown, unless the user location and both coordinates
		// are available.
		Float distInMeters = null;
		final Location userLocation = LocationCoordinator.getInstance().getUserLocation().getLocation();
		// A latitude or longitude of exactly 0 is treated like a missing value, so such a theater
		// gets no distance at all; one zero coordinate is enough to skip.
		if (userLocation != null && this.theaterLatitude != null && this.theaterLongitude != null
				&& this.theaterLatitude != 0 && this.theaterLongitude != 0) {
			// The provider string is only a label on the Location; distanceTo uses just latitude
			// and longitude.
			final Location theaterLocation = new Location("reverseGeocoded");
			theaterLocation.setLatitude(this.theaterLatitude);
			theaterLocation.setLongitude(this.theaterLongitude);
			// Android's distanceTo returns meters as a float, e.g. about 1000 for two points
			// roughly a kilometre apart.
			distInMeters = userLocation.distanceTo(theaterLocation);
		}
		return distInMeters;
	}
	
	/**
	 * @return genre and language version joined if both are present, otherwise whichever is present
	 */
	public final String getGenreAndCountry() {
		// The genre is the base and the language version is appended when both exist. "Comedy" and
		// "English" give "Comedy - English", a null genre yields the language version alone, and
		// both null yield null.
		String computedString = this.movieGenre;
		if (computedString != null) {
			if (this.movieLanguageVersion != null) {
				computedString += " - " + this.movieLanguageVersion;
			}
		} else {
			computedString = this.movieLanguageVersion;
		}
		return computedString;
	}
	
	/**
	 * @return theater and city joined if both are present, otherwise whichever is present
	 */
	public final String getTheaterAndCity() {
		// This uses " / " rather than the " - " of the genre helper. "Central" and "Lyon" give
		// "Central / Lyon", a null name yields the city alone, and both null yield null.
		String computedString = this.theaterName;
		if (computedString != null) {
			if (this.theaterCity != null) {
				computedString += " / " + this.theaterCity;
			}
		} else {
			computedString = this.theaterCity;
		}
		return computedString;
	}

	public final Integer getLength() {
		return this.length;
	}

	public final void setLength(final Integer length) {
		this.length = length;
	}

}
