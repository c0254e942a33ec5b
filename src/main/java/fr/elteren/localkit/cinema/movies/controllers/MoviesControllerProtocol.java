/*
 * Lets the movies list activity drive each tab controller: the controller supplies the view to
 * show and receives tab resume, pause and destroy. The menu methods return true when the
 * controller handled the event.
 */
package fr.elteren.localkit.cinema.movies.controllers;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public interface MoviesControllerProtocol {
	
	// Properties
	public abstract View getView();
	
	// Life Cycle
	public abstract void tabContainerDidResume();
	public abstract void tabContainerDidPause();
	public abstract void onDestroy();
	
	// Options events
	public abstract boolean onPrepareOptionsMenu(Menu menu);
	public abstract boolean onOptionsItemSelected(MenuItem item);
	public abstract void onOptionsMenuClosed(Menu menu);
	
}
