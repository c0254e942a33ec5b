/*
 * Maps one picture of a movie for ORMLite and serves its URLs, rank and title through the
 * LocalPicture contract. Each row holds a nullable foreign key to its Movie. Because that
 * reference auto-refreshes, reading a picture through a DAO also fills the movie's columns.
 * Identity follows the identifier alone, compared without regard to case.
 */
package fr.elteren.localservices.models.cinema;

import com.j256.ormlite.field.DatabaseField;

import fr.elteren.localservices.models.common.LocalPicture;
import com.selvara.modelwebclient.remote.model.Identifiers;

public class MoviePicture implements LocalPicture {

	/** DatabaseField annotation is the mapping of database columns to POJO fields. */

	@DatabaseField(id = true)
	private String		identifier			= null;

	@DatabaseField
	private String	pictureURLString			= null;

	/** Order of the pictures */
	@DatabaseField
	private Integer		rank				= null;

	@DatabaseField
	private String	thumbnailURLString			= null;

	@DatabaseField
	private String	title			= null;

	/** Foreign key to movie model */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Movie			movie				= null;

	/**
	 * ORMlite needs a no-arg constructor
	 */
	public MoviePicture() {
	}

	/**
	 * Only the key is set; equals and hashCode need nothing else.
	 */
	public MoviePicture(final String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Compares identifiers, ignoring case
	 */
	@Override
	public final boolean equals(final Object theOther) {
		// The same instance short-circuits to true. Otherwise the identifiers decide: "p1" matches
		// "P1", and two null identifiers count as equal.
		boolean areEquals = super.equals(theOther);

		if (!areEquals && theOther != null && theOther instanceof MoviePicture) {
			if (this.getIdentifier() != null) {
				areEquals = this.getIdentifier().equalsIgnoreCase(((MoviePicture) theOther).getIdentifier());
			} else {
				if (((MoviePicture) theOther).getIdentifier() == null) {
					areEquals = true;
				}
			}
		}
		return areEquals;
	}

	/**
	 * Hash of the identifier, ignoring case, consistent with equals
	 */
	@Override
	public final int hashCode() {
		return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
	}

	@Override
	public final String toString() {

		// The movie is included, but Movie.toString prints only its identifier and title, so this
		// never walks the movie's collections or recurses back into pictures.
		final StringBuilder sb = new StringBuilder();
		sb.append("EventPicture [identifier=");
		sb.append(this.identifier);
		sb.append(", pictureURLString=");
		sb.append(this.pictureURLString);
		sb.append(", rank=");
		sb.append(this.rank);
		sb.append(", thumbnailURLString=");
		sb.append(this.thumbnailURLString);
		sb.append(", title=");
		sb.append(this.title);
		sb.append(", movie=");
		sb.append(this.movie);
		sb.append("]");
		return sb.toString();
	}

	public final String getIdentifier() {
		return this.identifier;
	}

	public final void setIdentifier(final String identifier) {
		this.identifier = identifier;
	}

	@Override
	public final String getPictureURLString() {
		return this.pictureURLString;
	}

	public final void setPictureURLString(final String pictureURLString) {
		this.pictureURLString = pictureURLString;
	}

	@Override
	public final Integer getRank() {
		return this.rank;
	}

	public final void setRank(final Integer rank) {
		this.rank = rank;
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

	/**
	 * ORMLite stores this reference as the foreign key. That key is what places the picture in the
	 * movie's lazy picture collection.
	 */
	public final void setMovie(final Movie movie) {
		this.movie = movie;
	}
}
