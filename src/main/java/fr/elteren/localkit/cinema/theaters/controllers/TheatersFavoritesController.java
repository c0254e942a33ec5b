/*
 * Runs the favorites tab for cinema theaters. It lists the bookmarked items from
 * FavoritesCoordinator, switches between an empty-state layout and a list layout, and offers a
 * dialog for unmarking theaters. The adapter and this controller both register as favorites
 * observers when the view is first built, and onDestroy removes both. Every favorites change goes
 * through favoritesDataChanged, which recomputes the mode before the list redraws.
 */
package fr.elteren.localkit.cinema.theaters.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.selvara.logutils.Log;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.theaterdetails.TheaterDetailsActivity;
import fr.elteren.localkit.cinema.theaters.adapters.FavoritesTheaterEditAdapter;
import fr.elteren.localkit.cinema.theaters.adapters.TheatersAdapter;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.models.cinema.Theater;

import java.util.ArrayList;
import java.util.List;

public class TheatersFavoritesController implements TabbedActivity, FavoritesCoordinator.FavoritesObserver {

	/**
	 * Records which layout setMode last made visible; it starts as NO_FAVORITE without touching
	 * either layout.
	 */
	private static enum FavoritesMode {
		NO_FAVORITE,
		SOME_FAVORITES,
	}
	
	private final Activity activity;
	private View currentView;
	private ViewGroup noDataLayout = null;
	private ViewGroup dataLayout = null;
	private TheatersAdapter<Bookmarkable> theatersAdapter = null;
	private FavoritesMode mode = FavoritesMode.NO_FAVORITE;
	
	private MenuItem editMenuItem = null;
	private final boolean editingMode = false;
	
	public TheatersFavoritesController (Activity parent) {
		activity = parent;
	}
	
	/**
	 * Builds the screen on the first call and caches it, so observers are registered only once.
	 * computeMode must run after both layouts are looked up, because setMode changes their
	 * visibility. With no favorites at start, mode is already NO_FAVORITE, so the layouts keep the
	 * visibility set in the layout file.
	 */
	public View getView() {
		if (currentView == null) {
			LayoutInflater li = activity.getLayoutInflater();
			View container = li.inflate(R.layout.theaters_favorites_screen, null);
			
			dataLayout = (ViewGroup)container.findViewById(R.id.dataLayout);
			noDataLayout = (ViewGroup)container.findViewById(R.id.noDataLayout);
			
			ListView listView = (ListView)container.findViewById(R.id.listView);
			theatersAdapter = new TheatersAdapter<Bookmarkable>(
					activity
					, R.layout.theaters_near_cell
					, FavoritesCoordinator.getInstance().getFavorites());
			listView.setAdapter(theatersAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object selectedObject = theatersAdapter.getItem(position);
					// Only Theater items open the details screen, keyed by their identifier; other
					// bookmarkable items are ignored.
					if (selectedObject != null && selectedObject instanceof Theater) {
						Theater theater = (Theater) selectedObject;

						Intent myIntent = new Intent(activity, TheaterDetailsActivity.class);
						myIntent.putExtra(TheaterDetailsActivity.EXTRA_SELECTED_THEATER_ID, theater.getIdentifier());
						activity.startActivity(myIntent);
					}
				}

			});
			
			computeMode();
			
			FavoritesCoordinator.getInstance().addObserver(theatersAdapter);
			FavoritesCoordinator.getInstance().addObserver(this);
			
			tabContainerDidResume();
			
			currentView = container;
		}
		return currentView;
	}

	@Override
	public final void tabContainerDidResume() {
		Log.d(getClass().getName(), "tabContainerDidResume");
	}
	@Override
	public final void tabContainerDidPause() {
		Log.d(getClass().getName(), "tabContainerDidPause");
	}

	public void onDestroy() {
		FavoritesCoordinator.getInstance().removeObserver(theatersAdapter);
		FavoritesCoordinator.getInstance().removeObserver(this);
	}
	
	private final void computeMode() {
		if (theatersAdapter.getCount() == 0) {
			setMode(FavoritesMode.NO_FAVORITE);
		} else {
			setMode(FavoritesMode.SOME_FAVORITES);
		}
	}
	
	/**
	 * Does nothing when the mode is unchanged. Going from 0 to 1 favorite hides noDataLayout and
	 * shows dataLayout, while going from 1 to 2 changes neither.
	 */
	private final void setMode(FavoritesMode newMode) {
		if (mode != newMode) {
			ViewGroup oldLayout = getLayoutForMode(mode);
			ViewGroup newLayout = getLayoutForMode(newMode);
			mode = newMode;
			oldLayout.setVisibility(View.GONE);
			newLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Both layouts stay null until getView has run, so setMode must not be reached before then.
	 */
	private final ViewGroup getLayoutForMode(FavoritesMode mode) {
		ViewGroup layout = null;
		if (mode == FavoritesMode.NO_FAVORITE) {
			layout = noDataLayout;
		} else if (mode == FavoritesMode.SOME_FAVORITES) {
			layout = dataLayout;
		}
		return layout;
	}
	
	private final void favoritesDataChanged() {
		computeMode();
		theatersAdapter.notifyDataSetChanged();
	}
	@Override
	public final void itemWasMarkedAsFavorite(Bookmarkable item) {
		favoritesDataChanged();
	}
	@Override
	public final void itemWasUnmarkedAsFavorite(Bookmarkable item) {
		favoritesDataChanged();
	}
	
	/**
	 * Requires editMenuItem to be set, which onPrepareOptionsMenu does before calling this method;
	 * visibility and enabled state follow the mode together.
	 */
	private final void computeEditButtonState() {
		boolean editable = (mode == FavoritesMode.SOME_FAVORITES);
		if (editable) {
			editMenuItem.setVisible(true);
			editMenuItem.setEnabled(true);
		} else {
			editMenuItem.setVisible(false);
			editMenuItem.setEnabled(false);
		}
		Log.d(TheatersFavoritesController.class.getName(), "computed edit state : " + editable);
	}
	
	/**
	 * Inflates the menu resource only on the first call and keeps the edit item; later calls only
	 * refresh the item's state.
	 */
	public final boolean onPrepareOptionsMenu(Menu menu) {
		if (editMenuItem == null) {
			MenuInflater menuInflater = activity.getMenuInflater();
			menuInflater.inflate(R.menu.theaters_favorites_actions, menu);
			editMenuItem = menu.findItem(R.id.menu_edit);
		}
		computeEditButtonState();
		return true;
	}
	public final void onOptionsMenuClosed(Menu menu) {
		if (editMenuItem != null) {
			editMenuItem.setVisible(false);
			editMenuItem.setEnabled(false);
		}
	}
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == R.id.menu_edit) {
			edit();
			result = true;
		}
		return result;
	}
	
	/**
	 * Lists every favorite in a dialog, casting each bookmark to Theater. favoriteToRemove starts
	 * empty and is handed to the edit adapter; on submit, whatever it then holds is unmarked, and
	 * cancelling the dialog unmarks nothing.
	 */
	public final void edit() {
		List<Theater> favoriteToRemove = new ArrayList<Theater>();
		List<Theater> allFavorites = new ArrayList<Theater>();
		for (Bookmarkable bookmark : FavoritesCoordinator.getInstance().getFavorites()) {
			allFavorites.add((Theater)bookmark);
		}
		FavoritesTheaterEditAdapter adapter = new FavoritesTheaterEditAdapter(activity, R.layout.theaters_favorites_edit_cell, allFavorites, favoriteToRemove);
		
		final Dialog editingDialog = new Dialog(activity, R.style.filters_dialog_theme);
		editingDialog.setContentView(R.layout.theaters_favorites_configure_layout);
		editingDialog.setCancelable(true);
		
		ListView filtersListView = (ListView)editingDialog.findViewById(R.id.theaters_favorites_configure_list);
		filtersListView.setAdapter(adapter);
		
		Button btn = (Button)editingDialog.findViewById(R.id.theaters_favorites_configure_submit_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (Theater toUnmark : favoriteToRemove) {
					FavoritesCoordinator.getInstance().unmarkAsFavorite(toUnmark);
				}
				// Mode and list are refreshed once, after all the unmarks.
				favoritesDataChanged();
				
				editingDialog.dismiss();
			}
		});
		
		editingDialog.show();		
	}

}
