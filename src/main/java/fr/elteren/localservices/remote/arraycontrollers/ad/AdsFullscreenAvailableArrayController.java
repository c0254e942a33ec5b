/*
 * Full-screen variant of the ad list controller: it asks for ads of type "intersticiel" sized to
 * the whole display in pixels.
 */
package fr.elteren.localservices.remote.arraycontrollers.ad;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

public final class AdsFullscreenAvailableArrayController extends BaseAdsArrayController
{
	public AdsFullscreenAvailableArrayController(OrmLiteSqliteOpenHelper sqliteOpenHelper, Context context)
	{
		super(sqliteOpenHelper, context);
	}

	@Override
	protected final String getAdTypeToFilter()
	{
		// Cached ads must store this exact value, because the base local query compares it exactly
		// and isObjectValid compares it ignoring case.
		return "intersticiel";
	}

	@Override
	protected String getAdWidth()
	{
		return String.valueOf(getContext().getResources().getDisplayMetrics().widthPixels);
	}

	@Override
	protected String getAdHeight()
	{
		return String.valueOf(getContext().getResources().getDisplayMetrics().heightPixels);
	}
}
