/*
 * Maps one review row to an object that ORMLite persists: the identifier column is the primary
 * key, and author, mail, creation date, rating and text are plain columns. The nullable event and
 * place foreign fields are filled in when the row is loaded (foreignAutoRefresh), and Java
 * serialization skips them because they are transient. Equality and hash code both go through the
 * identifier, ignoring case, so two instances loaded separately for the same row behave as one key
 * in sets and maps.
 */
package fr.elteren.localservices.models.sortir;

import com.j256.ormlite.field.DatabaseField;

import fr.elteren.localservices.models.common.Review;
import com.selvara.modelwebclient.remote.model.Identifiers;

/**
 * Review row of an event or of a place; the event and place foreign keys fill their reviews.
 */
public class EventOrPlaceReview implements Review {

	/** DatabaseField annotation is the mapping of database columns to POJO fields. */

	@DatabaseField(id = true)
	private String		identifier			= null;

	/**
	 * Author name, returned through the Review interface's getAuthor.
	 */
	@DatabaseField
	private String	author			= null;

	/** Author e-mail */
	@DatabaseField
	private String		authorMail			= null;

	/** Review creation date */
	@DatabaseField
	private Long		creationDate		= null;

	/** Rating */
	@DatabaseField
	private Integer		rating				= null;

	/**
	 * Review text, returned through the Review interface's getReview.
	 */
	@DatabaseField
	private String	review				= null;

	/** Foreign key to event model */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private transient Event		event				= null;

	/** Foreign key to place model */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private transient Place		place				= null;

	/**
	 * ORMlite needs a no-arg constructor
	 */
	public EventOrPlaceReview() {
	}

	/**
	 * Sets only the primary key; every other column stays null until its setter runs.
	 */
	public EventOrPlaceReview(final String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Compares identifiers, ignoring case
	 */
	@Override
	public final boolean equals(final Object theOther) {
		// Object's equals is identity, so the same instance is equal at once without reading
		// identifiers.
		boolean areEquals = super.equals(theOther);

		// Only another EventOrPlaceReview is compared by identifier; any other type, and null,
		// stays unequal unless it is this very instance.
		if (!areEquals && theOther != null && theOther instanceof EventOrPlaceReview) {
			// Identifiers "AbC" and "abc" are equal here; a non-null identifier never equals a
			// null one, because equalsIgnoreCase returns false for null.
			if (this.getIdentifier() != null) {
				areEquals = this.getIdentifier().equalsIgnoreCase(((EventOrPlaceReview) theOther).getIdentifier());
			} else {
				// Two null identifiers count as equal, so two reviews built with the no-arg
				// constructor are equal.
				if (((EventOrPlaceReview) theOther).getIdentifier() == null) {
					areEquals = true;
				}
			}
		}
		return areEquals;
	}

	@Override
	public final int hashCode() {
		// Equal reviews (same identifier, ignoring case) must hash alike.
		return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
	}

	/**
	 * Lists every column; event and place are appended through their own toString, and null fields
	 * print as "null".
	 */
	@Override
	public final String toString() {

		final StringBuilder sb = new StringBuilder();
		sb.append("id=").append(this.identifier);
		sb.append(", author=").append(this.author);
		sb.append(", authorMail=").append(this.authorMail);
		sb.append(", creationDate=").append(this.creationDate);
		sb.append(", rating=").append(this.rating);
		sb.append(", review=").append(this.review);
		sb.append(", event=").append(this.event);
		sb.append(", place=").append(this.place);
		return sb.toString();
	}

	public final String getIdentifier() {
		return this.identifier;
	}

	/**
	 * Equality and hashing follow the identifier, so changing it on a review held in a hash set or
	 * map leaves it filed under its old hash.
	 */
	public final void setIdentifier(final String identifier) {
		this.identifier = identifier;
	}

	@Override
	public final String getAuthor() {
		return this.author;
	}

	public final void setAuthor(final String author) {
		this.author = author;
	}

	public final String getAuthorMail() {
		return this.authorMail;
	}

	public final void setAuthorMail(final String authorMail) {
		this.authorMail = authorMail;
	}

	public final Long getCreationDate() {
		return this.creationDate;
	}

	public final void setCreationDate(final Long creationDate) {
		this.creationDate = creationDate;
	}

	@Override
	public final Integer getRating() {
		return this.rating;
	}

	public final void setRating(final Integer rating) {
		this.rating = rating;
	}

	@Override
	public final String getReview() {
		return this.review;
	}

	public final void setReview(final String review) {
		this.review = review;
	}

	public final Event getEvent() {
		return this.event;
	}

	/**
	 * Event and place are set independently; this class does not check that only one of them is
	 * set.
	 */
	public final void setEvent(final Event event) {
		this.event = event;
	}

	public final Place getPlace() {
		return this.place;
	}

	public final void setPlace(final Place place) {
		this.place = place;
	}

}
