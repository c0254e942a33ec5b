/*
 * A tab screen whose segmented control switches between two showtimes controllers, "near" and "in
 * favorites", and places the chosen one's view in mainContainer. setMode swaps the views and
 * records each controller in `controllers` once it has been shown. Lifecycle calls, search queries
 * and destruction reach only the controllers in that set, while both controllers observe favorites
 * from onCreate until onDestroy. The search field sends its trimmed text to those controllers and
 * is enabled only in near mode. Options-menu calls go to the controller for the current mode.
 */
package fr.elteren.localkit.cinema.showtimes;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.makeramen.segmented.SegmentedRadioGroup;
import com.selvara.logutils.Log;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.showtimes.controllers.ShowtimesControllerProtocol;
import fr.elteren.localkit.cinema.showtimes.controllers.ShowtimesInFavoritesController;
import fr.elteren.localkit.cinema.showtimes.controllers.ShowtimesNearController;
import fr.elteren.localkit.common.bootstrap.tab.BaseTabbedActivity;
import fr.elteren.localservices.favorites.FavoritesCoordinator;

import java.util.HashSet;
import java.util.Set;

public final class ShowtimesSoonActivity extends BaseTabbedActivity implements RadioGroup.OnCheckedChangeListener {
  
  /* members */
  
  private ShowtimesNearController showtimesNearController = null;
	private ShowtimesInFavoritesController showtimesInFavoritesController = null;
  private EditText searchfield = null;
  private ImageView searchcancel = null;
	/**
	 * Grows as modes are first shown and is never emptied, so a controller keeps receiving
	 * lifecycle calls and queries after it is switched away from.
	 */
	private Set<ShowtimesControllerProtocol> controllers = null;
  private LinearLayout mainContainer = null;
  /**
   * Null until the first setMode, so that call always sees a change and finds no old view to
   * remove.
   */
  private ShowtimesSoonMode mode = null;
  
  /* inheritance */

  /** Called when the activity is first created. */
  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.showtimes_soon_layout);
    
    this.mainContainer = (LinearLayout) this.findViewById(R.id.main_container);
    
    final SegmentedRadioGroup segmentedGroup = (SegmentedRadioGroup) this.findViewById(R.id.segmented_radiogroup);
    segmentedGroup.setBackgrounds(this, R.drawable.segmented_button_background_first, R.drawable.segmented_button_background_middle, R.drawable.segmented_button_background_last);
    segmentedGroup.setOnCheckedChangeListener(this);
    
    this.searchcancel = (ImageView) this.findViewById(R.id.showtimes_clear);
    this.searchcancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View v) {
        if (ShowtimesSoonActivity.this.searchfield != null) {
          // Clearing the text also fires afterTextChanged below, which hides this cancel button.
          ShowtimesSoonActivity.this.searchfield.setText(null);
						for (final ShowtimesControllerProtocol controller : ShowtimesSoonActivity.this.controllers) {
							controller.setQuery(null);
						}
						final InputMethodManager in = (InputMethodManager) ShowtimesSoonActivity.this.getSystemService(INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(ShowtimesSoonActivity.this.searchfield.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
      }
    });
    
    this.searchfield = (EditText) this.findViewById(R.id.showtimes_searchfield);
    this.searchfield.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
        // The clear button is visible only while the field holds text.
        if (s.length() > 0) {
        	ShowtimesSoonActivity.this.searchcancel.setVisibility(View.VISIBLE);
        }
        else {
        	ShowtimesSoonActivity.this.searchcancel.setVisibility(View.GONE);
        }
			}
		});
    this.searchfield.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
  	this.searchfield.setOnEditorActionListener(new TextView.OnEditorActionListener() {
  		public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
  			boolean result = false;
  			// Covers the keyboard's search action and a hardware Enter key; the event is null for
  			// keyboard actions, hence the null check.
  			if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
  				final InputMethodManager in = (InputMethodManager) ShowtimesSoonActivity.this.getSystemService(INPUT_METHOD_SERVICE);
  				in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  				// The length check comes before trim, so "  paris " sends "paris" and "   " sends
  				// an empty query, while an empty field sends nothing and keeps the previous query.
  				if (v != null && v.length() > 0) {
  					final String query = v.getText().toString().trim();
						for (final ShowtimesControllerProtocol controller : ShowtimesSoonActivity.this.controllers) {
							controller.setQuery(query);
						}
  				}
  				// The action is consumed whenever search or Enter was pressed, even if no query
  				// was sent.
  				result = true;
				}
  			return result;
  		}
  	});
    
    /* load controllers */
    this.showtimesNearController = new ShowtimesNearController(this);
		this.showtimesInFavoritesController = new ShowtimesInFavoritesController(this);
    
    // The set must exist before setMode, which adds the first controller to it.
    this.controllers = new HashSet<ShowtimesControllerProtocol>();

    /* set mode */
    this.setMode(ShowtimesSoonMode.NEAR);
    
		/* register to FavoritesCoordinator */
    FavoritesCoordinator.getInstance().addObserver(this.showtimesNearController);
    // Both controllers are registered even though only the near controller is shown and resumed at
    // this point.
    FavoritesCoordinator.getInstance().addObserver(this.showtimesInFavoritesController);

    /* actually resume controllers */
    this.tabContainerDidResume();
  }
  
  /* OVERRIDDEN */
  
  @Override
  public final void tabContainerDidResume() {
  	// onCreate calls this directly, so the near controller is resumed as soon as it is added.
  	Log.d(this.getClass().getName(), "tabContainerDidResume");
		for (final ShowtimesControllerProtocol controller : this.controllers) {
			controller.tabContainerDidResume();
		}
  }
  
  @Override
  public final void tabContainerDidPause() {
  	Log.d(this.getClass().getName(), "tabContainerDidPause");
		for (final ShowtimesControllerProtocol controller : this.controllers) {
			controller.tabContainerDidPause();
		}
  }
  
  /* PRIVATE */
  
  private enum ShowtimesSoonMode { NEAR, IN_FAVORITES };
  
  /**
   * Returns null for a null mode, which is the case before the first setMode.
   */
  private final ShowtimesControllerProtocol controllerForMode(final ShowtimesSoonMode pMode) {
  	ShowtimesControllerProtocol controller = null;
    
    if (pMode == ShowtimesSoonMode.NEAR)
    	controller = this.showtimesNearController;
    else if (pMode == ShowtimesSoonMode.IN_FAVORITES)
    	controller = this.showtimesInFavoritesController;
    
    return controller;    
  }
  
	@Override
	public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
    // Any other checked id leaves the mode unchanged.
    if (checkedId == R.id.segmented_near_radiobutton) {
    	this.setMode(ShowtimesSoonMode.NEAR);
    }
    else if (checkedId == R.id.segmented_favorites_radiobutton) {
    	this.setMode(ShowtimesSoonMode.IN_FAVORITES);
    }
	}

  /* LIFECYCLE */
	
  @Override
  protected final void onDestroy() {
  	// super.onDestroy runs before the controllers are destroyed.
  	super.onDestroy();
  	
  	for (final ShowtimesControllerProtocol controller : this.controllers) {
  		controller.onDestroy();
  	}
  	// Both controllers were added as favorites observers in onCreate, shown or not.
  	FavoritesCoordinator.getInstance().removeObserver(this.showtimesNearController);
  	FavoritesCoordinator.getInstance().removeObserver(this.showtimesInFavoritesController);
  }

  private final void setMode(final ShowtimesSoonMode newMode) {
  	// Selecting the current mode again does nothing.
  	if (this.mode != newMode) {
	  	final ShowtimesControllerProtocol oldController = this.controllerForMode(this.mode);
	  	final ShowtimesControllerProtocol newController = this.controllerForMode(newMode);
	  	this.mode = newMode;
	  	// HashSet ignores repeats, so switching back and forth keeps at most one entry per
	  	// controller.
	  	this.controllers.add(newController);
	    
	  	// View swaps are posted to the UI thread; the old controller's view is only detached, not
	  	// destroyed.
	  	this.runOnUiThread(new Runnable() {
				public void run() {
			    if (oldController != null) {
			    	ShowtimesSoonActivity.this.mainContainer.removeView(oldController.getView());
			    }
			    ShowtimesSoonActivity.this.mainContainer.addView(newController.getView());
			    ShowtimesSoonActivity.this.mainContainer.requestLayout();
			    
			    // In favorites mode the search widgets are disabled, but any query already sent to
			    // a controller stays set.
			    ShowtimesSoonActivity.this.searchcancel.setEnabled(newMode == ShowtimesSoonMode.NEAR);
			    ShowtimesSoonActivity.this.searchfield.setEnabled(newMode == ShowtimesSoonMode.NEAR);
				}
	  	});
  	}
  }
  
  /* PUBLIC */
  
  /* prepare options menu */
  @Override
  public final boolean onPrepareOptionsMenu(final Menu menu) {
  	boolean result = false;
  	
  	final ShowtimesControllerProtocol currentController = this.controllerForMode(this.mode);
  	if (currentController != null) {
    	result = currentController.onPrepareOptionsMenu(menu);
  	}
  	
  	// Short-circuit: super.onPrepareOptionsMenu runs only when the controller returns false or no
  	// controller exists.
  	return result || super.onPrepareOptionsMenu(menu);
  }
  
  /* handle options menu selection item */
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
  	boolean result = false;
  	
  	final ShowtimesControllerProtocol currentController = this.controllerForMode(mode);
  	if (currentController != null) {
    	result = currentController.onOptionsItemSelected(item);
  	}
  	
  	// As for the menu preparation, super handles the item only when the current controller did
  	// not.
  	return result || super.onOptionsItemSelected(item);
  }
  
  /* hide options menu */
  @Override
  public final void onOptionsMenuClosed(final Menu menu) {
  	// The close event goes to the current controller and then always to super.
  	final ShowtimesControllerProtocol currentController = this.controllerForMode(this.mode);
  	if (currentController != null) {
    	currentController.onOptionsMenuClosed(menu);
  	}
  	
  	super.onOptionsMenuClosed(menu);
  }
	
}
