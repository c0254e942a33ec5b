/*
 * Shows a theater's showtimes for the coming days, one day at a time, with previous and next
 * arrows. onCreate reads a theater id from the intent, loads that Theater through the cinema
 * database DAO, inflates the screen, connects the header and the list, and starts a remote list
 * through NextDaysShowtimesArrayController. When a list request succeeds, reloadData groups
 * showtimes into days and then categories. It stores the result in three shared structures that
 * describe the same data, and selects the first day. showCurrentDay rebuilds the
 * SectionGroupAdapter from those structures for the day at currentDayIndex, and the arrow clicks
 * move that index. onResume and onPause register and unregister the controller's connectivity
 * receiver as a pair.
 */
package fr.elteren.localkit.cinema.theaterdetails;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import fr.elteren.localkit.cinema.showtimes.adapters.TodayShowtimeListAdapter;
import fr.elteren.localkit.cinema.utils.ShowtimeUtils;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.adapters.SectionGroupAdapter;
import fr.elteren.localkit.common.base.AdLocalBaseActivity;
import fr.elteren.localservices.models.cinema.Showtime;
import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.remote.arraycontrollers.cinema.NextDaysShowtimesArrayController;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;

public final class NextShowtimesInTheaterActivity extends AdLocalBaseActivity {

	/**
	 * The extra key is prefixed with the class name; onCreate casts its value to a String theater
	 * id.
	 */
	public final static String EXTRA_SELECTED_THEATER_ID = NextShowtimesInTheaterActivity.class.getName() + ".extra.theaterID";

	private Theater theater = null;
	private View contentView = null;

	private SectionGroupAdapter sectionsAdapter = null;
	private NextDaysShowtimesArrayController nextDaysShowtimesArrayController = null;
	private ListView listView = null;
	private ImageView leftArrow = null;
	private ImageView rightArrow = null;
	private TextView currentDayTextview = null;
	private LinearLayout currentDayLayout = null;

	private long lastAutoRefresh = 0; // last time list was refreshed
	private TextView emptyView = null;
	private LinearLayout refreshFooterView = null;
	private TextView refreshHeaderView = null;
	private TextView errorHeaderView = null;

	/**
	 * Day labels in display order; currentDayIndex indexes into this list.
	 */
	private final List<String> sectionsDays = new ArrayList<String>();
	/**
	 * For each day, its category titles in the order they first appear, which sets the order of
	 * the sections.
	 */
	private final Map<String, List<String>> sectionsDaysTitles = new HashMap<String, List<String>>();
	/**
	 * Day, then category, then showtimes. reloadData replaces this together with the two fields
	 * above on the UI thread, so showCurrentDay reads them as one matching set.
	 */
	private final Map<String, Map<String, List<Showtime>>> sections = new HashMap<String, Map<String, List<Showtime>>>();
	private int currentDayIndex = -1; // -1 while no day is selected


	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras, no theater is looked up and theater stays null.
		if ((this.getIntent() != null) && (this.getIntent().getExtras() != null)) {
			final String theaterId = (String)this.getIntent().getExtras().get(EXTRA_SELECTED_THEATER_ID);

			// get theater
			try {
				final Dao<Theater, String> dao = LocalEntryPoint.getInstance().getCinemaDatabaseHelper().getTheaterDao();
				// ORMLite's queryForId returns null when no row has this id.
				this.theater = dao.queryForId(theaterId);
			}
			catch (final SQLException e) {
				Log.e(NextShowtimesInTheaterActivity.class.getName(), "exception while getting theater for details : " + e.getLocalizedMessage());
			}
		}

		final LayoutInflater vi = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into the base activity's content group, so the activity's own
		// findViewById calls below find these views.
		this.contentView = vi.inflate(R.layout.next_showtimes_screen, this.getContentGroup());

		// fill header
		this.fillHeader();

		// fill screens
		this.fillShowtimesListView();
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// nothing to do
	}

	private final void fillHeader() {
		final TextView name = (TextView)this.contentView.findViewById(R.id.next_showtimes_theater_title);

		// left arrow
		this.leftArrow = (ImageView)this.contentView.findViewById(R.id.next_showtimes_previous_arrow);
		// At index 0 showCurrentDay makes this arrow INVISIBLE, and invisible views receive no
		// touches, so a click never moves the index below 0.
		this.leftArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				NextShowtimesInTheaterActivity.this.currentDayIndex = NextShowtimesInTheaterActivity.this.currentDayIndex - 1;
				NextShowtimesInTheaterActivity.this.showCurrentDay();
			}
		});

		// right arrow
		this.rightArrow = (ImageView)this.contentView.findViewById(R.id.next_showtimes_next_arrow);
		// At the last day this arrow is INVISIBLE, so a click never moves the index past the end
		// of sectionsDays.
		this.rightArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				NextShowtimesInTheaterActivity.this.currentDayIndex = NextShowtimesInTheaterActivity.this.currentDayIndex + 1;
				NextShowtimesInTheaterActivity.this.showCurrentDay();
			}
		});

		this.currentDayTextview = (TextView)this.contentView.findViewById(R.id.next_showtimes_current_day);
		this.currentDayLayout = (LinearLayout)this.contentView.findViewById(R.id.next_showtimes_calendar_layout);

		// update header
		this.runOnUiThread(new Runnable() {
			public void run() {
				name.setText(NextShowtimesInTheaterActivity.this.theater.getName());
				NextShowtimesInTheaterActivity.this.currentDayLayout.setVisibility(View.GONE);
			}
		});
	}

	private void fillShowtimesListView() {
		this.sectionsAdapter = new SectionGroupAdapter(this);

		// setup array controller
		this.nextDaysShowtimesArrayController = new NextDaysShowtimesArrayController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), this);
		// Requests that fail for lack of a connection wait; the connectivity receiver registered
		// in onResume lets them run again.
		this.nextDaysShowtimesArrayController.setDelayListRequestsOnConnectionError(true); // we will list next automaticaly
		this.nextDaysShowtimesArrayController.setTheater(this.theater);

		// this method will be called when the list operation is complete
		// in order to reload sections data, do it here
		this.nextDaysShowtimesArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock() {
			// A failed or empty result keeps the day data already shown. The empty text is added
			// only when the controller holds no showtimes.
			public void onComplete(final Object object, final RippleError error) {
				if ((object != null) && (error == null)) {
					NextShowtimesInTheaterActivity.this.reloadData();
				}
				else {
					NextShowtimesInTheaterActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							NextShowtimesInTheaterActivity.this.errorHeaderView.setVisibility(View.VISIBLE);
							if (nextDaysShowtimesArrayController.getArrangedObjects().isEmpty()) {
								NextShowtimesInTheaterActivity.this.emptyView.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		});

		// setup update handler to be informed of update progress
		this.nextDaysShowtimesArrayController.setUpdateHandler(new RemoteUpdateHandler() {
			public void willBeginUpdate() {
				NextShowtimesInTheaterActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						NextShowtimesInTheaterActivity.this.refreshFooterView.setVisibility(View.VISIBLE);
						NextShowtimesInTheaterActivity.this.refreshHeaderView.setVisibility(View.VISIBLE);
						NextShowtimesInTheaterActivity.this.emptyView.setVisibility(View.GONE);
						NextShowtimesInTheaterActivity.this.errorHeaderView.setVisibility(View.GONE);
					}
				});
			}

			public void didEndUpdate() {
				NextShowtimesInTheaterActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						NextShowtimesInTheaterActivity.this.refreshFooterView.setVisibility(View.GONE);
						NextShowtimesInTheaterActivity.this.refreshHeaderView.setVisibility(View.GONE);
					}
				});
			}
		});

		// catch UI
		this.refreshHeaderView = (TextView)this.findViewById(R.id.refresh_header);
		this.errorHeaderView = (TextView)this.findViewById(R.id.error_header);
		this.emptyView = (TextView)this.findViewById(R.id.emptytext);
		this.emptyView.setVisibility(View.GONE);
		this.refreshFooterView = (LinearLayout)this.findViewById(R.id.list_in_progress);

		// setup listview
		this.listView = (ListView)this.findViewById(R.id.listView);
		this.listView.setAdapter(this.sectionsAdapter);

		// setup handler for item click
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(final AdapterView<?> parent, final View view, final int positionRelativeToList, final long id) {
				// ListView positions count header views, while the adapter's positions do not. No
				// header is added here, so the offset is currently 0.
				final int position = positionRelativeToList - NextShowtimesInTheaterActivity.this.listView.getHeaderViewsCount();
				final Object selectedObject = NextShowtimesInTheaterActivity.this.sectionsAdapter.getItem(position);
				if ((selectedObject != null) && (selectedObject instanceof Showtime)) {
					// open new activity with movie details
					final Showtime showtime = (Showtime)selectedObject;
					final Intent myIntent = new Intent(NextShowtimesInTheaterActivity.this, MovieDetailsActivity.class);
					myIntent.putExtra(MovieDetailsActivity.EXTRA_SELECTED_SHOWTIME_ID, showtime.getIdentifier());
					NextShowtimesInTheaterActivity.this.startActivity(myIntent);
				}
			}
		});

		// fetch new data
		this.nextDaysShowtimesArrayController.remoteList();
	}

	/**
	 * Builds a two-level grouping, day and then category, keeping both in arrival order, then
	 * selects the first day. Runs of the same day or category are merged when they are
	 * adjacent and match ignoring case; a category seen again within a day joins its list.
	 */
	public final void reloadData() {
		// reset section data & switch in new data
		// (this loop must be in non-main thread to avoid hanging ui too long)
		final Map<String, Map<String, List<Showtime>>> newSections = new HashMap<String, Map<String, List<Showtime>>>();
		// The maps are built into local variables, so the fields stay unchanged until the whole
		// pass is done.
		final List<String> newSectionsDays = new ArrayList<String>();
		final Map<String, List<String>> newSectionsDaysTitles = new HashMap<String, List<String>>();

		String currentDay = null;
		Map<String, List<Showtime>> currentDaySectionsMap = null;
		String currentDaySectionTitle = null;
		List<Showtime> currentDaySectionTitleList = null;

		// iterate through every section/event
		for (final Showtime showtime : this.nextDaysShowtimesArrayController.getArrangedObjects()) {
			final ShowtimeUtils utils = new ShowtimeUtils(NextShowtimesInTheaterActivity.this, showtime);

			// get the day and create new day section if needed
			final String showtimeDay = utils.getSectionDay();
			// When the day changes, the category is cleared too, which forces the lookup below to
			// use the new day's map, so a category list is never shared between days.
			if ((currentDay == null) || (!currentDay.equalsIgnoreCase(showtimeDay))) {
				currentDay = showtimeDay;
				currentDaySectionsMap = null;
				currentDaySectionTitle = null;
			}
			if (currentDaySectionsMap == null) {
				currentDaySectionsMap = new HashMap<String, List<Showtime>>();
				newSections.put(currentDay, currentDaySectionsMap);
				newSectionsDays.add(currentDay);
				newSectionsDaysTitles.put(currentDay, new ArrayList<String>());
			}

			// get the day section and create new category section if needed
			final String showtimeCategory = utils.getSectionDayCategory();
			if ((currentDaySectionTitle == null) || (!currentDaySectionTitle.equalsIgnoreCase(showtimeCategory))) {
				currentDaySectionTitle = showtimeCategory;
				// Fetching an existing list lets a category that comes back within the same day
				// join its earlier list. For example, (Mon,A), (Mon,B), (Mon,A), (Tue,A) give Mon
				// with A:2 and B:1, then Tue with A:1.
				currentDaySectionTitleList = currentDaySectionsMap.get(showtimeCategory);
			}
			if (currentDaySectionTitleList == null) {
				currentDaySectionTitleList = new ArrayList<Showtime>();
				currentDaySectionsMap.put(currentDaySectionTitle, currentDaySectionTitleList);
				// A title is added only when its list is created, so each category appears once
				// per day, in the order it first appears.
				newSectionsDaysTitles.get(currentDay).add(currentDaySectionTitle);
			}

			// add showtime to list
			currentDaySectionTitleList.add(showtime);
		}

		// switch in new data on the main thread, where it is read
		this.runOnUiThread(new Runnable() {
			public void run() {
				NextShowtimesInTheaterActivity.this.sections.clear();
				NextShowtimesInTheaterActivity.this.sections.putAll(newSections);
				NextShowtimesInTheaterActivity.this.sectionsDays.clear();
				NextShowtimesInTheaterActivity.this.sectionsDays.addAll(newSectionsDays);
				NextShowtimesInTheaterActivity.this.sectionsDaysTitles.clear();
				NextShowtimesInTheaterActivity.this.sectionsDaysTitles.putAll(newSectionsDaysTitles);
				// The index is reset to the first day, or to -1 when no days were built, so an
				// index from the older data is never used.
				NextShowtimesInTheaterActivity.this.currentDayIndex = -1;
				if (NextShowtimesInTheaterActivity.this.sectionsDays.size() > 0) {
					NextShowtimesInTheaterActivity.this.currentDayIndex = 0;
				}

				NextShowtimesInTheaterActivity.this.showCurrentDay();
			}
		});
	}

	private final void showCurrentDay() {
		NextShowtimesInTheaterActivity.this.runOnUiThread(new Runnable() {
			public final void run() {
				final String currentDay;
				final Map<String, List<Showtime>> currentDaySectionsMap;

				// With -1 the arrows are hidden, the day bar keeps its previous state and only the
				// empty text is shown.
				if (NextShowtimesInTheaterActivity.this.currentDayIndex >= 0) {
					// The index is always within sectionsDays, because the arrows stop at both
					// ends and reloadData resets it.
					currentDay = NextShowtimesInTheaterActivity.this.sectionsDays.get(NextShowtimesInTheaterActivity.this.currentDayIndex);
					currentDaySectionsMap = NextShowtimesInTheaterActivity.this.sections.get(currentDay);

					// adjust arrows visibility
					NextShowtimesInTheaterActivity.this.leftArrow.setVisibility(NextShowtimesInTheaterActivity.this.currentDayIndex > 0 ? View.VISIBLE : View.INVISIBLE);
					NextShowtimesInTheaterActivity.this.rightArrow.setVisibility(NextShowtimesInTheaterActivity.this.currentDayIndex < NextShowtimesInTheaterActivity.this.sectionsDays.size() - 1 ? View.VISIBLE : View.INVISIBLE);

					// update header
					NextShowtimesInTheaterActivity.this.currentDayTextview.setText(currentDay);
					NextShowtimesInTheaterActivity.this.currentDayLayout.setVisibility(View.VISIBLE);
				}
				else {
					NextShowtimesInTheaterActivity.this.leftArrow.setVisibility(View.INVISIBLE);
					NextShowtimesInTheaterActivity.this.rightArrow.setVisibility(View.INVISIBLE);
					currentDay = null;
					currentDaySectionsMap = null;
				}

				// The empty text is shown when no day is selected or the selected day has no
				// categories.
				NextShowtimesInTheaterActivity.this.emptyView.setVisibility((currentDaySectionsMap == null) || (currentDaySectionsMap.isEmpty()) ? View.VISIBLE : View.GONE);

				// reset items displayed in list
				NextShowtimesInTheaterActivity.this.sectionsAdapter.removeAllSections();

				// set new sections
				if (currentDay != null) {
					// Sections are added in the stored title order, because the map by itself has
					// no order.
					for (final String sectionTitle: NextShowtimesInTheaterActivity.this.sectionsDaysTitles.get(currentDay)) {
						final Map<String, String> headers = NextShowtimesInTheaterActivity.this.sectionsAdapter.createSectionHeader(sectionTitle, "");
						final List<Showtime> sectionsList = currentDaySectionsMap.get(sectionTitle);
						NextShowtimesInTheaterActivity.this.sectionsAdapter.addSection(headers, new TodayShowtimeListAdapter(NextShowtimesInTheaterActivity.this, R.layout.showtime_cell, sectionsList));
					}
				}

				// update view
				NextShowtimesInTheaterActivity.this.sectionsAdapter.notifyDataSetChanged();
				// Scrolls back to the top, so switching days does not keep the previous day's
				// scroll position.
				NextShowtimesInTheaterActivity.this.listView.setSelectionAfterHeaderView();
			}
		});
	}

	@Override
	protected final void onResume() {
		/* make sure we update list when connectivity come back */
		NextShowtimesInTheaterActivity.this.registerReceiver(this.nextDaysShowtimesArrayController.getConnectivityReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		final long nowInMillis = System.currentTimeMillis();
		// The first resume relists because lastAutoRefresh starts at 0; after that, the interval
		// limits how often resuming the activity triggers a new request.
		if ((nowInMillis - this.lastAutoRefresh) > TabbedActivity.TIME_BEFORE_AUTO_UPDATE) {
			this.lastAutoRefresh = nowInMillis;
			this.nextDaysShowtimesArrayController.remoteList();
		}
		super.onResume();
	}

	@Override
	protected final void onPause() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// this depends on the registration in onResume.
		NextShowtimesInTheaterActivity.this.unregisterReceiver(this.nextDaysShowtimesArrayController.getConnectivityReceiver());
		super.onPause();
	}

}
