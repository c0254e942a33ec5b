package fr.elteren.annuaireinverse;

import android.app.Application;

import fr.elteren.localkit.common.LocalEntryPoint;

/**
 * The reverse phone directory application: the local screens in their ANNUAIRE mode.
 */
public class AnnuaireInverseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity is created, so the screens find the entry point already set up.
		LocalEntryPoint.getInstance().init(this, LocalEntryPoint.LocalApplication.ANNUAIRE);
	}
}
