/*
 * Loads the reviews of one movie, either through a remote client or from the local ORMLite review
 * table, and passes each result to the base controller's completion handlers. The movie must be
 * set with setMovie before either path runs. The remote path passes the current movie to the
 * client, and the local path filters rows by that movie's identifier. The client is created on the
 * first remote call and reused after that. The sort comparator puts the newest reviews first.
 */
package fr.elteren.localservices.remote.arraycontrollers.cinema;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.BaseRemoteArrayController;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.cinema.CinemaDatabaseHelper;
import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.MovieReview;
import fr.elteren.localservices.remote.clients.cinema.CinemaReviewClient;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReviewsRelatedToMovieArrayController extends
		BaseRemoteArrayController<MovieReview> {

	private CinemaReviewClient client = null;
	private Movie movie = null;

	public ReviewsRelatedToMovieArrayController(
			OrmLiteSqliteOpenHelper helper, Context context) {
		super(helper, context);
	}

	@Override
	public final void doRemoteList(
			final ArrayControllerCompletionBlock completionBlock) {
		final Map<String, String> options = new HashMap<String, String>();
		// The client is built lazily from the same database helper and kept for later calls.
		if (this.client == null) {
			this.client = new CinemaReviewClient(getHelper());
		}
		// The options map is always empty here, so the request is defined only by the movie.
		this.client.getReviewsFromMovie(options, this.movie,
				new LocalClientCompletionBlock() {
					@Override
					public void onComplete(Object response, RippleError error) {
						handleListDidComplete(response, error, completionBlock);
					}
				});
	}

	@Override
	public final void doLocalFetch(
			final ArrayControllerCompletionBlock completionBlock) {

		Log.i(ReviewsRelatedToMovieArrayController.class.getName(),
				"start local get reviews related to movie");

		// When no movie is set, neither handler is called, so the completion block never fires.
		if (this.movie != null) {

			// The cast requires the helper given to the constructor to be a CinemaDatabaseHelper;
			// any other helper throws ClassCastException.
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) getHelper();

			try {

				final Dao<MovieReview, String> daoMetier = dbHelper
						.getMovieReviewDao();

				// Selects only the rows whose movie_id column equals this movie's identifier.
				final List<MovieReview> result = daoMetier
						.query(daoMetier
								.queryBuilder()
								.where()
								.eq("movie_id", this.movie.getIdentifier())
								.prepare());

				handleFetchDidComplete(result, null, completionBlock);

			} catch (SQLException e) {

				// On a failed query the SQLException is wrapped and the result is passed on as
				// null.
				final RippleError error = new RippleError(e);

				handleFetchDidComplete(null, error, completionBlock);
			}
		}
	}

	public final void setMovie(final Movie movie) {
		this.movie = movie;
	}

	@Override
	protected final Comparator<MovieReview> getSortComparator() {
		return new Comparator<MovieReview>() {
			// For example, a review dated later than another gives a negative compareTo, which
			// becomes positive after the -1 and so sorts it first. A dated review against an
			// undated one returns -1, and two undated reviews return 0.
			@Override
			public int compare(MovieReview obj1, MovieReview obj2) {
				// newest first, reviews without a date last
				return obj1.getCreationDate() != null ? (obj2
						.getCreationDate() != null ? obj1.getCreationDate()
						.compareTo(obj2.getCreationDate()) * -1 : -1) : obj2
						.getCreationDate() == null ? 0 : 1;
			}
		};
	}
}
