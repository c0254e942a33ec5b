/*
 * Shows the showtimes of one movie, grouped into titled sections in a list, and opens a detail
 * screen when a showtime is tapped. onCreate loads the movie named in the intent extras from the
 * local database and hands it, with the theaters extra, to an IncomingShowtimesArrayController.
 * That controller's update handler toggles the progress and error views, and its completion block
 * either rebuilds the sections through reloadData or shows the error header. onResume registers
 * the controller's connectivity receiver and starts a remote fetch at most once per
 * TabbedActivity.TIME_BEFORE_AUTO_UPDATE; onPause unregisters it. Favorite changes only redraw the
 * current rows.
 */
package fr.elteren.localkit.cinema.showtimes;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.moviedetails.MovieDetailsActivity;
import fr.elteren.localkit.cinema.showtimes.adapters.ShowtimeListAdapter;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.adapters.SectionGroupAdapter;
import fr.elteren.localkit.common.base.AdLocalBaseActivity;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.Showtime;
import fr.elteren.localservices.remote.arraycontrollers.cinema.IncomingShowtimesArrayController;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;

public final class ShowtimesForMovieActivity extends AdLocalBaseActivity implements FavoritesCoordinator.FavoritesObserver {

	/**
	 * Intent extra keys are prefixed with the class name so they cannot clash with other
	 * activities' extras; both values are read back as Strings.
	 */
	public static final String EXTRA_SELECTED_MOVIE_ID = ShowtimesForMovieActivity.class.getName() + ".extra.movieID";
	public static final String EXTRA_SELECTED_THEATERS_ID = ShowtimesForMovieActivity.class.getName() + ".extra.theatersID";

	private Movie movie = null;
	private String theaters = null;
	private IncomingShowtimesArrayController showtimesArrayController = null;
  private TextView emptyView = null;
	private LinearLayout refreshFooterView = null;
	private TextView refreshHeaderView = null;
	private TextView errorHeaderView = null;
  private SectionGroupAdapter sectionsAdapter = null;
	/**
	 * Wall-clock millis of the last fetch started by onResume; 0 until the first one.
	 */
	private long lastAutoRefresh = 0L;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  	
  	if (this.getIntent() != null && this.getIntent().getExtras() != null) {
  		String movieId = (String) this.getIntent().getExtras().get(EXTRA_SELECTED_MOVIE_ID);
  		// With no movie id extra, movie stays null and null is passed to the controller below.
  		if (movieId != null) {
  	  	try {
        	Dao<Movie, String> dao = LocalEntryPoint.getInstance().getCinemaDatabaseHelper().getMovieDao();
            // ORMLite's queryForId returns null when no row matches, and a SQLException is only
            // logged, so movie can be null here too.
            this.movie = dao.queryForId(movieId);
  	  	}
  	  	catch (final SQLException e) {
  	  		Log.e(MovieDetailsActivity.class.getName(), "exception while getting movie : "+e.getLocalizedMessage());
  	  	}
  		}
  		this.theaters = (String) this.getIntent().getExtras().get(EXTRA_SELECTED_THEATERS_ID);
  	}
  	
    final LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
  	// Inflating into a non-null root attaches the layout and returns that root, so contentView is
  	// the content group that the later findViewById calls search.
  	final View contentView = vi.inflate(R.layout.showtimes_for_movie_layout, getContentGroup());
    
  	this.sectionsAdapter = new SectionGroupAdapter(this);
  	
  	this.showtimesArrayController = new IncomingShowtimesArrayController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), this);
  	this.showtimesArrayController.setMovie(this.movie);
  	this.showtimesArrayController.setTheaters(this.theaters);
  	this.showtimesArrayController.setDelayListRequestsOnConnectionError(true);
  	
  	// Both callbacks read the view fields only when they run, so the fields assigned further down
  	// are set by then; runOnUiThread moves the visibility changes onto the UI thread.
  	this.showtimesArrayController.setUpdateHandler(new RemoteUpdateHandler() {
  		@Override public final void willBeginUpdate() {
  			ShowtimesForMovieActivity.this.runOnUiThread(new Runnable() {
  				@Override public final void run() {
		  			ShowtimesForMovieActivity.this.refreshFooterView.setVisibility(View.VISIBLE);
		  			ShowtimesForMovieActivity.this.refreshHeaderView.setVisibility(View.VISIBLE);
		  			ShowtimesForMovieActivity.this.emptyView.setVisibility(View.GONE);
		  			ShowtimesForMovieActivity.this.errorHeaderView.setVisibility(View.GONE);
  				}
  			});
  		}
			@Override public final void didEndUpdate() {
  			ShowtimesForMovieActivity.this.runOnUiThread(new Runnable() {
  				@Override public final void run() {
		  			ShowtimesForMovieActivity.this.refreshFooterView.setVisibility(View.GONE);
		  			ShowtimesForMovieActivity.this.refreshHeaderView.setVisibility(View.GONE);
  				}
  			});
			}
		});
  	
  	this.showtimesArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock() {
			@Override public final void onComplete(final Object object, final RippleError error) {
				// Success needs both a result and no error; on failure the current list is kept,
				// and the empty text appears only when nothing was loaded before.
				if (object != null && error == null) {
					ShowtimesForMovieActivity.this.reloadData();
				}
				else {
					ShowtimesForMovieActivity.this.runOnUiThread(new Runnable() {
						@Override public final void run() {
							ShowtimesForMovieActivity.this.errorHeaderView.setVisibility(View.VISIBLE);
			    		if (ShowtimesForMovieActivity.this.showtimesArrayController.getArrangedObjects().isEmpty()) {
			    			ShowtimesForMovieActivity.this.emptyView.setVisibility(View.VISIBLE);
			    		}								
						}
					});
				}
			}
		});
	  
		final ListView listView = (ListView) contentView.findViewById(R.id.listView);
		listView.setAdapter(this.sectionsAdapter);
		
		this.refreshHeaderView = (TextView) contentView.findViewById(R.id.refresh_header);
		this.errorHeaderView = (TextView) contentView.findViewById(R.id.error_header);
		this.emptyView = (TextView) contentView.findViewById(R.id.emptytext);
		this.emptyView.setVisibility(View.GONE);
		this.refreshFooterView = (LinearLayout) contentView.findViewById(R.id.local_list_in_progress);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			  final Object selectedObject = ShowtimesForMovieActivity.this.sectionsAdapter.getItem(position);
			  // Items that are not Showtime objects are ignored, so tapping them does nothing.
			  if (selectedObject != null && selectedObject instanceof Showtime) {
			  	final Showtime showtime = (Showtime)selectedObject;
			  	final Intent myIntent = new Intent(ShowtimesForMovieActivity.this, MovieDetailsActivity.class);
			  	// Only the showtime's identifier is passed; MovieDetailsActivity receives no movie
			  	// id from here.
			  	myIntent.putExtra(MovieDetailsActivity.EXTRA_SELECTED_SHOWTIME_ID, showtime.getIdentifier());
				  ShowtimesForMovieActivity.this.startActivity(myIntent);
			  }
			}
		});
  
		// Registered for the activity's lifetime and removed in onDestroy.
		FavoritesCoordinator.getInstance().addObserver(this);
	}
	
  /* PRIVATE API */
	
  private final void reloadData() {
  	// Sections are built off the UI thread in sectionsTitles, which keeps display order because
  	// the HashMap has none. Only the adapter update is posted to the UI thread.
  	final List<String> sectionsTitles = new ArrayList<String>();
  	final Map<String, List<Showtime>> sections = new HashMap<String, List<Showtime>>();
  	
  	String currentSectionTitle = null;
  	List<Showtime> currentEventList = null;
  	
		for (final Showtime showtime : this.showtimesArrayController.getArrangedObjects()) {
			
			// first showtime opens the first section
			if (currentSectionTitle == null) {
				currentSectionTitle = showtime.getSectionTitle();
			}
			else {
				// Each title is compared, ignoring case, only with the current section's title, so
				// a section is one run of adjacent showtimes. For example, "Today", "today",
				// "Tomorrow" gives "Today" with two showtimes and "Tomorrow" with one. The first
				// spelling in a run becomes the header and map key.
				if (!currentSectionTitle.equalsIgnoreCase(showtime.getSectionTitle())) {
					currentSectionTitle = showtime.getSectionTitle();        		
					// Clearing the list makes the next step open a new section for this title.
					currentEventList = null;
				}
			}

			if (currentEventList == null) {
				currentEventList = new ArrayList<Showtime>();
				sectionsTitles.add(currentSectionTitle);
				sections.put(currentSectionTitle, currentEventList);
			}
			
			currentEventList.add(showtime);
		}
    
		this.runOnUiThread(new Runnable() {
			@Override public final void run() {
		  	// The adapter is rebuilt from scratch on each reload rather than merged.
		  	ShowtimesForMovieActivity.this.sectionsAdapter.removeAllSections();
		
				for (final String sectionTitle : sectionsTitles) {
					final Map<String, String> section = ShowtimesForMovieActivity.this.sectionsAdapter.createSectionHeader(sectionTitle, "");
					final List<Showtime> objects = sections.get(sectionTitle);
					ShowtimesForMovieActivity.this.sectionsAdapter.addSection(section, new ShowtimeListAdapter(ShowtimesForMovieActivity.this, R.layout.showtime_cell, objects));
		    }
				ShowtimesForMovieActivity.this.sectionsAdapter.notifyDataSetChanged();
				// Emptiness is judged from the controller's arranged objects, not from the
				// sections built above.
				ShowtimesForMovieActivity.this.emptyView.setVisibility(ShowtimesForMovieActivity.this.showtimesArrayController.getArrangedObjects().isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
  }
  
	/* OVERRIDES */
	
	@Override protected final void onResume() {
		super.onResume();
		// Registered on every resume and paired with the unregister in onPause, so the receiver is
		// only active while the screen is in the foreground.
		this.registerReceiver(this.showtimesArrayController.getConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		long nowInMillis = System.currentTimeMillis();
		// Throttles automatic fetches. For a limit of 60000 ms, resuming 30 s after the last fetch
		// skips it, while resuming 90 s after starts a new one and resets the timestamp.
		if (nowInMillis-lastAutoRefresh > TabbedActivity.TIME_BEFORE_AUTO_UPDATE) {
			lastAutoRefresh = nowInMillis;
			this.showtimesArrayController.remoteList();
		}
	}
	
	@Override protected final void onPause() {
		super.onPause();
		this.unregisterReceiver(this.showtimesArrayController.getConnectivityReceiver());
	}
	
	@Override public final void onDestroy() {
		// The controller is destroyed and the observer removed before super.onDestroy.
		this.showtimesArrayController.destroy();
		FavoritesCoordinator.getInstance().removeObserver(this);
		super.onDestroy();
	}

	/* FavoritesObserver */

  @Override
  public void itemWasMarkedAsFavorite(final Bookmarkable item) { this.sectionsAdapter.notifyDataSetChanged(); }

  /**
   * Both favorite callbacks only redraw the existing rows; no data is reloaded.
   */
  @Override
  public void itemWasUnmarkedAsFavorite(final Bookmarkable item) { this.sectionsAdapter.notifyDataSetChanged(); }
  
}
