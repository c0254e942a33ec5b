/*
 * Shows a grid of movies now in theaters, loaded through a MoviesInTheaterArrayController, and
 * opens a movie's detail screen when a cell is tapped. getView builds the screen once and creates
 * the array controller. It hooks the controller's update handler and completion block to the
 * progress, error and empty indicators, then calls tabContainerDidResume to register the
 * connectivity receiver and start the first request. Every view change made from those callbacks
 * is posted with runOnUiThread. getView must run before the lifecycle methods, which use the array
 * controller it creates.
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
import fr.elteren.localservices.remote.arraycontrollers.cinema.MoviesInTheaterArrayController;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;

import java.util.ArrayList;

public final class MoviesNearController implements MoviesControllerProtocol {

	//
	// -----------------------------------------------------------------------------------------------------------------
	// MARK: - Variables
	// -----------------------------------------------------------------------------------------------------------------
	//
	
	private Activity activity = null;
	private View currentView = null;
	/**
	 * Wall-clock millis of the last request started by tabContainerDidResume; it stays 0 until
	 * then, so the first check measures the whole current epoch time.
	 */
	private long lastAutoRefresh = 0;

	private MoviesInTheaterArrayController moviesNearArrayController = null;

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
	
	public MoviesNearController(Activity p_activity) {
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
		// Only the first call inflates and wires everything; later calls return the cached view,
		// so listeners, adapter and array controller are created once per instance.
		if (this.currentView == null) {
			LayoutInflater l_inflater = this.activity.getLayoutInflater();
			View l_view = l_inflater.inflate(R.layout.movies_coming_soon_near_screen, null);

			this.moviesNearArrayController = new MoviesInTheaterArrayController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), this.activity);

			this.moviesNearArrayController.setDelayListRequestsOnConnectionError(true);
			// The handlers use view fields that are assigned further down in this method; that
			// holds because no request is started until tabContainerDidResume at the end of
			// getView.
			this.moviesNearArrayController.setUpdateHandler(new RemoteUpdateHandler() {
				@Override
				public void willBeginUpdate() {
					MoviesNearController.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Starting an update hides the empty text and any error header left
							// over from a previous failure while the progress views show.
							MoviesNearController.this.refreshFooterView.setVisibility(View.VISIBLE);
							MoviesNearController.this.refreshHeaderView.setVisibility(View.VISIBLE);
							MoviesNearController.this.emptyView.setVisibility(View.GONE);
							MoviesNearController.this.errorHeaderView.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void didEndUpdate() {
					MoviesNearController.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MoviesNearController.this.refreshFooterView.setVisibility(View.GONE);
							MoviesNearController.this.refreshHeaderView.setVisibility(View.GONE);
						}
					});
				}
			});
			this.moviesNearArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock() {
				@Override
				public void onComplete(Object p_identifier, RippleError p_error) {

					// A null identifier counts as a failure just like a non-null error; the
					// adapter is left as it was, so with 12 movies already loaded the grid keeps
					// them and only the error header appears.
					if (p_identifier == null || p_error != null) {

						MoviesNearController.this.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MoviesNearController.this.errorHeaderView.setVisibility(View.VISIBLE);

								if (MoviesNearController.this.moviesNearArrayController.getArrangedObjects().isEmpty()) {
									MoviesNearController.this.emptyView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
					else {
						MoviesNearController.this.reloadData();
					}
				}
			});

			GridView l_gridView = ((GridView) l_view.findViewById(R.id.gridView));
			// The adapter holds a copy of the controller's arranged objects, which the requests refill
			// off the UI thread; reloadData copies the new results in on the UI thread.
			this.adapter = new MoviesListAdapter(this.activity, R.layout.movies_coming_soon_grid_cell, new ArrayList<Movie>(this.moviesNearArrayController.getArrangedObjects()));
			l_gridView.setAdapter(this.adapter);
			this.refreshHeaderView = (TextView) l_view.findViewById(R.id.refresh_header);
			this.errorHeaderView = (TextView) l_view.findViewById(R.id.error_header);
			this.emptyView = (TextView) l_view.findViewById(R.id.emptytext);
			this.emptyView.setVisibility(View.GONE);
			this.refreshFooterView = (LinearLayout) l_view.findViewById(R.id.local_list_in_progress);
			l_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The item comes from the adapter's own copy, so a tap maps to what the grid
					// shows even if the controller's list has since changed; null or non-Movie
					// items are ignored.
					Object l_item = MoviesNearController.this.adapter.getItem(position);
					if (l_item != null && l_item instanceof Movie) {

						Movie l_movie = (Movie) l_item;

						Intent myIntent = new Intent(MoviesNearController.this.activity, MovieDetailsActivity.class);
						myIntent.putExtra(MovieDetailsActivity.EXTRA_SELECTED_MOVIE_ID, l_movie.getIdentifier());

						MoviesNearController.this.activity.startActivity(myIntent);
					}
				}
			});

			this.currentView = l_view;

			// Registers the connectivity receiver and starts the first request; the host's later
			// pause must unregister it.
			this.tabContainerDidResume();
		}
		return this.currentView;
	}

	/**
	 * Posts to the UI thread, where the empty text is shown exactly when the controller holds no
	 * movies, then the adapter is cleared and refilled from the controller's current list.
	 */
	private final void reloadData() {
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MoviesNearController.this.emptyView.setVisibility((MoviesNearController.this.moviesNearArrayController.getArrangedObjects().isEmpty()) == true ? View.VISIBLE : View.GONE);
				MoviesNearController.this.adapter.clear();
				MoviesNearController.this.adapter.addAll(MoviesNearController.this.moviesNearArrayController.getArrangedObjects());
			}
		});
	}

	@Override
	public final void tabContainerDidResume() {
		// Registered on every resume, so each resume must be paired with tabContainerDidPause;
		// Android's unregisterReceiver throws if the receiver is not registered.
		this.activity.registerReceiver(this.moviesNearArrayController.getConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// -- Refresh

		long l_nowInMillis = System.currentTimeMillis();
		// The comparison is strict: with a threshold of T ms, a resume T + 1 ms after the last
		// request refreshes, and one exactly T ms later does not.
		if ((l_nowInMillis - this.lastAutoRefresh) > TabbedActivity.TIME_BEFORE_AUTO_UPDATE) {

			// Stored before the request starts, so the interval counts from when a request began,
			// whether or not it later succeeds.
			this.lastAutoRefresh = l_nowInMillis;

			this.moviesNearArrayController.remoteList();
		}
	}

	@Override
	public final void tabContainerDidPause() {
		this.activity.unregisterReceiver(this.moviesNearArrayController.getConnectivityReceiver());
	}

	@Override
	public final void onDestroy() {
		// Only the array controller is released here; the connectivity receiver depends on
		// tabContainerDidPause having run.
		this.moviesNearArrayController.destroy();
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// This tab adds no options menu entries and handles no menu items, so both menu methods
		// return false.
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
