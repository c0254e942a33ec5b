/*
 * Lists news entries held by a NewsFeedArrayController, which fetches from the local database and
 * from the remote feed. Each resume shows the local entries first, then starts a remote refresh if
 * the last one is old enough. The controller's update handler and completion block toggle the
 * refresh and error headers, and reloadData copies the arranged objects into the adapter. A
 * connectivity receiver from the controller is registered in onCreate and unregistered in
 * onDestroy. Tapping an entry opens NewsDetailsActivity with its id.
 */
package fr.elteren.localkit.common.news.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;
import com.selvara.newskit.internal.models.NewsEntry;
import com.selvara.newskit.internal.models.mappers.NewsKitMapperWorkersEntryPoint;
import com.selvara.newskit.list.NewsFeedArrayController;
import com.selvara.newskit.list.adapters.NewsKitDefaultEntriesAdapter;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.base.AdLocalBaseActivity;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;

import java.util.ArrayList;

/**
 * Displays the list of news entries.
 */
public final class NewsListActivity extends AdLocalBaseActivity {

	/**
	 * The entries ArrayController.
	 */
	private NewsFeedArrayController			entriesArrayController	= null;

	/**
	 * The list adapter
	 */
	private NewsKitDefaultEntriesAdapter	entriesAdapter			= null;

	/**
	 * The refresh header view
	 */
	private TextView						refreshHeaderView		= null;

	/**
	 * The error header view
	 */
	private TextView						errorHeaderView			= null;

	/**
	 * The last automatic refresh date
	 */
	private long							lastAutoRefresh			= 0;

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(fr.elteren.localkit.R.layout.news_newskit_list_screen, this.getContentGroup());

		// Getting views
		this.refreshHeaderView = (TextView) findViewById(R.id.refresh_header);
		this.errorHeaderView = (TextView) findViewById(R.id.error_header);

		// Init NewsKit
		NewsKitMapperWorkersEntryPoint.getInstance().init();

		this.entriesArrayController = new NewsFeedArrayController(LocalEntryPoint.getInstance().getNewsKitDatabaseHelper(), this);
		// When the connection fails, list requests are delayed rather than dropped; the
		// connectivity receiver registered below lets the controller know when to retry.
		this.entriesArrayController.setDelayListRequestsOnConnectionError(true);
		// These callbacks may run off the UI thread, so every view change is posted with
		// runOnUiThread.
		this.entriesArrayController.setUpdateHandler(new RemoteUpdateHandler() {
			@Override
			public void willBeginUpdate() {
				runOnUiThread(new Runnable() {
					public void run() {
						refreshHeaderView.setVisibility(View.VISIBLE);
						// A new update hides any error shown by a previous failed request.
						errorHeaderView.setVisibility(View.GONE);

						getActionBarHelper().setRefreshActionItemState(true);
					}
				});
			}

			@Override
			public void didEndUpdate() {
				runOnUiThread(new Runnable() {
					public void run() {
						refreshHeaderView.setVisibility(View.GONE);

						getActionBarHelper().setRefreshActionItemState(false);
					}
				});
			}
		});

		this.entriesArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock() {
			public final void onComplete(Object result, RippleError error) {
				// Success requires both a result and no error; anything else shows the error
				// header and leaves the list as it was.
				if (result != null && error == null) {
					reloadData();
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							errorHeaderView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});

		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter holds a copy of the controller's arranged objects, which a remote list refills
		// off the UI thread; reloadData copies the new entries in on the UI thread.
		this.entriesAdapter = new NewsKitDefaultEntriesAdapter(this, R.layout.newskit_default_list_entry_cell, new ArrayList<NewsEntry>(entriesArrayController.getArrangedObjects()));
		listView.setAdapter(entriesAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object selectedObject = entriesAdapter.getItem(position);
				// The instanceof check also rules out null.
				if (selectedObject != null && selectedObject instanceof NewsEntry) {
					NewsEntry entry = (NewsEntry) selectedObject;

					Intent myIntent = new Intent(NewsListActivity.this, NewsDetailsActivity.class);
					// The id is sent as the extra that NewsDetailsActivity reads and casts to
					// String.
					myIntent.putExtra(NewsDetailsActivity.EXTRA_SELECTED_ENTRY_ID, entry.getIdentifier());
					startActivity(myIntent);

				}
			}
		});

		// Register the broadcast receiver listening for connectivity changes.
		registerReceiver(this.entriesArrayController.getConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/*
	 * @see android.app.Activity#onPostCreate(android.os.Bundle)
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

	/*
	 * @see android.app.Activity#onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Get the locally available items, and updates the list.
		this.entriesArrayController.localFetch();
		reloadData();

		long nowInMillis = System.currentTimeMillis();
		// lastAutoRefresh starts at 0, so the first resume always triggers a remote list; after
		// that, a refresh runs only once TIME_BEFORE_AUTO_UPDATE has elapsed.
		if ((nowInMillis - lastAutoRefresh) > TabbedActivity.TIME_BEFORE_AUTO_UPDATE) {
			lastAutoRefresh = nowInMillis;
			/**
			 * Refresh also the list in background
			 */
			this.entriesArrayController.remoteList();
		}
	}

	/**
	 * Called when the activity is destroyed: cleans up the ArrayController and the
	 * BroadcastReceiver.
	 */
	@Override
	protected final void onDestroy() {
		super.onDestroy();

		// Unregister the connectivity broadcast receiver
		unregisterReceiver(this.entriesArrayController.getConnectivityReceiver());

		// Asks the ArrayController to do some cleanup here.
		this.entriesArrayController.destroy();
	}

	/**
	 * Reload data on the UI thread
	 */
	public final void reloadData() {
		// Also called from the completion block, which may run off the UI thread, so the adapter
		// is only touched on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// Clearing first replaces the list instead of appending duplicates.
				entriesAdapter.clear();
				entriesAdapter.addAll(entriesArrayController.getArrangedObjects());
			}
		});
	}

	/*
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.news_news_list_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.menu_refresh) {
			// The spinner shows for 1000 ms, then is switched off just before remoteList starts;
			// willBeginUpdate switches it on again for the real request.
			getActionBarHelper().setRefreshActionItemState(true);
			getWindow().getDecorView().postDelayed(new Runnable() {
				public void run() {
					getActionBarHelper().setRefreshActionItemState(false);
					entriesArrayController.remoteList();
				}
			}, 1000);
		} else {
			// All other menu items are handled by the parent activity.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

}
