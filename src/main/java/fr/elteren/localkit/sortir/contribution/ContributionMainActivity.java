/*
 * Tab screen that shows the contribution layout and opens the add-contribution form; its tab
 * resume and pause hooks only write a debug log.
 */
package fr.elteren.localkit.sortir.contribution;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selvara.logutils.Log;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.bootstrap.tab.BaseTabbedActivity;

public class ContributionMainActivity extends BaseTabbedActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contribution_screen);
		this.tabContainerDidResume();
	}
	
	@Override
	public final void tabContainerDidResume() {
		Log.d(this.getClass().getName(), "tabContainerDidResume");
	}
	
	@Override
	public final void tabContainerDidPause() {
		Log.d(this.getClass().getName(), "tabContainerDidPause");
	}
	
	/**
	 * Starts a new AddContributionActivity on each call; the View argument is not used, which fits
	 * a click-handler signature.
	 */
	public void openForm(View btn) {
		Intent i = new Intent(this, AddContributionActivity.class);
		this.startActivity(i);
	}
}
