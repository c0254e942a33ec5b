package fr.elteren.localkit.common.actionbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Gives an activity its action bar: the header, the subtitle and the refresh item. The manifest's
 * minimum SDK has the platform action bar, so {@link #createInstance(Activity)} always returns the
 * Honeycomb helper.
 */
public abstract class ActionBarHelper {

    /**
     * The activity this helper serves, for subclasses to use.
     */
    protected Activity mActivity;

    /**
     * Factory method for creating {@link ActionBarHelper} objects for a given activity.
     */
    public static ActionBarHelper createInstance(Activity activity) {
        return new ActionBarHelperHoneycomb(activity);
    }

    /**
     * Protected: activities obtain helpers through createInstance.
     */
    protected ActionBarHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Action bar helper code to be run in {@link Activity#onCreate(android.os.Bundle)}.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Action bar helper code to be run in {@link Activity#onPostCreate(android.os.Bundle)}.
     */
    public void onPostCreate(Bundle savedInstanceState) {
    }

    /**
     * Action bar helper code to be run in {@link Activity#onCreateOptionsMenu(android.view.Menu)}.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // True by default, so the menu is displayed unless a subclass returns false.
        return true;
    }

    /**
     * Action bar helper code to be run in {@link Activity#onTitleChanged(CharSequence, int)}.
     */
    public void onTitleChanged(CharSequence title, int color) {
    }

    /**
     * Sets the indeterminate loading state of the item with ID {@link fr.elteren.localkit.R.id#menu_refresh}.
     */
    public abstract void setRefreshActionItemState(boolean refreshing);

    /**
     * Returns a {@link MenuInflater} for use when inflating menus.
     */
    public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
        // By default the activity's own inflater, unchanged.
        return superMenuInflater;
    }

    /**
     * Does nothing by default; a subclass with a subtitle area overrides it.
     */
    public void setSubtitle(String subtitle) {
    }
}
