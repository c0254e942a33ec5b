/*
 * Shows the user's favorite places inside a tabbed container, either as a list or as an
 * empty-state layout. onCreate builds the list adapter from the FavoritesCoordinator singleton and
 * registers both the adapter and this activity as observers; onDestroy removes both. On each
 * favorites change the screen recomputes its mode, refreshes the list and updates the edit menu
 * item. The edit action opens a dialog whose adapter gathers places to remove; Submit unmarks them
 * through the coordinator and refreshes the screen.
 */
package fr.elteren.localkit.sortir.favorites;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import fr.elteren.localkit.common.bootstrap.tab.BaseTabbedActivity;
import fr.elteren.localkit.sortir.favorites.adapters.FavoritesPlacesAdapter;
import fr.elteren.localkit.sortir.favorites.adapters.FavoritesPlacesEditAdapter;
import fr.elteren.localkit.sortir.placedetails.PlaceDetailsActivity;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.models.sortir.Place;

import java.util.ArrayList;
import java.util.List;

public final class FavoritesPlacesActivity 
extends BaseTabbedActivity
implements FavoritesCoordinator.FavoritesObserver {
	
	/**
	 * Each mode maps to one of the two layouts, and setMode keeps only that one visible.
	 */
	private enum FavoritesPlacesMode {
		NO_FAVORITE,
		SOME_FAVORITES
	}
	
	private ViewGroup noDataLayout = null;
	private ViewGroup dataLayout = null;
	private final boolean editingMode = false;
	
	private FavoritesPlacesAdapter placesAdapter = null;
	/**
	 * Starts as NO_FAVORITE, and setMode only toggles visibility on a change. When the list starts
	 * empty, the visible layout is whatever the layout file declares.
	 */
	private FavoritesPlacesMode mode = FavoritesPlacesMode.NO_FAVORITE;
	
	/**
	 * Null until onCreateOptionsMenu runs, which is why favoritesDataChanged checks it.
	 */
	private MenuItem editMenuItem = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.places_favorites_screen);
		
		dataLayout = (ViewGroup) findViewById(R.id.dataLayout);
		noDataLayout = (ViewGroup) findViewById(R.id.noDataLayout);
		
		final ListView listView = ((ListView) findViewById(R.id.listView));
		this.placesAdapter = new FavoritesPlacesAdapter(this, R.layout.places_near_cell, FavoritesCoordinator.getInstance().getFavorites());
		listView.setAdapter(this.placesAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				Object selectedObject = placesAdapter.getItem(position);
				
				// Items that are not Place are ignored; the details screen gets only the place
				// identifier under this extra key.
				if (selectedObject != null && selectedObject instanceof Place) {
					Place place = (Place)selectedObject;
					
					Intent myIntent = new Intent(FavoritesPlacesActivity.this, PlaceDetailsActivity.class);
				    myIntent.putExtra("fr.elteren.localkit.sortir.placedetails.PlaceDetailsActivity.extra.placeID", place.getIdentifier());
				    
				    FavoritesPlacesActivity.this.startActivity(myIntent);			    
				}
			}
		});
		
		// Runs after the adapter is set so that getCount reflects the favorites present at
		// creation.
		computeMode();
		
		// The adapter observes the coordinator as well, alongside the screen's own refresh in
		// favoritesDataChanged.
		FavoritesCoordinator.getInstance().addObserver(this.placesAdapter);
		FavoritesCoordinator.getInstance().addObserver(this);
		
		tabContainerDidResume();
	}
	
	@Override
	public final void tabContainerDidResume() {
		Log.d(this.getClass().getName(), "tabContainerDidResume");
	}

	@Override
	public final void tabContainerDidPause() {
		Log.d(this.getClass().getName(), "tabContainerDidPause");
	}
	
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		
		// Removes the two observers added in onCreate so the singleton stops calling into this
		// destroyed screen.
		FavoritesCoordinator.getInstance().removeObserver(this.placesAdapter);
		FavoritesCoordinator.getInstance().removeObserver(this);
	}
	
	private final void computeMode() {
		if (placesAdapter.getCount() == 0) {
			setMode(FavoritesPlacesMode.NO_FAVORITE);
		}
		else {
			setMode(FavoritesPlacesMode.SOME_FAVORITES);
		}
	}
	
	private final void setMode(FavoritesPlacesMode newMode) {
		if (this.mode != newMode) {
			// Both layouts are looked up before mode is overwritten, because the old mode is
			// needed to find the layout to hide.
			ViewGroup prevLayout = getLayoutForMode(this.mode);
			ViewGroup newLayout = getLayoutForMode(newMode);
			
			this.mode = newMode;
			
			prevLayout.setVisibility(View.GONE);
			newLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private final ViewGroup getLayoutForMode(FavoritesPlacesMode mode) {
		ViewGroup layout = null;
		
		if (mode == FavoritesPlacesMode.NO_FAVORITE) {
			layout = this.noDataLayout;
		}
		else if (mode == FavoritesPlacesMode.SOME_FAVORITES) {
			layout = this.dataLayout;
		}
		
		return layout;
	}
	
	//
	// FavoritesObserver
	//
	
	private final void favoritesDataChanged() {
		// Mode first, so the edit button state below reads the updated mode.
		this.computeMode();
		this.placesAdapter.notifyDataSetChanged();
		// editMenuItem is set only in onCreateOptionsMenu, which computes the state itself when the
		// menu is created after a favorites change.
		if (this.editMenuItem != null) {
			this.computeEditButtonState();
		}
	}
	
	@Override
	public final void itemWasMarkedAsFavorite(Bookmarkable item) {
		favoritesDataChanged();
	}

	@Override
	public final void itemWasUnmarkedAsFavorite(Bookmarkable item) {
		favoritesDataChanged();
	}
	
	//
	// Edition
	//
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.places_favorites_actions, menu);
        
        this.editMenuItem = menu.findItem(R.id.menu_edit);
        
        // Computed here because the menu item has just been obtained and a change may have
        // happened before the menu existed.
        this.computeEditButtonState();
        
        return super.onCreateOptionsMenu(menu);
	}
	
	private final void computeEditButtonState() {
		// With no favorites the edit item is both hidden and disabled.
		boolean editable = mode == FavoritesPlacesMode.SOME_FAVORITES;
		
		if (editable) {
			this.editMenuItem.setVisible(true);
			this.editMenuItem.setEnabled(true);
		}
		else {
			this.editMenuItem.setVisible(false);
			this.editMenuItem.setEnabled(false);
		}
		
		Log.d(FavoritesPlacesActivity.class.getName(), "computed edit state : " + editable);
	}
	
	// Handle main actions buttons
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == R.id.menu_edit) {
    		edit();
    		
    		return true;
    	}
    	else {
    		return super.onOptionsItemSelected(item);
    	}	
    }
    
    public final void edit() {
    	// Passed to the edit adapter and read when Submit is pressed; only places in it at that
    	// moment are unmarked.
    	List<Place> favoriteToRemove = new ArrayList();
    	
    	List<Place> allFavorites = new ArrayList();
    	
    	for (Bookmarkable bookmark : FavoritesCoordinator.getInstance().getFavorites()) {
    		// Every favorite is cast to Place, so a favorite of any other Bookmarkable type would
    		// throw ClassCastException here.
    		allFavorites.add((Place)bookmark);
    	}
    	
    	final FavoritesPlacesEditAdapter adapter = new FavoritesPlacesEditAdapter(this, 
    																				R.layout.places_favorites_edit_cell,
    																				allFavorites,
    																				favoriteToRemove);
    	
    	final Dialog editingDialog = new Dialog(this, R.style.filters_dialog_theme);
		editingDialog.setContentView(R.layout.place_favorites_configure_layout);
		// Cancelling dismisses the dialog without unmarking anything, since unmarking happens only
		// in the Submit handler.
		editingDialog.setCancelable(true);

		// Filters list
		ListView filtersListView = (ListView)editingDialog.findViewById(R.id.places_favorites_configure_list);
		filtersListView.setAdapter(adapter);

		// Submit button
		Button btn = (Button)editingDialog.findViewById(R.id.places_favorites_configure_submit_button);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {  
				// unmark all marked items
				for (Place toUnmark : favoriteToRemove) {
					FavoritesCoordinator.getInstance().unmarkAsFavorite(toUnmark);
				}
				
				// Refreshes the mode, list and edit button once after all removals, then closes
				// the dialog.
				FavoritesPlacesActivity.this.favoritesDataChanged();

				editingDialog.dismiss();
			}
		});

		editingDialog.show();
    }
}
