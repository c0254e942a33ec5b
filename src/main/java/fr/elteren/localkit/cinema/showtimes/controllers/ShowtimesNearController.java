/*
 * Builds the tab page that lists upcoming showtimes near the user and loads more of them page by
 * page through an IncomingShowtimesArrayController. getView inflates the layout once, connects the
 * controller's update handler and completion block to the progress, error and empty indicators,
 * and starts the first load through tabContainerDidResume. When a load succeeds, reloadData groups
 * the controller's arranged showtimes into titled sections and swaps them into a
 * SectionGroupAdapter on the UI thread. getView must run before the other tab callbacks, because
 * it creates the controller and the adapter. tabContainerDidResume and tabContainerDidPause
 * register and unregister the same connectivity receiver, so they must be called in pairs.
 */
package fr.elteren.localkit.cinema.showtimes.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.moviedetails.MovieDetailsActivity;
import fr.elteren.localkit.cinema.showtimes.adapters.ShowtimeListAdapter;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.adapters.SectionGroupAdapter;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.models.cinema.Showtime;
import fr.elteren.localservices.remote.arraycontrollers.cinema.IncomingShowtimesArrayController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;

public final class ShowtimesNearController implements ShowtimesControllerProtocol, FavoritesCoordinator.FavoritesObserver {

	// member variables
	private Activity activity = null;
	/**
	 * Holds the inflated screen once it is built; while it is non-null, getView returns it without
	 * building anything again.
	 */
	private View currentView = null;

	/**
	 * Epoch milliseconds of the last automatic list request, starting at 0. Only
	 * tabContainerDidResume updates it, so query changes and "show more" requests do not delay the
	 * next auto-refresh.
	 */
	private long lastAutoRefresh = 0; // last time list was refreshed

	private IncomingShowtimesArrayController showtimesNearArrayController = null;
	private TextView emptyView = null;
	private LinearLayout refreshFooterView = null;
	private TextView refreshHeaderView = null;
	private TextView errorHeaderView = null;

	private LinearLayout moreShowtimesView = null;
	private ProgressBar moreShowtimesProgress = null;

	private SectionGroupAdapter sectionsAdapter = null;


	// constructor
	public ShowtimesNearController(final Activity _activity) {
		super();
		this.activity = _activity;
	}

	// getter
	public final View getView() {
		if (this.currentView == null) {
			final LayoutInflater li = this.activity.getLayoutInflater();
			final View container = li.inflate(R.layout.showtimes_soon_near_screen, null);

			this.sectionsAdapter = new SectionGroupAdapter(this.activity);

			// setup array controller
			this.showtimesNearArrayController = new IncomingShowtimesArrayController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), this.activity);
			// Turns on range listing, which setNextRange in the footer click and resetRange on
			// resume depend on.
			this.showtimesNearArrayController.setListWithRange(true);
			this.showtimesNearArrayController.setDelayListRequestsOnConnectionError(true); // we will list next automaticaly

			// setup update handler to be informed of update progress
			this.showtimesNearArrayController.setUpdateHandler(new RemoteUpdateHandler() {
				public void willBeginUpdate() {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							refreshFooterView.setVisibility(View.VISIBLE);
							refreshHeaderView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
							errorHeaderView.setVisibility(View.GONE);
						}
					});
				}
				public void didEndUpdate() {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							refreshFooterView.setVisibility(View.GONE);
							refreshHeaderView.setVisibility(View.GONE);
						}
					});
				}
			});

			// this method will be called when the list operation is complete
			// in order to reload sections data, do it here
			this.showtimesNearArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock() {
				// Hides the footer spinner whatever the outcome, which lets the "show more" click
				// work again. A non-null result with no error rebuilds the sections. Otherwise the
				// error header is shown, and rows already listed stay on screen.
				public void onComplete(Object object, RippleError error) {
					// stop more showtimes progress bar
					activity.runOnUiThread(new Runnable() {
						public void run() {
							moreShowtimesProgress.setVisibility(View.INVISIBLE);
						}
					});
					if ((object != null) && (error == null)) {
						ShowtimesNearController.this.reloadData();
					}
					else {
						ShowtimesNearController.this.activity.runOnUiThread(new Runnable() {
							public void run() {
								ShowtimesNearController.this.errorHeaderView.setVisibility(View.VISIBLE);
								// The empty text is added only when nothing is cached, so a failed
								// page request does not hide results that were already loaded.
								if (showtimesNearArrayController.getArrangedObjects().isEmpty()) {
									ShowtimesNearController.this.emptyView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			});

			// setup listview
			final ListView listView = (ListView)container.findViewById(R.id.listView);

			// add footer for "show more" button
			final View footer = li.inflate(R.layout.showtimes_soon_footer, null);
			// The footer is added before setAdapter, which older ListView versions require for
			// footer views.
			listView.addFooterView(footer);

			listView.setAdapter(this.sectionsAdapter);
			this.moreShowtimesProgress = (ProgressBar)footer.findViewById(R.id.more_showtimes_progress_bar);
			this.moreShowtimesView = (LinearLayout)footer.findViewById(R.id.more_showtimes);
			// Stays hidden until reloadData finds that more showtimes remain to fetch.
			this.moreShowtimesView.setVisibility(View.GONE);
			this.moreShowtimesView.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					// The spinner's visibility works as an in-flight flag: a second tap does
					// nothing until the completion block sets it back to INVISIBLE, so a range is
					// never skipped twice.
					if (moreShowtimesProgress.getVisibility() != View.VISIBLE) {
						moreShowtimesProgress.setVisibility(View.VISIBLE);
						showtimesNearArrayController.setNextRange();
						showtimesNearArrayController.remoteList();
					}
				}
			});

			// The handlers above read these fields only when they run. The first request starts at
			// the end of getView, after these fields are assigned.
			this.refreshHeaderView = (TextView)container.findViewById(R.id.refresh_header);
			this.errorHeaderView = (TextView)container.findViewById(R.id.error_header);
			this.emptyView = (TextView)container.findViewById(R.id.emptytext);
			this.emptyView.setVisibility(View.GONE);
			this.refreshFooterView = (LinearLayout)container.findViewById(R.id.list_in_progress);

			// setup handler for item click
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					// Only Showtime items open the details screen; any other item the adapter
					// returns is ignored.
					final Object selectedObject = ShowtimesNearController.this.sectionsAdapter.getItem(position);
					if ((selectedObject != null) && (selectedObject instanceof Showtime)) {
						// open new activity with movie details
						final Showtime showtime = (Showtime)selectedObject;
						final Intent myIntent = new Intent(activity, MovieDetailsActivity.class);
						myIntent.putExtra(MovieDetailsActivity.EXTRA_SELECTED_SHOWTIME_ID, showtime.getIdentifier());
						activity.startActivity(myIntent);
					}
				}
			});

			this.currentView = container;

			// make sure data are displayed
			this.tabContainerDidResume();
		}
		return this.currentView;
	}

	/** this method will recreate sections data */
	private final void reloadData() {
		// reset section data & switch in new data
		// (this loop must be in non-main thread to avoid hanging ui too long)
		final List<String> sections = new ArrayList<String>();
		// Section titles in the order they first appear, with their showtime lists keyed by title.
		final Map<String, List<Showtime>> sectionsEvents = new HashMap<String, List<Showtime>>();
		String currentTitle = null;
		List<Showtime> currentTitleList = null;

		// iterate through every section/event
		for (final Showtime showtime : this.showtimesNearArrayController.getArrangedObjects()) {
			// get the title and create new section if needed
			if (currentTitle == null) {
				currentTitle = showtime.getSectionTitle();
			}
			else if (!currentTitle.equalsIgnoreCase(showtime.getSectionTitle())) {
				currentTitle = showtime.getSectionTitle();
				currentTitleList = null;
			}
			if (currentTitleList == null) {
				currentTitleList = new ArrayList<Showtime>();
				sections.add(currentTitle);
				sectionsEvents.put(currentTitle, currentTitleList);
			}
			currentTitleList.add(showtime);
		}

		// The adapter is rebuilt on the UI thread from the lists built above, so the adapter is
		// never changed off the main thread.
		this.activity.runOnUiThread(new Runnable() {
			public final void run() {
				// reset items displayed in list
				ShowtimesNearController.this.sectionsAdapter.removeAllSections();

				// set new sections
				for (final String section: sections) {
					final Map<String, String> headers = ShowtimesNearController.this.sectionsAdapter.createSectionHeader(section, "");
					final List<Showtime> sectionsList = sectionsEvents.get(section);
					ShowtimesNearController.this.sectionsAdapter.addSection(headers, new ShowtimeListAdapter(ShowtimesNearController.this.activity, R.layout.showtime_cell, sectionsList));
				}

				// update view
				ShowtimesNearController.this.sectionsAdapter.notifyDataSetChanged();

				ShowtimesNearController.this.emptyView.setVisibility(showtimesNearArrayController.getArrangedObjects().isEmpty() ? View.VISIBLE : View.GONE);
				// "Show more" appears only when the controller reports that not all results have
				// been retrieved and at least one showtime is listed.
				ShowtimesNearController.this.moreShowtimesView.setVisibility(!showtimesNearArrayController.isHasRetrievedAll() && showtimesNearArrayController.getArrangedObjects().size() > 0 ?	View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Runs on each resume. It registers the connectivity receiver, so that delayed requests can
	 * restart when the network returns. It also relists once the auto-update interval has passed
	 * since the last automatic refresh.
	 */
	public final void tabContainerDidResume() {
		/* make sure we update list when connectivity come back */
		this.activity.registerReceiver(this.showtimesNearArrayController.getConnectivityReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		/* refresh list if last update time is old enough */
		final long nowInMillis = System.currentTimeMillis();
		if ((nowInMillis - this.lastAutoRefresh) > TabbedActivity.TIME_BEFORE_AUTO_UPDATE) {
			this.lastAutoRefresh = nowInMillis;
			// Goes back to the first range, so an auto-refresh replaces the pages loaded earlier
			// instead of adding the next page.
			this.showtimesNearArrayController.resetRange();
			this.showtimesNearArrayController.remoteList();
		}
	}

	public final void tabContainerDidPause() {
		// Unregisters the receiver that tabContainerDidResume registered. Android throws
		// IllegalArgumentException if the receiver was never registered, so this call must follow
		// a resume.
		this.activity.unregisterReceiver(this.showtimesNearArrayController.getConnectivityReceiver());
	}

	public final void onDestroy() {
		this.showtimesNearArrayController.destroy();
	}

	public final boolean onPrepareOptionsMenu(final Menu menu) {
		return false;
	}

	public final boolean onOptionsItemSelected(final MenuItem menuItem) {
		return false;
	}

	public final void onOptionsMenuClosed(final Menu menu) {
		// do nothing
	}

	public void setQuery(final String query) {
		// Relists right away, without the auto-refresh interval check used on resume.
		this.showtimesNearArrayController.setQuery(query);
		this.showtimesNearArrayController.remoteList();
	}

	/*---------------------------------------------------*/
	/* FavoritesObserver								 */
	/*---------------------------------------------------*/
	@Override
	public void itemWasMarkedAsFavorite(final Bookmarkable item) {
		// The adapter is null until getView runs. Redrawing the list lets rows pick up the changed
		// favorite state.
		if (this.sectionsAdapter != null) {
			this.sectionsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void itemWasUnmarkedAsFavorite(final Bookmarkable item) {
		if (this.sectionsAdapter != null) {
			this.sectionsAdapter.notifyDataSetChanged();
		}
	}

}
