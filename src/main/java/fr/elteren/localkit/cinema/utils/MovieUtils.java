package fr.elteren.localkit.cinema.utils;

import android.content.Context;

import fr.elteren.localkit.R;
import fr.elteren.localservices.models.cinema.Movie;

import java.util.Date;

/**
 * Builds the texts shown for one movie: duration and release date. The release date of a movie
 * is in epoch seconds and its length in minutes.
 */
public final class MovieUtils {

	/** Release day, e.g. "5 juin 2013". */
	private static final String RELEASE_PATTERN = "d MMMM yyyy";

	/**
	 * The context, to read the strings
	 */
	private final Context context;

	/**
	 * The movie
	 */
	private final Movie movie;

	/**
	 * Default constructor
	 * 
	 * @param context
	 * @param movie
	 */
	public MovieUtils(final Context context, final Movie movie) {
		this.context = context;
		this.movie = movie;
	}

	/**
	 * Length of the movie, in hours and minutes.
	 */
	public final String getDuration() {
		// Same text as a showtime duration; a null or non-positive length gives the unknown text.
		return ShowtimeUtils.formatDuration(this.context, this.movie.getLength());
	}

	/**
	 * Release date of the movie.
	 */
	public final String getReleaseDate() {
		final Long releaseDate = this.movie.getReleaseDate();
		// A missing date gives the unknown text rather than the epoch.
		if (releaseDate == null) {
			return this.context.getString(R.string.movie_released_unknown);
		}
		// Seconds to milliseconds, as Date expects: 86400 becomes 86400000.
		final Date date = new Date(releaseDate.longValue() * 1000L);
		return this.context.getString(R.string.movie_released_known, ShowtimeUtils.format(RELEASE_PATTERN, date));
	}
}
