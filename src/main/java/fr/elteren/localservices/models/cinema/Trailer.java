/*
 * Stores one trailer of a movie as an ORMLite row keyed by a string identifier. A foreign column
 * links it to its Movie, and it exposes the video URL, thumbnail and title through LocalTrailer.
 * Equality and hashing go only by the identifier, ignoring case.
 */
package fr.elteren.localservices.models.cinema;

import com.j256.ormlite.field.DatabaseField;

import fr.elteren.localservices.models.common.LocalTrailer;
import com.selvara.modelwebclient.remote.model.Identifiers;

public class Trailer implements LocalTrailer {

	@DatabaseField(id = true)
	private String identifier = null;

	@DatabaseField
	private String videoURLString = null;

	@DatabaseField
	private String thumbnailURLString = null;

	@DatabaseField
	private String title = null;

	/**
	 * Foreign key to the movie, and the column may be null. Because of foreignAutoRefresh, ORMLite
	 * loads the full Movie when the trailer is read.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Movie movie = null;

	// Constructor

	public Trailer() {
		// ORMLite needs this no-argument constructor to build rows.
		super();
	}

	public Trailer(String id) {
		super();
		this.identifier = id;
	}

	// Business Methods

	@Override
	public final boolean equals(final Object o) {

		boolean isEquals = super.equals(o);

		// Only Trailer instances reach the identifier check; null and other types stay unequal
		// unless identical.
		if ((isEquals == false) && (o != null) && (o instanceof Trailer)) {

			final Trailer second = (Trailer) o;

			if (this.getIdentifier() != null) {

				isEquals = this.getIdentifier().equalsIgnoreCase(second.getIdentifier());

			} else {

				// Two trailers without identifiers count as equal.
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
		// Equal trailers (same identifier, ignoring case) must hash alike.
		return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
	}

	@Override
	public final String toString() {
		return "Trailer [identifier=" + this.identifier + ", videoURLString=" + this.videoURLString + ", thumbnailURLString=" + this.thumbnailURLString + ", title=" + this.title + ", movie="
				+ this.movie + "]";
	}

	// Accessors

	public final String getIdentifier() {
		return this.identifier;
	}

	/**
	 * Changing the identifier changes equals and hashCode, so avoid it while the trailer is a hash
	 * key.
	 */
	public final void setIdentifier(final String identifier) {
		this.identifier = identifier;
	}

	@Override
	public final String getVideoURLString() {
		return this.videoURLString;
	}

	public final void setVideoURLString(final String videoURLString) {
		this.videoURLString = videoURLString;
	}

	@Override
	public final String getThumbnailURLString() {
		return this.thumbnailURLString;
	}

	public final void setThumbnailURLString(final String thumbnailURLString) {
		this.thumbnailURLString = thumbnailURLString;
	}

	@Override
	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(final String title) {
		this.title = title;
	}

	public final Movie getMovie() {
		return this.movie;
	}

	public final void setMovie(final Movie movie) {
		this.movie = movie;
	}
}
