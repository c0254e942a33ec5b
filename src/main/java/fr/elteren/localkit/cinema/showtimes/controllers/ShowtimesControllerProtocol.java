/*
 * Declares what a showtimes controller must answer: supplying its view, handling options-menu
 * events, accepting a query string, and reacting to its tab container resuming or pausing and to
 * being destroyed.
 */
package fr.elteren.localkit.cinema.showtimes.controllers;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

// interface which a showtimes-controller has to implement
public interface ShowtimesControllerProtocol {
	public View getView();
	public boolean onOptionsItemSelected(MenuItem item);
	public boolean onPrepareOptionsMenu(Menu menu);
	public void onOptionsMenuClosed(Menu menu);
	public void setQuery(String query);
	public void onDestroy();
	public void tabContainerDidResume();
	public void tabContainerDidPause(); 
}
