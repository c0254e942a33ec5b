/*
 * Builds a favorites tab that shows one of two screens. With no favorites it lists nearby
 * theaters; with favorites it shows showtimes for the favorite theaters, grouped into sections,
 * with a footer that loads further ranges. getView builds everything once: it inflates both
 * containers, gives each remote array controller an update handler (refresh indicators) and a
 * completion block (reload or error state), then runs the first query, the resume refresh and the
 * choice of mode. All view changes are posted through runOnUiThread, so callbacks may run on any
 * thread. tabContainerDidResume and tabContainerDidPause register and unregister connectivity
 * receivers, so calls to them must alternate.
 */
package fr.elteren.localkit.cinema.showtimes.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.moviedetails.MovieDetailsActivity;
import fr.elteren.localkit.cinema.showtimes.adapters.ShowtimeListAdapter;
import fr.elteren.localkit.cinema.theaterdetails.TheaterDetailsActivity;
import fr.elteren.localkit.cinema.theaters.adapters.TheatersAdapter;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.adapters.SectionGroupAdapter;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.models.cinema.Showtime;
import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.remote.arraycontrollers.cinema.IncomingShowtimesArrayController;
import fr.elteren.localservices.remote.arraycontrollers.cinema.TheatersNearArrayController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;

/**
 * Every field except activity stays null until getView has run, so tabContainerDidResume,
 * tabContainerDidPause and onDestroy assume getView was called first.
 */
final public class ShowtimesInFavoritesController implements ShowtimesControllerProtocol, FavoritesCoordinator.FavoritesObserver {
	private Activity                                activity                                   = null;
	private ViewGroup                               currentView                                = null;
	/**
	 * Fetched once in getView; while it is still null, favoritesDataChanged ignores favorites
	 * events.
	 */
	private List<Bookmarkable>                      favorites                                  = null;
	private ViewGroup                               showtimesDataContainer                     = null;
	/**
	 * Millisecond timestamp of the last showtimes request. It starts at 0, so the first
	 * elapsed-time check in tabContainerDidResume measures from the epoch.
	 */
	private long                                    showtimesInFavoritesLastAutoRefresh        = 0L;
	private IncomingShowtimesArrayController        showtimesInFavoritesArrayController        = null;
	private SectionGroupAdapter                     showtimesInFavoritesAdapter                = null;
	/**
	 * The data_ views live in the showtimes container, and the nodata_ views below live in the
	 * theaters container.
	 */
	private TextView                                data_emptyView                             = null;
	private LinearLayout data_refreshFooterView    = null;
	private TextView                                data_refreshHeaderView                     = null;
	private TextView                                data_errorHeaderView                       = null;
	private ViewGroup                               theatersDataContainer                      = null;
	private long                                    theatersNearLastAutoRefresh                = 0L;
	private TheatersNearArrayController             theatersNearArrayController                = null;
	private TheatersAdapter<Theater>                theatersNearAdapter                        = null;
	private TextView                                nodata_emptyView                           = null;
	private LinearLayout nodata_refreshFooterView  = null;
	private TextView                                nodata_refreshHeaderView                   = null;
	private TextView                                nodata_errorHeaderView                     = null;
	private LinearLayout              moreShowtimesView                      = null;
	/**
	 * Besides showing progress, its visibility tells the more-showtimes click handler whether a
	 * page request is already pending.
	 */
	private ProgressBar moreShowtimesProgress          = null;
	/**
	 * Starts as null, so the first setMode call always differs from it and installs a container.
	 */
	private FavoritesMode                           mode                                       = null;

	/**
	 * Only keeps the activity; all views and controllers are created later by getView.
	 */
	public ShowtimesInFavoritesController(Activity activity) {
		super();
		this.activity = activity;
	}

	// ==========================================================================
	// MARK: - Public Interface
	// ==========================================================================

	public final View getView() {
		// The view tree is built only on the first call; later calls return the same LinearLayout,
		// whose child setMode swaps.
		if (this.currentView == null) {
			this.currentView = new LinearLayout(this.activity);
			LayoutInflater li = this.activity.getLayoutInflater();

			// Data container
			this.showtimesDataContainer = (ViewGroup) li.inflate(R.layout.showtimes_soon_favorites_screen, /*root*/null);
			// The same layout is inflated twice, giving two separate trees with the same ids, so
			// each findViewById call below must target the matching container.
			this.theatersDataContainer = (ViewGroup) li.inflate(R.layout.showtimes_soon_favorites_screen, /*root*/null);

			// Favorites
			this.favorites = FavoritesCoordinator.getInstance().getFavorites();

			//
			// Data Theaters
			//

			this.theatersNearArrayController = new TheatersNearArrayController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), this.activity);
			this.theatersNearArrayController.setDelayListRequestsOnConnectionError(true);
			this.theatersNearArrayController.setUpdateHandler(new RemoteUpdateHandler() {
				// Before a request, shows both refresh indicators and hides the empty and error
				// views so they don't show stale state.
				public void willBeginUpdate() {
					ShowtimesInFavoritesController.this.activity.runOnUiThread(new Runnable() {
						public void run() {
							Log.d("showtimesInFavorites", "noFavoriteArrayController willBeginUpdate");
							ShowtimesInFavoritesController.this.nodata_refreshFooterView.setVisibility(View.VISIBLE);
							ShowtimesInFavoritesController.this.nodata_refreshHeaderView.setVisibility(View.VISIBLE);
							ShowtimesInFavoritesController.this.nodata_emptyView.setVisibility(View.GONE);
							ShowtimesInFavoritesController.this.nodata_errorHeaderView.setVisibility(View.GONE);
						}
					});
				}

				// Only hides the indicators; the completion block decides whether the empty or
				// error view appears.
				public void didEndUpdate() {
					ShowtimesInFavoritesController.this.activity.runOnUiThread(new Runnable() {
						public void run() {
							Log.d("showtimesInFavorites", "noFavoriteArrayController didEndUpdate");
							ShowtimesInFavoritesController.this.nodata_refreshFooterView.setVisibility(View.GONE);
							ShowtimesInFavoritesController.this.nodata_refreshHeaderView.setVisibility(View.GONE);
						}
					});
				}
			});
			this.theatersNearArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock() {
				public void onComplete(final Object result, final RippleError error) {
					Log.d("showtimesInFavorites", "noFavoriteArrayController onComplete result=" + result + " error=" + error);
					// Success means a non-null result and no error. On failure the error header is
					// shown, but the empty text appears only when the controller holds no
					// theaters, so earlier results stay visible.
					if ((result != null) && (error == null)) {
						ShowtimesInFavoritesController.this.reloadDataTheaters();
					} else {
						ShowtimesInFavoritesController.this.activity.runOnUiThread(new Runnable() {
							public void run() {
								ShowtimesInFavoritesController.this.nodata_errorHeaderView.setVisibility(View.VISIBLE);
								if (ShowtimesInFavoritesController.this.theatersNearArrayController.getArrangedObjects().isEmpty()) {
									ShowtimesInFavoritesController.this.nodata_emptyView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			});

			final ListView theatersListView = (ListView) this.theatersDataContainer.findViewById(R.id.listView);
			TextView favoriteLabel = new TextView(this.activity);
			favoriteLabel.setText(R.string.showtimes_nofavorite);
			favoriteLabel.setTextColor(this.activity.getResources().getColor(R.color.white));
			favoriteLabel.setTextSize(15);
			favoriteLabel.setGravity(Gravity.CENTER_HORIZONTAL);
			favoriteLabel.setTypeface(Typeface.DEFAULT_BOLD);
			favoriteLabel.setPadding(10, 10, 10, 15);

			// Added as a non-selectable header, so it counts in getHeaderViewsCount and shifts
			// item positions by one.
			theatersListView.addHeaderView(favoriteLabel, null, false);
			// A copy, refreshed on the UI thread: the controller refills its own list on an HTTP thread.
			this.theatersNearAdapter = new TheatersAdapter<Theater>(this.activity, R.layout.theaters_near_cell, new ArrayList<Theater>(this.theatersNearArrayController.getArrangedObjects()));
			theatersListView.setAdapter(this.theatersNearAdapter);

			this.nodata_refreshHeaderView = (TextView) this.theatersDataContainer.findViewById(R.id.refresh_header);
			this.nodata_errorHeaderView = (TextView) this.theatersDataContainer.findViewById(R.id.error_header);
			this.nodata_emptyView = (TextView) this.theatersDataContainer.findViewById(R.id.emptytext);
			this.nodata_emptyView.setText(R.string.theaters_no_theater);
			this.nodata_emptyView.setVisibility(View.GONE);
			this.nodata_refreshFooterView = (LinearLayout) this.theatersDataContainer.findViewById(R.id.list_in_progress);

			theatersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public final void onItemClick(AdapterView<?> av, View v, int position, long id) {
					// Converts the list position to an adapter index; with the single header, a
					// tap at position 1 reads adapter item 0.
					position = position - theatersListView.getHeaderViewsCount();
					Object selectedObject = ShowtimesInFavoritesController.this.theatersNearAdapter.getItem(position);
					// Only a Theater opens the details screen, passing its identifier as the
					// extra.
					if (selectedObject != null && selectedObject instanceof Theater) {
						Theater theater = (Theater) selectedObject;
						Intent myIntent = new Intent(ShowtimesInFavoritesController.this.activity, TheaterDetailsActivity.class);
						myIntent.putExtra(TheaterDetailsActivity.EXTRA_SELECTED_THEATER_ID, theater.getIdentifier());
						ShowtimesInFavoritesController.this.activity.startActivity(myIntent);
					}
				}
			});

			//
			// Some Favorites Mode
			//

			// Data variables
			this.showtimesInFavoritesAdapter = new SectionGroupAdapter(this.activity);
			this.showtimesInFavoritesArrayController = new IncomingShowtimesArrayController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), this.activity);
			this.showtimesInFavoritesArrayController.setDelayListRequestsOnConnectionError(true);
			// Requests are made in ranges. The footer click advances the range with setNextRange,
			// and tabContainerDidResume goes back to the first one with resetRange.
			this.showtimesInFavoritesArrayController.setListWithRange(true);
			this.showtimesInFavoritesArrayController.setUpdateHandler(new RemoteUpdateHandler() {
				public void willBeginUpdate() {
					ShowtimesInFavoritesController.this.activity.runOnUiThread(new Runnable() {
						public void run() {
							Log.d("showtimesInFavorites", "someFavoriteArrayController willBeginUpdate");
							ShowtimesInFavoritesController.this.data_refreshFooterView.setVisibility(View.VISIBLE);
							ShowtimesInFavoritesController.this.data_refreshHeaderView.setVisibility(View.VISIBLE);
							ShowtimesInFavoritesController.this.data_emptyView.setVisibility(View.GONE);
							ShowtimesInFavoritesController.this.data_errorHeaderView.setVisibility(View.GONE);
						}
					});
				}

				public void didEndUpdate() {
					ShowtimesInFavoritesController.this.activity.runOnUiThread(new Runnable() {
						public void run() {
							Log.d("showtimesInFavorites", "someFavoriteArrayController didEndUpdate");
							ShowtimesInFavoritesController.this.data_refreshFooterView.setVisibility(View.GONE);
							ShowtimesInFavoritesController.this.data_refreshHeaderView.setVisibility(View.GONE);
						}
					});
				}
			});
			this.showtimesInFavoritesArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock() {
				public void onComplete(final Object result, final RippleError error) {
					ShowtimesInFavoritesController.this.activity.runOnUiThread(new Runnable() {
						public void run() {
							// Hidden after every completion, success or failure, which lets the
							// more-showtimes footer accept a click again.
							ShowtimesInFavoritesController.this.moreShowtimesProgress.setVisibility(View.INVISIBLE);
						}
					});
					if ((result != null) && (error == null)) {
						ShowtimesInFavoritesController.this.reloadDataShowtimes();
					} else {
						ShowtimesInFavoritesController.this.activity.runOnUiThread(new Runnable() {
							public void run() {
								ShowtimesInFavoritesController.this.data_errorHeaderView.setVisibility(View.VISIBLE);
								if (ShowtimesInFavoritesController.this.showtimesInFavoritesArrayController.getArrangedObjects().isEmpty()) {
									ShowtimesInFavoritesController.this.data_emptyView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			});

			// Listview
			final ListView showtimesListView = (ListView) this.showtimesDataContainer.findViewById(R.id.listView);
			View footer = li.inflate(R.layout.showtimes_soon_footer, /*root*/null);
			// Added before setAdapter, which older Android ListView versions require for footers.
			showtimesListView.addFooterView(footer);
			showtimesListView.setAdapter(this.showtimesInFavoritesAdapter);
			this.moreShowtimesProgress = (ProgressBar) footer.findViewById(R.id.more_showtimes_progress_bar);
			this.moreShowtimesView = (LinearLayout) footer.findViewById(R.id.more_showtimes);
			// Stays hidden until reloadDataShowtimes finds that more showtimes can be fetched.
			this.moreShowtimesView.setVisibility(View.GONE);
			this.moreShowtimesView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// While the progress bar is visible a range request is pending, so repeated
					// taps don't start extra requests.
					if (ShowtimesInFavoritesController.this.moreShowtimesProgress.getVisibility() != View.VISIBLE) {
						ShowtimesInFavoritesController.this.moreShowtimesProgress.setVisibility(View.VISIBLE);
						ShowtimesInFavoritesController.this.showtimesInFavoritesArrayController.setNextRange();
						ShowtimesInFavoritesController.this.showtimesInFavoritesArrayController.remoteList();
					}
				}
			});

			// Textview
			this.data_refreshHeaderView = (TextView) this.showtimesDataContainer.findViewById(R.id.refresh_header);
			this.data_errorHeaderView = (TextView) this.showtimesDataContainer.findViewById(R.id.error_header);
			this.data_emptyView = (TextView) this.showtimesDataContainer.findViewById(R.id.emptytext);
			this.data_emptyView.setVisibility(View.GONE);
			this.data_refreshFooterView = (LinearLayout) this.showtimesDataContainer.findViewById(R.id.list_in_progress);
			showtimesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public final void onItemClick(AdapterView<?> av, View v, int position, long id) {
					// No header views are added to this list, so the offset is normally 0.
					position = position - showtimesListView.getHeaderViewsCount();
					Object selectedObject = ShowtimesInFavoritesController.this.showtimesInFavoritesAdapter.getItem(position);
					// Only a Showtime opens movie details; any other row type is ignored.
					if (selectedObject != null && selectedObject instanceof Showtime) {
						Showtime showtime = (Showtime) selectedObject;
						Intent myIntent = new Intent(ShowtimesInFavoritesController.this.activity, MovieDetailsActivity.class);
						myIntent.putExtra(MovieDetailsActivity.EXTRA_SELECTED_SHOWTIME_ID, showtime.getIdentifier());
						ShowtimesInFavoritesController.this.activity.startActivity(myIntent);
					}
				}
			});

			// Screen
			updateSomeFavoritesArrayControllerQuery();
			// Also registers both connectivity receivers, so a later tabContainerDidPause has
			// receivers to unregister.
			this.tabContainerDidResume();
			// Runs last, because setMode needs currentView and both containers already built.
			this.computeMode();
		}
		return this.currentView;
	}

	// ==========================================================================
	// MARK: - Data loading
	// ==========================================================================

	private final void updateSomeFavoritesArrayControllerQuery() {
		// Keeps only Theater favorites; the HashSet drops any theater bookmarked twice according
		// to its equals and hashCode.
		Set<Theater> theaters = new HashSet<Theater>();
		for (Bookmarkable bmk : this.favorites) {
			if (bmk instanceof Theater) {
				theaters.add((Theater) bmk);
			}
		}
		// The set is passed even when empty, which replaces the controller's previous theaters. A
		// request is sent only when at least one theater is left.
		this.showtimesInFavoritesArrayController.setTheaters(theaters);
		if (!theaters.isEmpty()) {
			this.showtimesInFavoritesLastAutoRefresh = System.currentTimeMillis();
			this.showtimesInFavoritesArrayController.remoteList();
		}
	}

	/**
	 * All reads and writes happen inside the posted runnable, so the adapter's copy changes only
	 * on the UI thread and the empty text follows the controller's list at that moment.
	 */
	private final void reloadDataTheaters() {
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				ShowtimesInFavoritesController.this.nodata_emptyView.setVisibility(ShowtimesInFavoritesController.this.theatersNearArrayController.getArrangedObjects().isEmpty() ? View.VISIBLE : View.GONE);
				// Clearing before addAll replaces the copy rather than appending to it.
				ShowtimesInFavoritesController.this.theatersNearAdapter.clear();
				ShowtimesInFavoritesController.this.theatersNearAdapter.addAll(ShowtimesInFavoritesController.this.theatersNearArrayController.getArrangedObjects());
			}
		});
	}

	/**
	 * Grouping runs on the calling thread; only the adapter rebuild is posted to the UI thread.
	 */
	private final void reloadDataShowtimes() {
		// Group showtimes into sections by their section title
		final List<String> sectionsTitles = new ArrayList<String>();
		// Consecutive showtimes whose titles match ignoring case share a section. For titles
		// "Today", "today", "Tomorrow", this gives section "Today" with 2 showtimes and section
		// "Tomorrow" with 1, keeping the first casing seen.
		final Map<String, List<Showtime>> sections = new HashMap<String, List<Showtime>>();

		String currentSectionTitle = null;
		List<Showtime> currentEventList = null;

		for (Showtime showtime : this.showtimesInFavoritesArrayController.getArrangedObjects()) {
			if (currentSectionTitle == null) {
				// The first showtime sets the title; currentEventList is still null, so a section
				// is opened just below.
				currentSectionTitle = showtime.getSectionTitle();
			} else if (!currentSectionTitle.equalsIgnoreCase(showtime.getSectionTitle())) {
				// New section
				currentSectionTitle = showtime.getSectionTitle();
				// Clearing the list forces the block below to open a new section under the new
				// title.
				currentEventList = null;
			}

			if (currentEventList == null) {
				currentEventList = new ArrayList<Showtime>();
				sectionsTitles.add(currentSectionTitle);
				sections.put(currentSectionTitle, currentEventList);
			}

			// Feed current event list
			currentEventList.add(showtime);
		}

		// Reload view and display
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				// Sections are rebuilt from scratch each time, each with its own
				// ShowtimeListAdapter over that section's list.
				ShowtimesInFavoritesController.this.showtimesInFavoritesAdapter.removeAllSections();
				// For each section title, create a section with its own showtime adapter
				for (String sectionTitle : sectionsTitles) {
					Map<String, String> section = ShowtimesInFavoritesController.this.showtimesInFavoritesAdapter.createSectionHeader(sectionTitle, "");
					List<Showtime> objects = sections.get(sectionTitle);
					ShowtimesInFavoritesController.this.showtimesInFavoritesAdapter.addSection(section, new ShowtimeListAdapter(ShowtimesInFavoritesController.this.activity, R.layout.showtime_cell, objects));
				}

				// ..Then refresh.
				ShowtimesInFavoritesController.this.showtimesInFavoritesAdapter.notifyDataSetChanged();
				// An empty result shows the empty text, whether this reload came from a first
				// request or from a later range.
				ShowtimesInFavoritesController.this.data_emptyView.setVisibility(ShowtimesInFavoritesController.this.showtimesInFavoritesArrayController.getArrangedObjects().isEmpty() ? View.VISIBLE : View.GONE);
				// The more footer shows only if the controller has not retrieved everything and
				// holds at least one showtime. An empty list hides it even if more could exist.
				boolean canListMore = !ShowtimesInFavoritesController.this.showtimesInFavoritesArrayController.isHasRetrievedAll() && (ShowtimesInFavoritesController.this.showtimesInFavoritesArrayController.getArrangedObjects().size() > 0);
				ShowtimesInFavoritesController.this.moreShowtimesView.setVisibility(canListMore ? View.VISIBLE : View.GONE);
			}
		});
	}

	public final void tabContainerDidResume() {
		// One timestamp is used for both refresh checks below.
		long nowInMillis = System.currentTimeMillis();
		// Resuming of showtimesInFavoritesArrayController connectivity
		this.activity.registerReceiver(this.showtimesInFavoritesArrayController.getConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Refresh content
		if ((nowInMillis - this.showtimesInFavoritesLastAutoRefresh) > TabbedActivity.TIME_BEFORE_AUTO_UPDATE && !FavoritesCoordinator.getInstance().getFavorites().isEmpty()) {
			this.showtimesInFavoritesLastAutoRefresh = nowInMillis;
			this.showtimesInFavoritesArrayController.resetRange();
			this.showtimesInFavoritesArrayController.remoteList();
		}

		// Resuming of theatersNearArrayController connectivity
		this.activity.registerReceiver(this.theatersNearArrayController.getConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Refresh content
		if ((nowInMillis - this.theatersNearLastAutoRefresh) > TabbedActivity.TIME_BEFORE_AUTO_UPDATE) {
			// Refresh list
			this.theatersNearLastAutoRefresh = nowInMillis;
			// Nearby theaters follow the same elapsed-time rule, whatever the favorites.
			this.theatersNearArrayController.remoteList();
		}
	}

	/**
	 * Android's unregisterReceiver throws IllegalArgumentException for a receiver that isn't
	 * registered, so each call needs a matching earlier tabContainerDidResume.
	 */
	public final void tabContainerDidPause() {
		// Pausing of showtimesInFavoritesArrayController connectivity
		this.activity.unregisterReceiver(this.showtimesInFavoritesArrayController.getConnectivityReceiver());
		// Pausing of theatersNearArrayController connectivity
		this.activity.unregisterReceiver(this.theatersNearArrayController.getConnectivityReceiver());
	}

	/**
	 * Destroys both controllers; it requires getView to have created them.
	 */
	public final void onDestroy() {
		this.showtimesInFavoritesArrayController.destroy();
		this.theatersNearArrayController.destroy();
	}

	public final boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false adds nothing to the options menu.
		return false;
	}

	public final boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves menu item handling to others.
		return false;
	}

	public final void onOptionsMenuClosed(Menu menu) {
	}

	/**
	 * Queries are ignored; the list depends only on favorites.
	 */
	public final void setQuery(String query) {
	}

	// ==========================================================================
	// MARK: - Modes
	// ==========================================================================

	private final void computeMode() {
		// Any kind of bookmark counts here, so favorites with no Theater still select
		// SOME_FAVORITES, while the showtimes query gets an empty theater set.
		if (this.favorites.size() == 0) {
			setMode(FavoritesMode.NO_FAVORITE);
		} else {
			setMode(FavoritesMode.SOME_FAVORITES);
		}
	}

	// ==========================================================================
	// MARK: - Favorites modes
	// ==========================================================================

	/**
	 * FavoritesObserver protocol
	 */
	public final void itemWasMarkedAsFavorite(Bookmarkable item) {
		// Marking and unmarking both go through favoritesDataChanged, so mode and query update the
		// same way.
		favoritesDataChanged();
	}

	public final void itemWasUnmarkedAsFavorite(Bookmarkable item) {
		favoritesDataChanged();
	}

	// ==========================================================================
	// MARK: - Data model
	// ==========================================================================

	private enum FavoritesMode {
		/**
		 * NO_FAVORITE shows the nearby-theaters container; SOME_FAVORITES shows the showtimes
		 * container.
		 */
		NO_FAVORITE, SOME_FAVORITES
	}

	private final void setMode(FavoritesMode newMode) {
		// Views are swapped only on a real change. removeAllViews followed by one addView keeps
		// exactly one container attached.
		if (this.mode != newMode) {
			this.mode = newMode;
			this.currentView.removeAllViews();
			if (this.mode == FavoritesMode.NO_FAVORITE) {
				this.currentView.addView(this.theatersDataContainer);
			} else if (this.mode == FavoritesMode.SOME_FAVORITES) {
				this.currentView.addView(this.showtimesDataContainer);
			}
			this.currentView.requestLayout();
		}
	}

	private final void favoritesDataChanged() {
		// Favorites events before getView are ignored, because the mode and query views don't
		// exist yet.
		if (this.favorites != null) {
			computeMode();
			updateSomeFavoritesArrayControllerQuery();
		}
	}
}
