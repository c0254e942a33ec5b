/*
 * Shows one of three movie controllers' views inside a single container, and the segmented radio
 * group switches between them. All three controllers are built in onCreate, but a controller joins
 * the controllers set only when its mode is first selected. Resume, pause and destroy go only to
 * controllers in that set. Menu events go only to the controller for the current mode. setMode
 * needs the controllers set to exist already, which is why the set is created before the first
 * setMode call.
 */
package fr.elteren.localkit.cinema.movies;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.makeramen.segmented.SegmentedRadioGroup;
import com.selvara.logutils.Log;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.movies.controllers.MoviesControllerProtocol;
import fr.elteren.localkit.cinema.movies.controllers.MoviesInFavoritesController;
import fr.elteren.localkit.cinema.movies.controllers.MoviesNearController;
import fr.elteren.localkit.cinema.movies.controllers.MoviesNextWeeksController;
import fr.elteren.localkit.common.bootstrap.tab.BaseTabbedActivity;

import java.util.HashSet;
import java.util.Set;

public final class MoviesListActivity extends BaseTabbedActivity implements RadioGroup.OnCheckedChangeListener {

	// Properties
	private MoviesNearController moviesNearController = null;
	private MoviesInFavoritesController moviesInFavoritesController = null;
	private MoviesNextWeeksController moviesNextWeeksController = null;
	/**
	 * Holds the controllers whose view has been shown at least once. Being a set, a controller
	 * added again on a later switch is held only once, and nothing is ever removed from it.
	 */
	private Set<MoviesControllerProtocol> controllers = null;
	private LinearLayout mainContainer = null;
	/**
	 * Starts as null, so the first setMode(NEAR) differs from the current mode and runs.
	 * controllerForMode(null) then returns null, so there is no old view to remove.
	 */
	private MoviesSoonMode mode = null;

	/** Types */
	private enum MoviesSoonMode {
		NEAR,
		IN_FAVORITES,
		NEXT_WEEK
	}

	@Override
    public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.movies_coming_soon_layout);
        
        this.mainContainer = (android.widget.LinearLayout) this.findViewById(R.id.main_container);

        // Init segmented group
        SegmentedRadioGroup segmentedGroup = (SegmentedRadioGroup) this.findViewById(R.id.segmented_radiogroup);
        segmentedGroup.setBackgrounds(this, R.drawable.segmented_button_background_first, R.drawable.segmented_button_background_middle, R.drawable.segmented_button_background_last);
        
        // Define controllers
        this.moviesNearController = new MoviesNearController(this);
        this.moviesInFavoritesController = new MoviesInFavoritesController(this);
        this.moviesNextWeeksController = new MoviesNextWeeksController(this);
        // Must exist before setMode below, which adds the chosen controller to it.
        this.controllers = new HashSet<MoviesControllerProtocol>();
        
        // Finds the same view as segmentedGroup above, this time to listen for checks.
        SegmentedRadioGroup radioGroup = (SegmentedRadioGroup) this.findViewById(R.id.segmented_radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        
        // Go
        this.setMode(MoviesSoonMode.NEAR);
        
        // Ensure we trigger the init
        this.tabContainerDidResume();
	}

	@Override
	public final void tabContainerDidResume() {
		Log.d(this.getClass().getName(), "tabContainerDidResume");
		for (MoviesControllerProtocol controller : this.controllers) {
			controller.tabContainerDidResume();
		}
	}

	@Override
	public final void tabContainerDidPause() {
		Log.d(this.getClass().getName(), "tabContainerDidPause");
		for (MoviesControllerProtocol controller : this.controllers) {
			controller.tabContainerDidPause();
		}
	}
	
	/**
	 * Returns null for a null mode, which callers check before using the result.
	 */
	private final MoviesControllerProtocol controllerForMode(MoviesSoonMode mode) {
		MoviesControllerProtocol controller = null;
		if (mode == MoviesSoonMode.NEAR) {
			controller = this.moviesNearController;
		}
		else if (mode == MoviesSoonMode.IN_FAVORITES) {
			controller = this.moviesInFavoritesController;
		}
		else if (mode == MoviesSoonMode.NEXT_WEEK) {
			controller = this.moviesNextWeeksController;
		}
		return controller;
	}
	
	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id that matches none of the three buttons leaves the mode unchanged.
		if (checkedId == R.id.segmented_near_radiobutton) {
			this.setMode(MoviesSoonMode.NEAR);
		}
		else if (checkedId == R.id.segmented_favorites_radiobutton) {
			this.setMode(MoviesSoonMode.IN_FAVORITES);
		}
		else if (checkedId == R.id.segmented_nextweek_radiobutton) {
			this.setMode(MoviesSoonMode.NEXT_WEEK);
		}
	}
	
	@Override
    protected final void onDestroy() {
		super.onDestroy();
		// Forward to all controllers
        for (MoviesControllerProtocol controller : this.controllers) {
        	controller.onDestroy();
        }
    }
	
	private final void setMode(MoviesSoonMode newMode) {
		// Selecting the current mode again does nothing, so the view is never removed and
		// re-added.
		if (mode != newMode) {
			final MoviesControllerProtocol oldController = this.controllerForMode(mode);
			final MoviesControllerProtocol newController = this.controllerForMode(newMode);
			// Update property
			this.mode = newMode;
			// Add controller to list
			this.controllers.add(newController);
			// Remove existing view and add the view
			this.runOnUiThread(new Runnable() {
				public void run() {
					if (oldController != null)
						MoviesListActivity.this.mainContainer.removeView(oldController.getView());
					MoviesListActivity.this.mainContainer.addView(newController.getView());
					MoviesListActivity.this.mainContainer.requestLayout();
				}
			});
		}
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		boolean show = false;
		MoviesControllerProtocol currentController = this.controllerForMode(this.mode);
    	if (currentController != null)
    		show = currentController.onPrepareOptionsMenu(menu);
		// Because of short-circuiting, super is consulted only when the controller returns false.
		return (show || super.onPrepareOptionsMenu(menu));
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		MoviesControllerProtocol currentController = this.controllerForMode(this.mode);
    	if (currentController != null)
    		consumed = currentController.onOptionsItemSelected(item);
		// When the current controller consumes the item, super never sees it.
		return (consumed || super.onOptionsItemSelected(item)); 
	}
	
	@Override
	public final void onOptionsMenuClosed(Menu menu) {
		MoviesControllerProtocol currentController = this.controllerForMode(this.mode);
    	if (currentController != null)
    		currentController.onOptionsMenuClosed(menu);
		super.onOptionsMenuClosed(menu); 
	}

}
