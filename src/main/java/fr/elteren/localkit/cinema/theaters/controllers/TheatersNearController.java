/*
 * Runs the tab of nearby theaters. A TheatersNearArrayController fetches the list remotely, and
 * this class mirrors the results into a list adapter on the UI thread. The update handler toggles
 * the refresh header and footer around each fetch, and the completion block either shows the error
 * header or reloads the adapter. Resume registers the controller's connectivity receiver and may
 * start a fetch; pause unregisters it, so the two must alternate.
 */
package fr.elteren.localkit.cinema.theaters.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.theaterdetails.TheaterDetailsActivity;
import fr.elteren.localkit.cinema.theaters.adapters.TheatersAdapter;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.remote.arraycontrollers.cinema.TheatersNearArrayController;

import java.util.ArrayList;

public final class TheatersNearController implements TabbedActivity {

	private Activity activity = null;
	private View currentView = null;
	/**
	 * Holds the time in milliseconds of the last fetch started by tabContainerDidResume. Starting
	 * at 0 means the first resume compares the full current epoch time against the interval.
	 */
	private long lastAutoRefresh = 0L;
	
	private TheatersNearArrayController theatersNearArrayController = null;
	private TextView emptyView = null;
	private LinearLayout refreshFooterView = null;
	private TextView refreshHeaderView = null;
	private TextView errorHeaderView = null;
	
	private TheatersAdapter<Theater> theatersAdapter = null;
	
	/** constructeur **/
	public TheatersNearController (Activity parent) {
		activity = parent;
	}

	/**
	 * Builds the screen once and caches it. The handlers are installed before the views they touch
	 * are looked up, and the first fetch here starts from tabContainerDidResume only at the end of
	 * this method.
	 */
	public View getView() {
		if (currentView == null) {
			LayoutInflater li = activity.getLayoutInflater();
			View container = li.inflate(R.layout.theaters_near_screen, null);

			// configuration du composant de donnees
			theatersNearArrayController = new TheatersNearArrayController(
					LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), activity);
			theatersNearArrayController.setDelayListRequestsOnConnectionError(true);

			// configuration de l'update handler du composant de donnees
			theatersNearArrayController.setUpdateHandler(new RemoteUpdateHandler () {
				@Override
				public void willBeginUpdate() {
					// While a fetch runs, shows the progress header and footer and hides any stale
					// empty or error message.
					activity.runOnUiThread(new Runnable() {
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
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshFooterView.setVisibility(View.GONE);
							refreshHeaderView.setVisibility(View.GONE);
						}
					});
				}
				
			});

			// completionHandler
			theatersNearArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock() {
				@SuppressWarnings("rawtypes")
				@Override
				public final void onComplete(Object arrangedObject, RippleError error) {
					// A missing result or any error counts as failure. The empty text appears only
					// when the controller has no earlier results, so a failed refresh keeps a list
					// that is already loaded.
					if (arrangedObject == null || error != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								errorHeaderView.setVisibility(View.VISIBLE);
								if (theatersNearArrayController.getArrangedObjects().isEmpty()) {
									// TODO : utiliser LocalServices pour um message explicite
									emptyView.setVisibility(View.VISIBLE);
								}
							}
						});
					} else {
						reloadData();
					}					
				}
			});
			
			ListView listView = (ListView)container.findViewById(R.id.listView);
			// A copy, refreshed on the UI thread by reloadData: the controller refills its own list
			// on an HTTP thread.
			theatersAdapter = new TheatersAdapter<Theater>(activity, R.layout.theaters_near_cell, new ArrayList<Theater>(theatersNearArrayController.getArrangedObjects()));
			listView.setAdapter(theatersAdapter);
			
			FavoritesCoordinator.getInstance().addObserver(theatersAdapter);
					
			refreshHeaderView = (TextView)container.findViewById(R.id.refresh_header);
			errorHeaderView = (TextView)container.findViewById(R.id.error_header);

			emptyView = (TextView) container.findViewById(R.id.emptytext);
			emptyView.setVisibility(View.GONE);
			
			refreshFooterView = (LinearLayout)container.findViewById(R.id.local_list_in_progress);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object selectedObject = theatersAdapter.getItem(position);
					if (selectedObject != null && selectedObject instanceof Theater) {
						Theater theater = (Theater) selectedObject;

						Intent myIntent = new Intent(activity, TheaterDetailsActivity.class);
						myIntent.putExtra(TheaterDetailsActivity.EXTRA_SELECTED_THEATER_ID, theater.getIdentifier());
						activity.startActivity(myIntent);
					}
				}

			});
			
			currentView = container;
			tabContainerDidResume();
		}
		return currentView;
	}
	
	/**
	 * Replaces the adapter's contents with the controller's current objects on the UI thread. For
	 * example, a fetch returning 3 theaters hides the empty text and leaves those 3 in the
	 * adapter.
	 */
	private final void reloadData() {
		activity.runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				emptyView.setVisibility((theatersNearArrayController.getArrangedObjects().isEmpty()) ? View.VISIBLE : View.GONE);
				theatersAdapter.clear();
				theatersAdapter.addAll(theatersNearArrayController.getArrangedObjects());
			}
		});
	}

	public void onDestroy() {
		theatersNearArrayController.destroy();
		FavoritesCoordinator.getInstance().removeObserver(theatersAdapter);
	}

	// suspend / start sur la notification que ce soit "appropriee et active"
	@Override
	public void tabContainerDidResume() {
		activity.registerReceiver(theatersNearArrayController.getConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		long nowInMillis = System.currentTimeMillis();
		// With an interval T, a resume less than T ms after the last fetch only re-registers the
		// receiver. A later resume stamps the time and calls remoteList.
		if (nowInMillis - lastAutoRefresh > TabbedActivity.TIME_BEFORE_AUTO_UPDATE) {
			lastAutoRefresh = nowInMillis;
			theatersNearArrayController.remoteList();
		}
	}

	@Override
	public void tabContainerDidPause() {
		// Undoes the registration made by tabContainerDidResume.
		activity.unregisterReceiver(theatersNearArrayController.getConnectivityReceiver());		
	}

	/**
	 * This tab adds no menu: preparing returns false, and no item selection is handled.
	 */
	public final boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
	public final void onOptionsMenuClosed(Menu menu) {
	}
	public final boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	
}
