/*
 * Shows one cinema theater: a header with name, address, distance, pricing and accessibility, a
 * phone button, a favorite toggle, a photo strip, and today's showtimes grouped into sections in a
 * list. onCreate loads the theater from the local database using the id extra and fills every view
 * from that copy. It then starts remote reads for the theater and its showtimes, whose completion
 * blocks refill the header or rebuild the sectioned adapter. Favorite state stays in sync through
 * FavoritesCoordinator observer callbacks, registered in onCreate and removed in onDestroy. View
 * updates are wrapped in runOnUiThread so callbacks can call them from any thread.
 */
package fr.elteren.localkit.cinema.theaterdetails;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.objectcontrollers.ObjectControllerCompletionBlock;
import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.moviedetails.MovieDetailsActivity;
import fr.elteren.localkit.cinema.showtimes.adapters.TodayShowtimeListAdapter;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.adapters.SectionGroupAdapter;
import fr.elteren.localkit.common.base.AdLocalBaseActivity;
import fr.elteren.localkit.common.photolist.PhotoListBuilder;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.models.cinema.Showtime;
import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.remote.arraycontrollers.cinema.TheaterPicturesArrayController;
import fr.elteren.localservices.remote.arraycontrollers.cinema.TodayShowtimesArrayController;
import fr.elteren.localservices.remote.objectcontrollers.cinema.TheaterRemoteObjectController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;

public final class TheaterDetailsActivity extends AdLocalBaseActivity implements FavoritesCoordinator.FavoritesObserver {

    /**
     * Key of the intent extra holding the theater identifier. onCreate casts its value to String,
     * so callers must put a String id.
     */
    public static final String EXTRA_SELECTED_THEATER_ID = TheaterDetailsActivity.class.getName() + ".extra.theaterID";

    /**
     * Set from the database in onCreate and replaced by a successful remote read. The fill methods
     * and click listeners read it without null checks, so they rely on it being set.
     */
    private Theater theater = null;
    private View contentView = null;
    /**
     * Its getContent() is what the favorite observer callbacks compare against, not the theater
     * field.
     */
    private TheaterRemoteObjectController theaterRemoteController = null;

    /**
     * Stays null until onCreateOptionsMenu runs, which is why syncFavoriteState checks it before
     * use.
     */
    private MenuItem favoriteMenuItem = null;
    private LinearLayout favoriteBtn = null;

    private SectionGroupAdapter sectionsAdapter = null;
    private TodayShowtimesArrayController todayShowtimesArrayController = null;
    private ListView listView = null;
    private Button nextShowtimesBtn = null;
    /**
     * Time of the last automatic showtime refresh in epoch milliseconds. Starting at zero makes
     * the first onResume refresh as long as the threshold is below the current time.
     */
    private long lastAutoRefresh = 0l;
    private TextView emptyView = null;
    private LinearLayout refreshFooterView = null;
    private TextView refreshHeaderView = null;
    private TextView errorHeaderView = null;

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            // A missing extra yields null here, and queryForId is then called with a null id.
            String theaterId = (String) this.getIntent().getExtras().get(TheaterDetailsActivity.EXTRA_SELECTED_THEATER_ID);
            try {
                Dao<Theater, String> dao = LocalEntryPoint.getInstance().getCinemaDatabaseHelper().getTheaterDao();
                theater = dao.queryForId(theaterId);
            } catch (SQLException e) {
                Log.e(TheaterDetailsActivity.class.getName(), "exception while getting theater for details : " + e.getLocalizedMessage());
            }
        }

        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A non-null parent is passed, so inflate attaches the layout to the content group and
        // returns that parent. contentView is therefore the whole content group, and lookups
        // through it search everything inside it.
        contentView = layoutInflater.inflate(R.layout.theater_details_screen, this.getContentGroup());

        theaterRemoteController = new TheaterRemoteObjectController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(),
                theater);
        // Only a successful read replaces the local theater and refills the header. On an error
        // the copy loaded in onCreate stays on screen.
        theaterRemoteController.setReadCompletionBlock(new ObjectControllerCompletionBlock() {

            @Override
            public void onComplete(Object result, RippleError error) {
                if (result != null && error == null) {
                    TheaterDetailsActivity.this.theater = (Theater) result;
                    TheaterDetailsActivity.this.fillHeader();
                }
            }
        });

        // Every view is filled from the local copy first, before any remote call, so the screen
        // has content before the network answers.
        this.fillShowtimesListView();
        this.fillHeader();
        this.fillDescriptionLayout();
        this.fillPicturesLayout();

        // Started after the listener is set, so the completion block is in place before any result
        // can arrive.
        theaterRemoteController.remoteRead();

        // Paired with removeObserver in onDestroy so the coordinator stops calling back into a
        // destroyed activity.
        FavoritesCoordinator.getInstance().addObserver(this);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        FavoritesCoordinator.getInstance().removeObserver(this);
    }

    /**
     * Fill header views
     */
    private final void fillHeader() {
        // Runs once from onCreate and again after each successful remote read. Each run looks the
        // views up again and replaces the thumbnail click listener.
        ImageView thumbnailImage = (ImageView) contentView.findViewById(R.id.theater_details_thumbnail);
        final ImageView handicap = (ImageView) contentView.findViewById(R.id.theater_details_accessibility);
        final TextView name = (TextView) contentView.findViewById(R.id.theater_details_name);
        final TextView address = (TextView) contentView.findViewById(R.id.theater_details_address);
        final TextView distance = (TextView) contentView.findViewById(R.id.theater_details_distance);
        final TextView pricing = (TextView) contentView.findViewById(R.id.theater_details_pricing);

        thumbnailImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getTracker().trackEvent("Carte", theater.getName(), 12);
                    // Builds a geo URI from the coordinates with the address as query. For
                    // example, latitude 48.85, longitude 2.35 and address "1 rue X" give
                    // geo:48.85,2.35?q=1+rue+X, because URLEncoder turns spaces into '+'.
                    Uri uri = Uri.parse(String.format("geo:%s,%s?q=%s", theater.getLatitude(), theater.getLongitude(),
                            URLEncoder.encode(theater.getFullAddress(), "UTF-8")));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    Log.e(TheaterDetailsActivity.class.getName(), "exception while opening maps : " + e.getLocalizedMessage());
                } catch (NullPointerException e) {
                    Log.e(TheaterDetailsActivity.class.getName(), "exception while opening maps : " + e.getLocalizedMessage());
                }
            }
        });

        // "-" is shown when the theater has no distance.
        String distanceLabel = "-";
        Float meters = theater.getDistanceInMeters();
        int distanceId = R.string.distance_kilometers;
        if (meters != null) {
            // 9999 * 1000 is 9,999,000, computed in int without overflow.
            final float maxDistanceToShow = 9999 * 1000;
            // Only distances from 0 to 50,000 m inclusive use the format with decimals. For
            // example, 12,345 m passes 12.345 to that format, while 80,000 m or a negative value
            // passes 80.0 or the negative km value to the plain kilometer format. The 50 km bound
            // is the tighter one, so the maximum check never changes the result.
            if (meters >= 0 && meters < maxDistanceToShow && meters <= 50 * 1000) {
                distanceId = R.string.distance_kilometers_with_dec;
            }
            distanceLabel = this.getResources().getString(R.string.description_theater_distance_from_details,
                    this.getResources().getString(distanceId, meters / 1000));
        }

        // The anonymous Runnable can only capture a final local, so the label is copied here.
        final String distanceLabelToPrint = distanceLabel;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                name.setText(theater.getName());
                address.setText(theater.getFullAddress());
                distance.setText(distanceLabelToPrint);
                pricing.setText(theater.getPricing());
                // Accessibility is a nullable Boolean. The null check prevents an unboxing
                // exception, and null counts as not accessible.
                handicap.setVisibility(theater.getAccessibility() != null && theater.getAccessibility() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Fill phone and favorite buttons
     */
    private void fillDescriptionLayout() {
        final Button phoneBtn = (Button) contentView.findViewById(R.id.contact_phone_btn);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty phone shows "---" and disables the button, so the dial listener
                // below cannot fire for it.
                if (theater.getPhone() != null && theater.getPhone().length() > 0) {
                    phoneBtn.setText(theater.getPhone());
                    phoneBtn.setEnabled(true);
                } else {
                    phoneBtn.setText("---");
                    phoneBtn.setEnabled(false);
                }
            }
        });
        // The listener is set outside the Runnable and reads theater.getPhone() at click time. It
        // therefore dials whatever phone the current theater has.
        phoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getTracker().trackEvent("Appel", theater.getPhone(), 11);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + theater.getPhone()));
                startActivity(intent);
            }
        });

        // Must be assigned before syncFavoriteState, whose Runnable looks up the label and icon
        // inside favoriteBtn.
        favoriteBtn = (LinearLayout) contentView.findViewById(R.id.theater_details_favorites_btn);
        syncFavoriteState();

        favoriteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFavoriteState();
            }
        });
    }

    /**
     * Fill pictures list
     */
    private void fillPicturesLayout() {
        // The pictures controller only fetches local data here. The builder receives the
        // controller and owns the photo list from then on.
        TheaterPicturesArrayController controller = new TheaterPicturesArrayController(LocalEntryPoint.getInstance()
                .getCinemaDatabaseHelper(), this);
        controller.setDelayListRequestsOnConnectionError(true);
        controller.setTheater(theater);
        controller.localFetch();

        PhotoListBuilder.build(this, contentView, R.string.photolist_theater_title, controller);
    }

    /**
     * Fill listView with Showtime
     */
    private void fillShowtimesListView() {
        this.sectionsAdapter = new SectionGroupAdapter(this);

        todayShowtimesArrayController = new TodayShowtimesArrayController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(),
                this);
        todayShowtimesArrayController.setDelayListRequestsOnConnectionError(true);
        todayShowtimesArrayController.setTheater(theater);
        // A successful list rebuilds the sections. A failure shows the next-showtimes button and
        // the error header, and the empty text only when no cached showtimes remain.
        todayShowtimesArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock() {

            @Override
            public void onComplete(Object result, RippleError error) {
                if (result != null && error == null) {

                    reloadData();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextShowtimesBtn.setVisibility(View.VISIBLE);
                            errorHeaderView.setVisibility(View.VISIBLE);
                            if (todayShowtimesArrayController.getArrangedObjects().isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }
            }
        });

        // Toggles the refresh indicators around each remote update. Starting an update also hides
        // any previous empty or error state.
        todayShowtimesArrayController.setUpdateHandler(new RemoteUpdateHandler() {

            @Override
            public void willBeginUpdate() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refreshFooterView.setVisibility(View.VISIBLE);
                        refreshHeaderView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        errorHeaderView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void didEndUpdate() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refreshFooterView.setVisibility(View.GONE);
                        refreshHeaderView.setVisibility(View.GONE);
                    }
                });
            }
        });

        // These fields are read by the callbacks above, so the lookups must finish before
        // remoteList at the end of this method starts a request.
        refreshHeaderView = (TextView) findViewById(R.id.refresh_header);
        errorHeaderView = (TextView) findViewById(R.id.error_header);
        emptyView = (TextView) findViewById(R.id.emptytext);
        emptyView.setVisibility(View.GONE);

        refreshFooterView = (LinearLayout) findViewById(R.id.list_in_progress);

        this.listView = (ListView) findViewById(R.id.listView);

        // Header and footer are added before setAdapter, which older platform versions require for
        // ListView.
        View header = getLayoutInflater().inflate(R.layout.theater_details_header, null);
        listView.addHeaderView(header);

        View footer = getLayoutInflater().inflate(R.layout.theater_details_footer, null);
        listView.addFooterView(footer);
        nextShowtimesBtn = (Button) footer.findViewById(R.id.next_showtimes_btn);
        nextShowtimesBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(TheaterDetailsActivity.this, NextShowtimesInTheaterActivity.class);
                myIntent.putExtra(NextShowtimesInTheaterActivity.EXTRA_SELECTED_THEATER_ID, theater.getIdentifier());
                TheaterDetailsActivity.this.startActivity(myIntent);
            }
        });
        // Hidden until the first list completion, success or failure, shows it.
        nextShowtimesBtn.setVisibility(View.GONE);

        listView.setAdapter(sectionsAdapter);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicked positions count the header row. With one header, position 3 maps to
                // adapter index 2.
                int computedPosition = position - listView.getHeaderViewsCount();

                Object selectedObject = sectionsAdapter.getItem(computedPosition);
                // Section header rows are not Showtime instances, so tapping them does nothing.
                if (selectedObject != null && selectedObject instanceof Showtime) {
                    Showtime showtime = (Showtime) selectedObject;
                    Intent myIntent = new Intent(TheaterDetailsActivity.this, MovieDetailsActivity.class);
                    myIntent.putExtra(MovieDetailsActivity.EXTRA_SELECTED_SHOWTIME_ID, showtime.getIdentifier());
                    TheaterDetailsActivity.this.startActivity(myIntent);
                }
            }
        });

        // onResume follows onCreate and, because lastAutoRefresh starts at zero, calls remoteList
        // again on the first resume.
        todayShowtimesArrayController.remoteList();
    }

    /**
     * Groups arranged showtimes into sections by walking them in order and starting a new section
     * whenever the title differs, ignoring case. This relies on the controller keeping showtimes
     * with the same title adjacent. For example, titles Morning, morning, Evening give sections
     * [Morning: 2 showtimes, Evening: 1], keeping the first spelling.
     */
    public final void reloadData() {
        // we create a list sections
        List<String> sectionsTitles = new ArrayList<String>();
        // The map holds each section's showtimes by title, while sectionsTitles keeps display
        // order, which a HashMap does not.
        Map<String, List<Showtime>> sections = new HashMap<String, List<Showtime>>();
        {
            String currentSectionTitle = null;
            List<Showtime> currentEventList = null;

            for (Showtime showtime : this.todayShowtimesArrayController.getArrangedObjects()) {
                if (currentSectionTitle == null) {
                    currentSectionTitle = showtime.getSectionTitle();
                } else if (!currentSectionTitle.equalsIgnoreCase(showtime.getSectionTitle())) {
                    currentSectionTitle = showtime.getSectionTitle();
                    currentEventList = null;
                }

                // A null list means a new section has started, so a fresh list is created and its
                // title is recorded once.
                if (currentEventList == null) {
                    currentEventList = new ArrayList<Showtime>();
                    sectionsTitles.add(currentSectionTitle);
                    sections.put(currentSectionTitle, currentEventList);
                }
                currentEventList.add(showtime);
            }
        }

        // The grouping above runs on the calling thread; only the adapter rebuild is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nextShowtimesBtn.setVisibility(View.VISIBLE);

                // Clearing first keeps repeated reloads from stacking duplicate sections.
                sectionsAdapter.removeAllSections();

                for (String sectionTitle : sectionsTitles) {
                    Map<String, String> section = sectionsAdapter.createSectionHeader(sectionTitle, "");
                    List<Showtime> objects = sections.get(sectionTitle);
                    sectionsAdapter.addSection(section, new TodayShowtimeListAdapter(TheaterDetailsActivity.this,
                            R.layout.showtime_cell, objects));
                }

                sectionsAdapter.notifyDataSetChanged();

                // The empty state depends on the full arranged list, not on the number of sections
                // built.
                emptyView.setVisibility(todayShowtimesArrayController.getArrangedObjects().isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.theater_details_actions, menu);

        // The menu item is stored so later favorite changes can update its title and icon.
        this.favoriteMenuItem = menu.findItem(R.id.menu_favorite);
        this.syncFavoriteState();

        // The superclass result is returned so the base activity still decides whether the menu is
        // shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Only the favorite item is handled here; other items fall through to the base activity.
        if (item.getItemId() == R.id.menu_favorite) {
            changeFavoriteState();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Use this method when user performs a UI action on the "mark as favorite"
     * button
     */
    private final void changeFavoriteState() {
        // Only toggles the coordinator's state. The button and menu are refreshed by the observer
        // callbacks at the end of this class, not here.
        boolean bookmarked = FavoritesCoordinator.getInstance().isMarkedAsFavorite(theater);
        if (bookmarked) {
            FavoritesCoordinator.getInstance().unmarkAsFavorite(theater);
        } else {
            FavoritesCoordinator.getInstance().markAsFavorite(theater);
        }
    }

    /**
     * Changes the menu and the button label according to the bookmark state
     */
    private final void syncFavoriteState() {
        // The state is read on the calling thread and captured, so the Runnable applies the value
        // seen at call time.
        final boolean bookmarked = FavoritesCoordinator.getInstance().isMarkedAsFavorite(theater);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bookmarked) {
                    if (favoriteMenuItem != null) {
                        favoriteMenuItem.setTitle(R.string.theater_details_menu_favorites_remove);
                        favoriteMenuItem.setIcon(R.drawable.icn_toolbar_removefavorite_88x44);
                    }

                    TextView label = (TextView) favoriteBtn.findViewById(R.id.theater_details_favorite_btn_label);
                    label.setText(R.string.theater_details_btn_favorites_remove);

                    ImageView icon = (ImageView) favoriteBtn.findViewById(R.id.theater_details_favorite_btn_image);
                    icon.setImageResource(R.drawable.icn_favorite_15x15);
                } else {
                    if (favoriteMenuItem != null) {
                        favoriteMenuItem.setTitle(R.string.theater_details_menu_favorites_add);
                        favoriteMenuItem.setIcon(R.drawable.icn_toolbar_addfavorite_90x44);
                    }

                    TextView label = (TextView) favoriteBtn.findViewById(R.id.theater_details_favorite_btn_label);
                    label.setText(R.string.theater_details_btn_favorites_add);

                    ImageView icon = (ImageView) favoriteBtn.findViewById(R.id.theater_details_favorite_btn_image);
                    icon.setImageResource(R.drawable.icn_notfavorite_15x15);
                }
            }
        });
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Registered on every resume and unregistered on every pause. Unregistering a receiver
        // that was never registered throws IllegalArgumentException, so the two calls must stay
        // paired.
        registerReceiver(todayShowtimesArrayController.getConnectivityReceiver(), new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        long nowInMillis = System.currentTimeMillis();
        // Throttles automatic refreshes. With the threshold at 15 minutes, a resume 5 minutes
        // after the last refresh does nothing, while one 20 minutes after refreshes and resets the
        // timestamp.
        if (nowInMillis - lastAutoRefresh > TabbedActivity.TIME_BEFORE_AUTO_UPDATE) {// 15min
            lastAutoRefresh = nowInMillis;
            todayShowtimesArrayController.remoteList();
        }

        super.onResume();
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // The same receiver instance as in onResume must be passed, which the controller getter is
        // expected to return.
        unregisterReceiver(todayShowtimesArrayController.getConnectivityReceiver());
        super.onPause();
    }

    /*
     * ---------------------------------------------------------------------------
     * Favorites implementation
     * ---------------------------------------------------------------------------
     */

    @Override
    public final void itemWasMarkedAsFavorite(Bookmarkable item) {
        // Compares against the controller's content, so only notifications for the theater being
        // displayed refresh the UI.
        Theater theater = this.theaterRemoteController.getContent();
        if (item != null && item.equals(theater)) {
            this.syncFavoriteState();
        }
    }

    @Override
    public final void itemWasUnmarkedAsFavorite(Bookmarkable item) {
        // Mirrors the marked callback, so both directions of a toggle refresh the button and menu.
        Theater theater = this.theaterRemoteController.getContent();
        if (item != null && item.equals(theater)) {
            this.syncFavoriteState();
        }
    }
}
