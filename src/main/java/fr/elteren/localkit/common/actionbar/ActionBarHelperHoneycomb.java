/*
 * Sets up the platform action bar for the hosting activity on Honeycomb and later. onCreate clears
 * the title, sets the home and up options according to whether the activity is the dashboard, and
 * installs one of three custom bar layouts chosen by the application mode. onCreateOptionsMenu
 * must run before setRefreshActionItemState can do anything, because the refresh item is looked up
 * in the menu kept then. setSubtitle writes into a TextView found by id in the activity's views.
 */
package fr.elteren.localkit.common.actionbar;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.bootstrap.DashboardActivity;

/**
 * An extension of {@link fr.elteren.localkit.common.actionbar.ActionBarHelper} that
 * provides Honeycomb-specific functionality.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActionBarHelperHoneycomb extends ActionBarHelper {

    /**
     * Stores a reference to the most recently created options menu.
     */
    private Menu mOptionsMenu;
    /**
     * Stores a reference to the progress view displayed in the Action Bar when
     * loading.
     */
    private View mRefreshIndeterminateProgressView = null;

    /**
     * Instantiates a new ActionBarHelperHoneycomb object.
     */
    protected ActionBarHelperHoneycomb(Activity activity) {
        super(activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save a reference to the options menu for later.
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setRefreshActionItemState(boolean refreshing) {
        // On Honeycomb, we can set the state of the refresh button by giving it a custom
        // action view.
        if (mOptionsMenu == null) {
            // Before the options menu exists there is no refresh item to change, so the call is
            // ignored and the requested state is not stored for later.
            return;
        }

        final MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
        // A menu without R.id.menu_refresh makes both refreshing states a no-op.
        if (refreshItem != null) {
            if (refreshing) {
                // The spinner view is inflated only once, with no parent, and the same instance is
                // reused on every later refresh.
                if (mRefreshIndeterminateProgressView == null) {
                    LayoutInflater inflater = (LayoutInflater) getActionBarThemedContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mRefreshIndeterminateProgressView =
                            inflater.inflate(R.layout.actionbar_indeterminate_progress, null);
                }

                refreshItem.setActionView(mRefreshIndeterminateProgressView);
            } else {
                // A null action view puts the item back to its ordinary presentation.
                refreshItem.setActionView(null);
            }
        }
    }

    /**
     * Returns a {@link android.content.Context} suitable for inflating layouts for the action bar.
     */
    protected Context getActionBarThemedContext() {
        // Returns the activity itself; subclasses may override this protected method to give a
        // different context for the spinner inflation above.
        return mActivity;
    }

    @Override
    public void setSubtitle(String subtitle) {
        // The id is searched in the whole activity, which includes the custom bar view installed
        // in onCreate; if no view has that id, for instance when no custom view was installed, the
        // subtitle is dropped.
        final TextView subtitleTv = (TextView)mActivity.findViewById(R.id.actionbar_compat_subtitle);
        if(subtitleTv != null) {
            subtitleTv.setText(subtitle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DISPLAY_SHOW_TITLE is also left out of the flags set below, so any visible text comes
        // from the custom view.
        mActivity.setTitle(null);

        ActionBar actionBar = mActivity.getActionBar();

        // Also true for any subclass of DashboardActivity.
        final boolean isDashboard = mActivity instanceof DashboardActivity;

        actionBar.setDisplayHomeAsUpEnabled(!isDashboard);
        actionBar.setDisplayShowHomeEnabled(!isDashboard);

        // setDisplayOptions(int) replaces the whole flag set, so after this the dashboard shows
        // only the custom view and every other activity shows the home icon plus the custom view.
        if(isDashboard) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        } else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        // The custom view is stretched across the full width and height of the bar.
        final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT);

        // Each mode inflates its own layout; a mode other than these three leaves the bar without
        // a custom view.
        if (LocalEntryPoint.getInstance().getApplicationMode() == LocalEntryPoint.LocalApplication.SORTIR) {
            actionBar.setCustomView(mActivity.getLayoutInflater().inflate(R.layout.actionbar_compat_sortir, null), layoutParams);
        } else if (LocalEntryPoint.getInstance().getApplicationMode() == LocalEntryPoint.LocalApplication.CINEMA) {
            actionBar.setCustomView(mActivity.getLayoutInflater().inflate(R.layout.actionbar_compat_cinema, null), layoutParams);
        } else if (LocalEntryPoint.getInstance().getApplicationMode() == LocalEntryPoint.LocalApplication.ANNUAIRE) {
            actionBar.setCustomView(mActivity.getLayoutInflater().inflate(R.layout.actionbar_compat_annuaire, null), layoutParams);
        }
    }
}
