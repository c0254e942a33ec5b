/*
 * Shows nearby places loaded by a remote array controller, switches refresh, error and empty
 * indicators as loads start and end, and opens a details screen when a place row is tapped.
 * onCreate wires the controller's update handler and completion block to the views and binds an
 * adapter over the list from getArrangedObjects, so reloadData only sets the empty text and
 * notifies the adapter. Resume and pause register and unregister the controller's connectivity
 * receiver, and resume starts a remote load at most once per auto-update interval. Every view
 * change made from a controller callback is wrapped in runOnUiThread.
 */
package fr.elteren.localkit.sortir.places;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.bootstrap.tab.BaseTabbedActivity;
import fr.elteren.localkit.sortir.placedetails.PlaceDetailsActivity;
import fr.elteren.localkit.sortir.places.adapters.PlacesNearAdapter;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.remote.arraycontrollers.sortir.PlacesNearArrayController;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;

public final class PlacesNearActivity extends BaseTabbedActivity {

	// remote list of places
	private PlacesNearArrayController placesNearArrayController = null;

	// views & data
	private TextView emptyView = null;
	private LinearLayout refreshFooterView = null;
	private TextView refreshHeaderView = null;
	private TextView errorHeaderView = null;
	private PlacesNearAdapter placesAdapter = null;
	/**
	 * Wall-clock milliseconds of the last automatic load; starting at 0 makes the first resume
	 * always exceed the interval and load.
	 */
	private long lastAutoRefresh = 0;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.places_near_screen);

		// init the array controller
		this.placesNearArrayController = new PlacesNearArrayController(LocalEntryPoint.getInstance().getSortirDatabaseHelper(), this);
		this.placesNearArrayController.setDelayListRequestsOnConnectionError(true);

		// handle list updates
		this.placesNearArrayController.setUpdateHandler(new RemoteUpdateHandler() {

			// Shows both progress indicators and hides the empty and error texts, so an outcome
			// from an earlier load is not shown while a new one runs.
			@Override
			public void willBeginUpdate() {
				PlacesNearActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PlacesNearActivity.this.refreshFooterView.setVisibility(View.VISIBLE);
						PlacesNearActivity.this.refreshHeaderView.setVisibility(View.VISIBLE);
						PlacesNearActivity.this.emptyView.setVisibility(View.GONE);
						PlacesNearActivity.this.errorHeaderView.setVisibility(View.GONE);
					}
				});
			}

			// Hides only the progress indicators; the completion block decides whether the empty
			// or error text appears.
			@Override
			public void didEndUpdate() {
				PlacesNearActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PlacesNearActivity.this.refreshFooterView.setVisibility(View.GONE);
						PlacesNearActivity.this.refreshHeaderView.setVisibility(View.GONE);
					}
				});
			}

		});

		// set completion block
		this.placesNearArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock() {

			@Override
			public void onComplete(final Object result, final RippleError error) {
				// A load counts as successful only with a non-null result and no error. On failure
				// the error header is shown, but the empty text appears only when no places are
				// held, so places from an earlier load stay listed under the error.
				if ((result != null) && (error == null)) {
					// reload data
					PlacesNearActivity.this.reloadData();
				} else {
					// handle errors
					PlacesNearActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PlacesNearActivity.this.errorHeaderView.setVisibility(View.VISIBLE);
							if (PlacesNearActivity.this.placesNearArrayController.getArrangedObjects().isEmpty()) {
								PlacesNearActivity.this.emptyView.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}

		});

		// get views
		final ListView listView = (ListView) this.findViewById(R.id.listView);

		// create adapter and bind it
		this.placesAdapter = new PlacesNearAdapter(this, R.layout.places_near_cell,
				this.placesNearArrayController.getArrangedObjects());
		listView.setAdapter(this.placesAdapter);
		// Lets the adapter repaint favorite icons when favorites change elsewhere; onDestroy
		// removes it again.
		FavoritesCoordinator.getInstance().addObserver(this.placesAdapter);

		// headers
		this.refreshHeaderView = (TextView) this.findViewById(R.id.refresh_header);
		// The controller callbacks above read these view fields, so they must be set before the
		// first load, which onCreate starts by calling tabContainerDidResume as its last step.
		this.errorHeaderView = (TextView) this.findViewById(R.id.error_header);

		// default text
		this.emptyView = (TextView) this.findViewById(R.id.emptytext);
		this.emptyView.setVisibility(View.GONE);

		// reference progression view
		this.refreshFooterView = (LinearLayout) this.findViewById(R.id.local_list_in_progress);

		// manage click item in the list
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// get selected item
				final Object itemObject = PlacesNearActivity.this.placesAdapter.getItem(position);
				// Only Place rows open details; the place identifier is passed under this extra
				// key.
				if ((itemObject != null) && (itemObject instanceof Place)) {
					final Place place = (Place) itemObject;

					// start place details activity
					final Intent myIntent = new Intent(PlacesNearActivity.this, PlaceDetailsActivity.class);
					myIntent.putExtra("fr.elteren.localkit.sortir.placedetails.PlaceDetailsActivity.extra.placeID",
							place.getIdentifier());
					PlacesNearActivity.this.startActivity(myIntent);
				}
			}

		});

		// setup
		this.tabContainerDidResume();
	}

	/**
	 * Also called at the end of onCreate. The receiver is registered on every call and
	 * unregistered in tabContainerDidPause, so the two must alternate. The load check is strict:
	 * with interval T, a resume exactly T milliseconds after the last load does nothing, and one
	 * at T + 1 starts remoteList.
	 */
	@Override
	public final void tabContainerDidResume() {
		Log.d(this.getClass().getName(), "tabContainerDidResume");

		// resume the broadcast receiver
		this.registerReceiver(this.placesNearArrayController.getConnectivityReceiver(),
				new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		// load places and reflect that in the list when done
		final long now = System.currentTimeMillis();
		if ((now - this.lastAutoRefresh) > TabbedActivity.TIME_BEFORE_AUTO_UPDATE) {
			this.lastAutoRefresh = now;
			this.placesNearArrayController.remoteList();
		}
	}

	@Override
	public final void tabContainerDidPause() {
		Log.d(this.getClass().getName(), "tabContainerDidPause");

		// stop broadcast receiver
		this.unregisterReceiver(this.placesNearArrayController.getConnectivityReceiver());
	}

	/**
	 * Called from the completion block, so the view and adapter updates are posted to the UI
	 * thread.
	 */
	public final void reloadData() {
		this.runOnUiThread(new Runnable() {

			@Override
			public final void run() {
				// show empty text when there are no places
				PlacesNearActivity.this.emptyView.setVisibility(PlacesNearActivity.this.placesNearArrayController.getArrangedObjects().isEmpty() ? View.VISIBLE
						: View.GONE);

				// refresh list
				PlacesNearActivity.this.placesAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Stops the controller and detaches the adapter from the FavoritesCoordinator singleton, which
	 * would otherwise keep referencing the adapter and the activity it holds as its context.
	 */
	@Override
	protected final void onDestroy() {
		super.onDestroy();

		// unhandle updates
		this.placesNearArrayController.destroy();

		// unregister observer on favorites
		FavoritesCoordinator.getInstance().removeObserver(this.placesAdapter);
	}

}
