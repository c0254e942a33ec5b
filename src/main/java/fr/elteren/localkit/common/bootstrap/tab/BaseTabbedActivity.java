/*
 * Abstract activity base for tabbed screens that wires an action bar helper and an analytics
 * tracker into the activity lifecycle. The helper is created along with the activity, receives
 * onPostCreate and options-menu creation, and wraps the platform menu inflater. The tracker is
 * built in onCreate, records a page view on every resume and is destroyed in onDestroy. Subclasses
 * still have to implement the tab pause and resume callbacks.
 */
package fr.elteren.localkit.common.bootstrap.tab;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.selvara.logutils.Log;

import fr.elteren.localkit.common.actionbar.ActionBarHelper;
import fr.elteren.localkit.common.stats.AnalyticsTracker;

public abstract class BaseTabbedActivity extends Activity implements TabbedActivity {

    final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);

    private AnalyticsTracker tracker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new AnalyticsTracker(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mActionBarHelper.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(getClass().getName(), "onResume");
        this.tracker.trackPageView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tracker.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retValue = false;
        // Both calls always run because |= does not short-circuit, and the menu is shown if either
        // the helper or the platform returns true.
        retValue |= mActionBarHelper.onCreateOptionsMenu(menu);
        retValue |= super.onCreateOptionsMenu(menu);
        return retValue;
    }

    protected final ActionBarHelper getActionBarHelper() {
        return mActionBarHelper;
    }

    /**
     * Returns a {@link MenuInflater} that can be used to inflate menus,
     * provided by the action bar helper.
     *
     * @return A {@link MenuInflater} that can be used to inflate menus.
     */
    @Override
    public final MenuInflater getMenuInflater() {
        return mActionBarHelper.getMenuInflater(super.getMenuInflater());
    }

}
