/*
 * Loads the pictures of one theater, either through a remote picture client or from the local
 * ORMLite table filtered by theater_id. Both paths report through the base controller's
 * handleListDidComplete or handleFetchDidComplete. The theater must be set with setTheater first,
 * because the local path does nothing without it. The client is created once on the first remote
 * call and reused.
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
import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.models.cinema.TheaterPicture;
import fr.elteren.localservices.remote.clients.cinema.CinemaPicturesClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TheaterPicturesArrayController extends
		BaseRemoteArrayController<TheaterPicture> {

	private CinemaPicturesClient client = null;
	private Theater theater = null;

	public TheaterPicturesArrayController(
			OrmLiteSqliteOpenHelper helper, Context context) {
		super(helper, context);
	}

	@Override
	public final void doRemoteList(
			final ArrayControllerCompletionBlock completionBlock) {
		final Map<String, String> options = new HashMap<String, String>();
		if (this.client == null) {
			this.client = new CinemaPicturesClient(getHelper());
		}

		// The options map stays empty, so the only input to the request is the current theater,
		// which is passed as it is.
		this.client.getPicturesOfTheater(options,
				this.theater, new LocalClientCompletionBlock() {
					@Override
					public void onComplete(Object response, RippleError error) {

						handleListDidComplete(response, error, completionBlock);
					}
				});
	}

	@Override
	public final void doLocalFetch(
			final ArrayControllerCompletionBlock completionBlock) {

		Log.i(TheaterPicturesArrayController.class.getName(),
				"start local get pictures related to theater");

		// With no theater set, neither completion handler runs and the block is never called.
		if (this.theater != null) {

			// The helper passed in must be a CinemaDatabaseHelper, or this cast throws.
			final CinemaDatabaseHelper dbHelper = (CinemaDatabaseHelper) getHelper();

			try {

				final Dao<TheaterPicture, String> daoMetier = dbHelper
						.getTheaterPictureDao();
				// Matches the theater_id column against the theater's identifier. No ordering is
				// applied, since this class does not override getSortComparator.
				final List<TheaterPicture> result = daoMetier
						.query(daoMetier
								.queryBuilder()
								.where()
								.eq("theater_id", this.theater.getIdentifier())
								.prepare());

				handleFetchDidComplete(result, null, completionBlock);

			} catch (SQLException e) {

				// A SQL failure reaches the caller as a RippleError with a null result.
				final RippleError error = new RippleError(e);

				handleFetchDidComplete(null, error, completionBlock);
			}
		}
	}

	public final void setTheater(final Theater theater) {
		this.theater = theater;
	}

}
