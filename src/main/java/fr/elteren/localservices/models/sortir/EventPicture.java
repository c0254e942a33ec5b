/*
 * Stores one picture of an event as an ORMLite row keyed by a string identifier. A foreign column
 * links it to its Event, and it exposes its URLs, rank and title through LocalPicture. Equality
 * and hashing use only the identifier, ignoring case.
 */
package fr.elteren.localservices.models.sortir;

import com.j256.ormlite.field.DatabaseField;

import fr.elteren.localservices.models.common.LocalPicture;
import com.selvara.modelwebclient.remote.model.Identifiers;

public class EventPicture implements LocalPicture {

	@DatabaseField(id = true)
	private String identifier = null;

	@DatabaseField
	private String pictureURLString = null;

	@DatabaseField
	private Integer rank = null;

	@DatabaseField
	private String thumbnailURLString = null;

	@DatabaseField
	private String title = null;

	/**
	 * Foreign key to the owning event, and the column may be null. Because of foreignAutoRefresh,
	 * ORMLite loads the full Event when this picture is read.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Event event = null;

	// Constructor

	public EventPicture() {
		// ORMLite needs this no-argument constructor to build rows.
		super();
	}

	/**
	 * An instance holding only an id is enough to match a stored picture through equals.
	 */
	public EventPicture(String id) {
		super();
		this.identifier = id;
	}

	// Business Methods

	@Override
	public final boolean equals(final Object o) {

		boolean isEquals = super.equals(o);

		// Only EventPicture instances reach the identifier comparison; null and other types stay
		// unequal unless identical.
		if ((isEquals == false) && (o != null) && (o instanceof EventPicture)) {

			final EventPicture second = (EventPicture) o;

			// Ignores case, and a non-null id never matches a null one.
			if (this.getIdentifier() != null) {

				isEquals = this.getIdentifier().equalsIgnoreCase(second.getIdentifier());

			} else {

				// Two pictures without identifiers are treated as equal.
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
		// Equal pictures (same identifier, ignoring case) must hash alike.
		return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
	}

	@Override
	public final String toString() {
		// Embeds event.toString, which prints all of the event's fields, including its pictures
		// collection.
		return "EventPicture [identifier=" + this.identifier + ", pictureURLString=" + this.pictureURLString + ", rank=" + this.rank + ", thumbnailURLString=" + this.thumbnailURLString
				+ ", title=" + this.title + ", event=" + this.event + "]";
	}

	// Accessors

	public final String getIdentifier() {
		return this.identifier;
	}

	/**
	 * Changing the identifier changes equals and hashCode, so avoid it while the picture is a hash
	 * key.
	 */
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

	public final Event getEvent() {
		return this.event;
	}

	public final void setEvent(final Event event) {
		this.event = event;
	}
}
