/*
 * Shows two theater lists inside one tab and switches between them with a segmented radio control.
 * Both controllers are built once in onCreate and kept for the activity's lifetime, but only the
 * view of the controller matching the current mode sits in the main container. A radio change goes
 * through onCheckedChanged into setMode, which swaps the container's child on the UI thread.
 * Resume, pause, destroy and menu-closed events reach both controllers, while menu preparation and
 * item selection go only to the current mode's controller and then fall back to the superclass.
 */
package fr.elteren.localkit.cinema.theaters;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.makeramen.segmented.SegmentedRadioGroup;
import com.selvara.logutils.Log;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.theaters.controllers.TheatersFavoritesController;
import fr.elteren.localkit.cinema.theaters.controllers.TheatersNearController;
import fr.elteren.localkit.common.bootstrap.tab.BaseTabbedActivity;

public final class TheatersNearActivity extends BaseTabbedActivity implements RadioGroup.OnCheckedChangeListener {

	/******************************************************************************/
	/** private variables                                                        **/
	/******************************************************************************/
	
	private TheatersNearController		theatersNearController = null;
	private TheatersFavoritesController	theatersFavoritesController	= null;
	private LinearLayout				mainContainer				= null;
	
	/**
	 * Starts null, so the first onCheckedChanged call from onCreate differs from both modes and
	 * installs a view; afterwards it only changes when one of the two known buttons is reported.
	 */
	private TheatersMode				mode						= null;
	
	/******************************************************************************/
	/** private enum                                                             **/
	/******************************************************************************/
	
	private static enum TheatersMode {
		NEAR,
		FAVORITES
	}
	
	/******************************************************************************/
	/** Constructor / Destructor / on trigger method                             **/
	/******************************************************************************/

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.theaters_layout);
		this.mainContainer = (LinearLayout) findViewById(R.id.main_container);
		
		
		// The same radio group is looked up again below as radioGroup; this lookup only applies
		// the first/middle/last segment backgrounds.
		SegmentedRadioGroup segmentedGroup = (SegmentedRadioGroup) this.findViewById(R.id.segmented_radiogroup);
		segmentedGroup.setBackgrounds(this, R.drawable.segmented_button_background_first, R.drawable.segmented_button_background_middle, R.drawable.segmented_button_background_last);

		// Both controllers must exist before the initial onCheckedChanged call, because the
		// Runnable posted by setMode reads getView from them.
		this.theatersNearController		= new TheatersNearController(this);
		this.theatersFavoritesController= new TheatersFavoritesController(this);
		
		SegmentedRadioGroup radioGroup = (SegmentedRadioGroup) this.findViewById(R.id.segmented_radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
		// Attaching the listener does not report the button already checked in the layout, so the
		// handler is called by hand to pick the starting mode; if nothing is checked the id is -1
		// and no mode is set.
		onCheckedChanged(radioGroup, radioGroup.getCheckedRadioButtonId());
		
		// Gives both controllers their resume callback right after creation, in addition to later
		// resumes from the tab container.
		tabContainerDidResume();
	}

	@Override
	public final void tabContainerDidResume() {
		Log.d(getClass().getName(), "tabContainerDidResume");	
		// The null checks cover the hooks arriving before onCreate has built the controllers.
		if(null != this.theatersNearController) this.theatersNearController.tabContainerDidResume();
		if(null != this.theatersFavoritesController) this.theatersFavoritesController.tabContainerDidResume();
	}

	@Override
	public final void tabContainerDidPause() {
		Log.d(getClass().getName(), "tabContainerDidPause");
		if(null != this.theatersNearController) this.theatersNearController.tabContainerDidPause();
		if(null != this.theatersFavoritesController) this.theatersFavoritesController.tabContainerDidPause();
	}
	
	/******************************************************************************/
	/** Interfaces                                                               **/
	/******************************************************************************/
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.v("onCheckedChanged", "checkedId=" + checkedId);
		// The mode comparison stops a repeated report of the same button from rebuilding the
		// container; any other id leaves the mode unchanged.
		if(checkedId == R.id.segmented_near_radiobutton && this.mode != TheatersMode.NEAR) {
			setMode(TheatersMode.NEAR);
		} else if(checkedId == R.id.segmented_favorites_radiobutton && this.mode != TheatersMode.FAVORITES) {
			setMode(TheatersMode.FAVORITES);
		}
	}
	
	/******************************************************************************/
	/** protected methods                                                        **/
	/******************************************************************************/
	
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		if(this.theatersNearController != null) this.theatersNearController.onDestroy();
		if(this.theatersFavoritesController != null) this.theatersFavoritesController.onDestroy();
	}
	
	/******************************************************************************/
	/** private methods                                                          **/
	/******************************************************************************/

	/**
	 * Update the view depending on the new mode.
	 * @param mode the new mode.
	 */
	private void setMode(TheatersMode mode) {
		Log.v("setMode", "mode="+mode);
		// The mode is stored at once on the calling thread so the menu methods see it, while the
		// view swap may run later; finalMode is the copy the Runnable captures.
		this.mode = mode;
		final TheatersMode finalMode = this.mode;
		runOnUiThread (new Runnable() {
			@Override
			public void run() {
				// Clearing first keeps only one controller's view in the container.
				mainContainer.removeAllViews();
				switch (finalMode) {
				case NEAR:
					mainContainer.addView(theatersNearController.getView());
					break;
				case FAVORITES:
					mainContainer.addView(theatersFavoritesController.getView());
					break;
				default:
					// never gonna happen
					break;
				}
				mainContainer.requestLayout();
			}
		});
	}
	
	/******************************************************************************/
	/** Inherits OptionsMenu methods                                             **/
	/******************************************************************************/

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = false;
		// Only the controller of the current mode is consulted; while mode is still null neither
		// is.
		if (theatersNearController != null && this.mode == TheatersMode.NEAR) {
			handled = theatersNearController.onPrepareOptionsMenu(menu);
		}
		
		if (theatersFavoritesController != null && this.mode == TheatersMode.FAVORITES) {
			handled = theatersFavoritesController.onPrepareOptionsMenu(menu);
		}
		
		// Short-circuit: if the NEAR controller returns true, super.onPrepareOptionsMenu is not
		// called at all.
		handled = handled || super.onPrepareOptionsMenu(menu);
		return handled;
	};
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (theatersNearController != null && this.mode == TheatersMode.NEAR) {
			handled = theatersNearController.onOptionsItemSelected(item);
		}
		
		if (theatersFavoritesController != null && this.mode == TheatersMode.FAVORITES) {
			handled = theatersFavoritesController.onOptionsItemSelected(item);
		}
		
		handled = handled || super.onOptionsItemSelected(item);
		return handled;
	};

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// Unlike preparation and selection, closing is reported to both controllers whatever the
		// mode.
		if (theatersNearController != null) {
			theatersNearController.onOptionsMenuClosed(menu);
		}
		
		if (theatersFavoritesController != null) {
			theatersFavoritesController.onOptionsMenuClosed(menu);
		}

		super.onOptionsMenuClosed(menu);
	};
}
