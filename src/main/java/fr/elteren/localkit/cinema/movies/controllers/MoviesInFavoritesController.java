/*
 * Shows one section per favorite theater, listing that theater's movies three per row. Setup
 * happens lazily in getView, which does four things: it subscribes to favorite changes, creates a
 * remote array controller per favorite, registers each one's connectivity receiver and starts a
 * fetch. Each successful fetch calls reloadData, which rebuilds every section on the UI thread.
 * Marking or unmarking a favorite adds or drops a controller. tabContainerDidResume and onDestroy
 * iterate arrayControllers, which exists only after getView has run.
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
import android.widget.ListView;
import android.widget.TextView;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RemoteArrayController;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.moviedetails.MovieDetailsActivity;
import fr.elteren.localkit.cinema.movies.adapters.MoviesInFavoriteTheaterListAdapter;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.adapters.SectionGroupAdapter;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.remote.arraycontrollers.cinema.MoviesInTheaterArrayController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;

public final class MoviesInFavoritesController implements MoviesControllerProtocol, FavoritesCoordinator.FavoritesObserver {

	// Properties
	private Activity activity = null;
	private View currentView = null;
	private TextView emptyView = null;
	private SectionGroupAdapter sectionsAdapter = null;
	private Map<Bookmarkable, MoviesInTheaterArrayController> arrayControllers = null;
	private Map<Bookmarkable, MoviesInFavoriteTheaterListAdapter> adapters = null;
	/**
	 * Starts at 0, so the first resume always counts as overdue and refetches.
	 */
	private long lastAutoRefresh = 0;
	
	public MoviesInFavoritesController(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final View getView() {
		if (this.currentView == null) {
	        LayoutInflater li = this.activity.getLayoutInflater();
	        View container = li.inflate(R.layout.movies_coming_soon_favorites_screen, null);
	        ListView listView = (ListView) container.findViewById(R.id.listView);
	        this.sectionsAdapter = new SectionGroupAdapter(this.activity);
	        listView.setAdapter(this.sectionsAdapter);
	        // Empty view
	        this.emptyView = (TextView) container.findViewById(R.id.emptytext);
	        this.emptyView.setVisibility(View.GONE);
	        // Observe favorites
            FavoritesCoordinator.getInstance().addObserver(this);
            // Create array controllers
            this.arrayControllers = new HashMap<Bookmarkable, MoviesInTheaterArrayController>();
            // Every favorite is later cast to Theater, so favorites reaching this controller must
            // be theaters.
            for (Bookmarkable bookmarkedItem : FavoritesCoordinator.getInstance().getFavorites()) {
            	this.registerFavoriteTheater(bookmarkedItem);
            }
            // Create adapters
            this.adapters = new HashMap<Bookmarkable, MoviesInFavoriteTheaterListAdapter>();
	        // Persist
	        this.currentView = container;
	        // Builds sections from whatever lists the controllers already hold, possibly empty.
	        // tabContainerDidResume then refetches each list, because lastAutoRefresh is still 0.
	        this.reloadData();
	        this.tabContainerDidResume();
		}
		return this.currentView;
	}
	
	private final void registerFavoriteTheater(Bookmarkable bookmarkedItem) {
		final MoviesInTheaterArrayController arrayController = new MoviesInTheaterArrayController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), this.activity);
        arrayController.setDelayListRequestsOnConnectionError(true);
        arrayController.setListCompletionBlock(new ArrayControllerCompletionBlock() {
			@Override
			public void onComplete(Object result, RippleError error) {
				// A failed or null fetch triggers no reload, so the previous sections stay on
				// screen.
				if (result != null && error == null)
					MoviesInFavoritesController.this.reloadData();
			}
		});
        arrayController.setTheater((Theater) bookmarkedItem);
        // The receiver stays registered until the theater is unmarked or onDestroy runs; both of
        // those unregister it.
        this.activity.registerReceiver(arrayController.getConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        this.arrayControllers.put(bookmarkedItem, arrayController);
        arrayController.remoteList();
	}
	
	private final void reloadData() {
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				// Every reload rebuilds all sections with a fresh adapter per theater. Sections
				// follow HashMap key order, so their order is not fixed.
				MoviesInFavoritesController.this.sectionsAdapter.removeAllSections();
				for (Bookmarkable bookmarkable : MoviesInFavoritesController.this.arrayControllers.keySet()) {
					// Create the section
					Theater theater = (Theater) bookmarkable;
					// The header carries the theater name and an empty second string.
					Map<String, String> section = MoviesInFavoritesController.this.sectionsAdapter.createSectionHeader(theater.getName(), "");
					// Get the list of movies in this theater
					// A copy: the controller refills its list on an HTTP thread, which must not change
					// the count under the list view before this reload runs.
					List<Movie> objects = new ArrayList<Movie>(MoviesInFavoritesController.this.arrayControllers.get(bookmarkable).getArrangedObjects());
					// Create adapter and redraw it
					MoviesInFavoriteTheaterListAdapter adapter = new MoviesInFavoriteTheaterListAdapter(MoviesInFavoritesController.this.activity, R.layout.movies_coming_soon_favorites_row_grid_cell, objects);
					MoviesInFavoritesController.this.adapters.put(bookmarkable, adapter);
					adapter.setHandler(new MoviesInFavoriteTheaterListAdapter.MoviesInFavoriteTheaterHandler() {
						public void didSelectMovie(Movie movie) {
							Log.d(MoviesInFavoritesController.class.getName(), "just select movie : " + movie.getTitle());
			                // Go to movie details screen
			                if (movie != null) {
			                	Intent myIntent = new Intent(MoviesInFavoritesController.this.activity, MovieDetailsActivity.class);
			                	// Only the movie identifier is passed to the details screen.
			                	myIntent.putExtra(MovieDetailsActivity.EXTRA_SELECTED_MOVIE_ID, movie.getIdentifier());
			                	MoviesInFavoritesController.this.activity.startActivity(myIntent);
			                }
						}
					});
					// Add the section to the sections controller
					MoviesInFavoritesController.this.sectionsAdapter.addSection(section, adapter);
				}
				// Show if no favorites
				MoviesInFavoritesController.this.emptyView.setVisibility((MoviesInFavoritesController.this.arrayControllers.size() == 0 ? View.VISIBLE : View.GONE));
				// Reload the main table
				MoviesInFavoritesController.this.sectionsAdapter.notifyDataSetChanged();
	        }
		});
	}
	
	@Override
	public final void tabContainerDidResume() {
		long nowInMillis = System.currentTimeMillis();
		// Check if we should force refresh
		if (((nowInMillis - this.lastAutoRefresh) > TabbedActivity.TIME_BEFORE_AUTO_UPDATE)) {
			// 15 minutes
			this.lastAutoRefresh = nowInMillis;
			// Force refresh
			for (RemoteArrayController<Movie> arrayController : this.arrayControllers.values()) {
				arrayController.remoteList();
			}
		}
	}
	
	@Override
	public final void tabContainerDidPause() { }
	
	@Override
	public final void onDestroy() {
		// Stops favorite callbacks before unregistering each receiver registered in
		// registerFavoriteTheater.
		FavoritesCoordinator.getInstance().removeObserver(this);
		for (RemoteArrayController<Movie> arrayController : this.arrayControllers.values()) {
			this.activity.unregisterReceiver(arrayController.getConnectivityReceiver());
		}
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public final void onOptionsMenuClosed(Menu menu) { }

	@Override
	public final void itemWasMarkedAsFavorite(Bookmarkable item) {
		// Called only after getView has subscribed this observer, so arrayControllers exists. The
		// reload shows the new theater at once, with an empty section until its fetch completes
		// and reloads again.
		this.registerFavoriteTheater(item);
		this.reloadData();
	}

	@Override
	public final void itemWasUnmarkedAsFavorite(Bookmarkable item) {
		// Does nothing for items that were never registered here.
		if (this.arrayControllers != null) {
			RemoteArrayController<Movie> arrayController = this.arrayControllers.get(item);
			if (arrayController != null) {
				// Unregisters the receiver before dropping the controller, since after removal
				// onDestroy could no longer reach it.
				this.activity.unregisterReceiver(arrayController.getConnectivityReceiver());
				this.arrayControllers.remove(item);
				this.reloadData();
			}
		}
	}

}
