/*
 * Shows a grid of upcoming movies, fetched by a ComingSoonMoviesArrayController, and starts
 * MovieDetailsActivity for the tapped movie. On its first call, getView inflates the layout,
 * creates the array controller and sets up its callbacks. The update handler toggles the refresh
 * header and footer. The completion block either reloads the adapter or shows the error header.
 * getView ends by calling tabContainerDidResume, which registers the connectivity receiver and may
 * start a request. tabContainerDidPause and onDestroy use the array controller, so they need
 * getView to have run first.
 */
package fr.elteren.localkit.cinema.movies.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.moviedetails.MovieDetailsActivity;
import fr.elteren.localkit.cinema.movies.adapters.MoviesListAdapter;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.remote.arraycontrollers.cinema.ComingSoonMoviesArrayController;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;

import java.util.ArrayList;

public final class MoviesNextWeeksController implements MoviesControllerProtocol {

	//
	// -----------------------------------------------------------------------------------------------------------------
	// MARK: - Variables
	// -----------------------------------------------------------------------------------------------------------------
	//
	
	private Activity activity = null;
	private View currentView = null;
	/**
	 * Time in millis when tabContainerDidResume last started a request; 0 means none has been
	 * started by this instance.
	 */
	private long lastAutoRefresh = 0;

	// -- Data

	private ComingSoonMoviesArrayController moviesComingSoonArrayController = null;

	private TextView emptyView = null;
	private LinearLayout refreshFooterView = null;
	private TextView refreshHeaderView = null;
	private TextView errorHeaderView = null;

	private MoviesListAdapter adapter = null;

	//
	// -----------------------------------------------------------------------------------------------------------------
	// MARK: - Constructors
	// -----------------------------------------------------------------------------------------------------------------
	//
	
	public MoviesNextWeeksController(Activity p_activity) {
		this.activity = p_activity;
	}

	//
	// -----------------------------------------------------------------------------------------------------------------
	// MARK: - Methods
	// -----------------------------------------------------------------------------------------------------------------
	//

	// -- MoviesControllerProtocol override

	@Override
	public final View getView() {
		// The whole screen is built once; repeated calls return the same view without creating a
		// second array controller or adapter.
		if (this.currentView == null) {
			LayoutInflater l_inflater = this.activity.getLayoutInflater();
			View l_view = l_inflater.inflate(R.layout.movies_coming_soon_next_weeks_screen, null);

			this.moviesComingSoonArrayController = new ComingSoonMoviesArrayController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), this.activity);

			this.moviesComingSoonArrayController.setDelayListRequestsOnConnectionError(true);
			// These callbacks read view fields assigned later in getView; that is sound only
			// because remoteList is first called from tabContainerDidResume after those
			// assignments.
			this.moviesComingSoonArrayController.setUpdateHandler(new RemoteUpdateHandler() {
				@Override
				public void willBeginUpdate() {
					MoviesNextWeeksController.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Starting an update clears the error and empty states from the
							// previous request while the header and footer show progress.
							MoviesNextWeeksController.this.refreshFooterView.setVisibility(View.VISIBLE);
							MoviesNextWeeksController.this.refreshHeaderView.setVisibility(View.VISIBLE);
							MoviesNextWeeksController.this.emptyView.setVisibility(View.GONE);
							MoviesNextWeeksController.this.errorHeaderView.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void didEndUpdate() {
					MoviesNextWeeksController.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MoviesNextWeeksController.this.refreshFooterView.setVisibility(View.GONE);
							MoviesNextWeeksController.this.refreshHeaderView.setVisibility(View.GONE);
						}
					});
				}
			});
			this.moviesComingSoonArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock() {
				@Override
				public void onComplete(Object p_identifier, RippleError p_error) {
					// Failure means a null identifier or a non-null error; the grid keeps its
					// previous movies, and the empty text shows only when the controller has none
					// at all.
					if (p_identifier == null || p_error != null) {
						MoviesNextWeeksController.this.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MoviesNextWeeksController.this.errorHeaderView.setVisibility(View.VISIBLE);
								
								if (MoviesNextWeeksController.this.moviesComingSoonArrayController.getArrangedObjects().isEmpty()) {
									MoviesNextWeeksController.this.emptyView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
					else {
						// Success refreshes the grid from the controller's arranged objects via
						// reloadData, which also posts itself to the UI thread.
						MoviesNextWeeksController.this.reloadData();
					}
				}
			});

			GridView l_gridView = ((GridView) l_view.findViewById(R.id.gridView));
			// The adapter holds a copy of the controller's arranged objects, which the requests refill
			// off the UI thread; reloadData copies the new results in on the UI thread.
			this.adapter = new MoviesListAdapter(this.activity, R.layout.movies_coming_soon_grid_cell, new ArrayList<Movie>(this.moviesComingSoonArrayController.getArrangedObjects()));
			l_gridView.setAdapter(this.adapter);
			this.refreshHeaderView = (TextView) l_view.findViewById(R.id.refresh_header);
			this.errorHeaderView = (TextView) l_view.findViewById(R.id.error_header);
			this.emptyView = (TextView) l_view.findViewById(R.id.emptytext);
			this.emptyView.setVisibility(View.GONE);
			this.refreshFooterView = (LinearLayout) l_view.findViewById(R.id.local_list_in_progress);
			l_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Looked up in the adapter rather than the controller, so the position matches
					// the cells on screen; anything that is not a Movie is skipped.
					Object l_item = MoviesNextWeeksController.this.adapter.getItem(position);
					if (l_item != null && l_item instanceof Movie) {

						Movie l_movie = (Movie) l_item;

						Intent myIntent = new Intent(MoviesNextWeeksController.this.activity, MovieDetailsActivity.class);
						myIntent.putExtra(MovieDetailsActivity.EXTRA_SELECTED_MOVIE_ID, l_movie.getIdentifier());

						MoviesNextWeeksController.this.activity.startActivity(myIntent);
					}
				}
			});

			this.currentView = l_view;

			// Runs the resume logic immediately so the first load starts as soon as the view
			// exists.
			this.tabContainerDidResume();
		}
		return this.currentView;
	}

	/**
	 * Shows the empty text when the controller's list is empty and hides it otherwise, then
	 * replaces the adapter contents with that list in one UI-thread pass.
	 */
	private final void reloadData() {
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MoviesNextWeeksController.this.emptyView.setVisibility((MoviesNextWeeksController.this.moviesComingSoonArrayController.getArrangedObjects().isEmpty()) == true ? View.VISIBLE : View.GONE);
				MoviesNextWeeksController.this.adapter.clear();
				MoviesNextWeeksController.this.adapter.addAll(MoviesNextWeeksController.this.moviesComingSoonArrayController.getArrangedObjects());
			}
		});
	}

	@Override
	public final void tabContainerDidResume() {
		// Each resume registers the receiver again, so resume and pause calls must alternate;
		// unregisterReceiver throws on a receiver that is not registered.
		this.activity.registerReceiver(this.moviesComingSoonArrayController.getConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// -- Refresh

		long l_nowInMillis = System.currentTimeMillis();
		// Elapsed time must exceed the threshold strictly: a resume exactly
		// TIME_BEFORE_AUTO_UPDATE ms after the last request does not refresh, and one ms more
		// does.
		if ((l_nowInMillis - this.lastAutoRefresh) > TabbedActivity.TIME_BEFORE_AUTO_UPDATE) {

			// Set before remoteList, so a failed request still postpones the next automatic
			// refresh by the full interval.
			this.lastAutoRefresh = l_nowInMillis;

			this.moviesComingSoonArrayController.remoteList();
		}
	}

	@Override
	public final void tabContainerDidPause() {
		// Undoes the registration made in tabContainerDidResume; the array controller must already
		// exist.
		this.activity.unregisterReceiver(this.moviesComingSoonArrayController.getConnectivityReceiver());
	}

	@Override
	public final void onDestroy() {
		// Releases the array controller; unregistering the receiver is left to
		// tabContainerDidPause.
		this.moviesComingSoonArrayController.destroy();
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// No options menu entries or actions come from this tab, so the menu methods report
		// nothing prepared or handled.
		return false;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public final void onOptionsMenuClosed(Menu menu) {
	}
}
