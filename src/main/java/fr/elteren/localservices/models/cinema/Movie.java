/*
 * Maps one movie row for ORMLite and exposes it through the app's bookmarking, review and sharing
 * contracts. Scalar columns are plain fields that ORMLite fills through the no-arg constructor.
 * The four foreign collections are lazy, so the showtimes, reviews, pictures and trailers linked
 * to this movie are read from the database only when a collection is iterated. Identity rests on
 * the identifier alone: equals and hashCode both ignore case, so "ABC" and "abc" name the same
 * movie in sets and maps. The share and model getters hand out title, synopsis, sharing URL and
 * thumbnail URL under the fixed model name "movie".
 */
package fr.elteren.localservices.models.cinema;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.models.common.Reviewable;
import fr.elteren.localservices.models.common.Shareable;
import com.selvara.modelwebclient.remote.model.Identifiers;

public final class Movie implements Bookmarkable, Reviewable, Shareable {

	/** DatabaseField annotation is the mapping of database columns to POJO fields. */

	@DatabaseField(id = true)
	private String	identifier	= null;

	/** Genre */
	@DatabaseField
	private String	genre			= null;

	/** Title */
	@DatabaseField
	private String	title			= null;

	/** Language version */
	@DatabaseField
	private String	languageVersion			= null;

	/** Country */
	@DatabaseField
	private String	country			= null;

	/** Parental advisory */
	@DatabaseField
	private String	parentalAdvisory			= null;

	/** Synopsis */
	@DatabaseField
	private String	synopsis			= null;

	/** Casting */
	@DatabaseField
	private String	casting			= null;

	/** Release date */
	@DatabaseField
	private Long	releaseDate			= null;

	/** Length */
	@DatabaseField
	private Integer	length			= null;

	/** Rating */
	@DatabaseField
	private Integer	rating			= null;

	/** Accessibility */
	@DatabaseField
	private Boolean accessibility = null;

	/**
	 * Thumbnail full absolute URL : the img src of the movie's picture, ex :
	 * http://host.example/img/mypicture.png
	 */
	@DatabaseField
	private String	thumbnailAbsoluteURLString		= null;

	/**
	 * Trailer full page absolute URL
	 */
	@DatabaseField
	private String	trailerAbsoluteURLString		= null;

	/**
	 * Share full page absolute URL, e.g http://host.example/movie the url in order to share a movie
	 */
	@DatabaseField
	private String	sharingAbsoluteURLString			= null;

	/** Showtime set */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<Showtime>	showtimeSet			= null;

	/** Review set */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<MovieReview>	reviewSet			= null;

	/** Picture set */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<MoviePicture>	moviePictureSet			= null;

	/** Trailer set */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<Trailer>	trailerSet			= null;

	/**
	 * ORMlite needs a no-arg constructor
	 */
	public Movie() {
	}

	/**
	 * Only the key is set and every other column stays null. This is still enough for equals and
	 * hashCode, which read nothing but the identifier.
	 */
	public Movie(final String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Compares identifiers, ignoring case
	 */
	@Override
	public final boolean equals(final Object theOther) {
		// The superclass is Object, so this is reference identity: the same instance is equal to
		// itself before any identifier is compared.
		boolean areEquals = super.equals(theOther);

		// hashCode folds case the same way, so equal movies with different references hash
		// alike in hash-based collections.
		if (!areEquals && theOther != null && theOther instanceof Movie) {
			// A non-null identifier compares without regard to case, so "m42" equals "M42".
			// equalsIgnoreCase returns false when the other identifier is null.
			if (this.getIdentifier() != null) {
				areEquals = this.getIdentifier().equalsIgnoreCase(((Movie) theOther).getIdentifier());
			} else {
				// Two movies that both lack an identifier count as equal, so such instances
				// collapse into a single entry of a set.
				if (((Movie) theOther).getIdentifier() == null) {
					areEquals = true;
				}
			}
		}
		return areEquals;
	}

	@Override
	public final int hashCode() {
		// The hash is computed from the identifier alone. Changing the identifier of a movie
		// already held in a HashSet or used as a HashMap key leaves it filed under its old hash.
		return Identifiers.hashCodeIgnoringCase(this.getIdentifier());
	}

	@Override
	public final String toString() {

		// Only identifier and title are printed. The lazy collections are left out, so logging a
		// movie triggers no database query.
		final StringBuilder sb = new StringBuilder();
		sb.append("Theater [identifier=");
		sb.append(this.identifier);
		sb.append(", title=");
		sb.append(this.title);
		return sb.toString();
	}

	@Override
	public final String getIdentifier() {
		return this.identifier;
	}

	/**
	 * The identifier is the primary key, so changing it points later DAO calls at a different row
	 * and changes equality and hash.
	 */
	public final void setIdentifier(final String identifier) {
		this.identifier = identifier;
	}

	public String getGenre() {
		return this.genre;
	}

	public void setGenre(final String genre) {
		this.genre = genre;
	}
	
	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getLanguageVersion() {
		return this.languageVersion;
	}

	public void setLanguageVersion(final String languageVersion) {
		this.languageVersion = languageVersion;
	}
	
	public String getCountry() {
		return this.country;
	}

	public void setCountry(final String country) {
		this.country = country;
	}

	public String getParentalAdvisory() {
		return this.parentalAdvisory;
	}

	public void setParentalAdvisory(final String parentalAdvisory) {
		this.parentalAdvisory = parentalAdvisory;
	}

	public String getSynopsis() {
		return this.synopsis;
	}

	public void setSynopsis(final String synopsis) {
		this.synopsis = synopsis;
	}
	
	public String getCasting() {
		return this.casting;
	}

	public void setCasting(final String casting) {
		this.casting = casting;
	}

	public Long getReleaseDate() {
		return this.releaseDate;
	}

	public void setReleaseDate(final Long releaseDate) {
		this.releaseDate = releaseDate;
	}

	public Integer getLength() {
		return this.length;
	}

	public void setLength(final Integer length) {
		this.length = length;
	}
	
	public Integer getRating() {
		return this.rating;
	}

	public void setRating(final Integer rating) {
		this.rating = rating;
	}

	public Boolean getAccessibility() {
		return this.accessibility;
	}

	public void setAccessibility(final Boolean accessibility) {
		this.accessibility = accessibility;
	}

	public String getThumbnailAbsoluteURLString() {
		return this.thumbnailAbsoluteURLString;
	}

	public void setThumbnailAbsoluteURLString(final String thumbnailAbsoluteURLString) {
		this.thumbnailAbsoluteURLString = thumbnailAbsoluteURLString;
	}
	
	public String getTrailerAbsoluteURLString() {
		return this.trailerAbsoluteURLString;
	}
	
	public void setTrailerAbsoluteURLString(final String trailerAbsoluteURLString) {
		this.trailerAbsoluteURLString = trailerAbsoluteURLString;
	}

	public String getSharingAbsoluteURLString() {
		return this.sharingAbsoluteURLString;
	}
	
	public void setSharingAbsoluteURLString(final String sharingAbsoluteURLString) {
		this.sharingAbsoluteURLString = sharingAbsoluteURLString;
	}

	/**
	 * This is null on a movie built in code. ORMLite sets it when the movie is read through a DAO,
	 * and because the collection is lazy each iteration queries the database again.
	 */
	public final ForeignCollection<Showtime> getShowtimeSet() {
		return this.showtimeSet;
	}

	public final void setShowtimeSet(final ForeignCollection<Showtime> showtimeSet) {
		this.showtimeSet = showtimeSet;
	}

	public final ForeignCollection<MovieReview> getReviewSet() {
		return this.reviewSet;
	}

	public final void setReviewSet(final ForeignCollection<MovieReview> reviewSet) {
		this.reviewSet = reviewSet;
	}

	public final ForeignCollection<MoviePicture> getMoviePictureSet() {
		return this.moviePictureSet;
	}

	public final void setMoviePictureSet(final ForeignCollection<MoviePicture> moviePictureSet) {
		this.moviePictureSet = moviePictureSet;
	}

	public final ForeignCollection<Trailer> getTrailerSet() {
		return this.trailerSet;
	}

	public final void setTrailerSet(final ForeignCollection<Trailer> trailerSet) {
		this.trailerSet = trailerSet;
	}

	/**
	 * Sharing reuses the title as caption and the synopsis as description. Either one is null when
	 * that column was never set.
	 */
	@Override
	public final String getSharedItemCaption() {
		return this.getTitle();
	}

	@Override
	public final String getSharedItemDescription() {
		return this.getSynopsis();
	}

	@Override
	public final String getSharedItemLinkUrl() {
		return this.getSharingAbsoluteURLString();
	}

	@Override
	public final String getSharedItemThumbnailUrl() {
		return this.getThumbnailAbsoluteURLString();
	}

	/**
	 * This is the same literal as getModelName. Together with getModelIdentifier it names this
	 * record as the pair ("movie", identifier).
	 */
	@Override
	public final String getSharedItemModelName() {
		return "movie";
	}

	@Override
	public final String getModelName() {
		return "movie";
	}

	@Override
	public final String getModelIdentifier() {
		return this.identifier;
	}
	
	/**
	 * @return genre and country joined if both are present, otherwise whichever is present
	 */
	public final String getGenreAndCountry() {
		// The genre is the base and the country is appended only when both exist. "Drama" and
		// "France" give "Drama - France", a null genre yields the country alone, and both null
		// yield null.
		String computedString = this.genre;
		if (computedString != null) {
			if (this.country != null) {
				computedString += " - " + this.country;
			}
		} else {
			computedString = this.country;
		}
		return computedString;
	}
	
}
