/*
 * Banner variant of the ad list controller: the base class sends the type "bandeau" with the
 * request and uses it to filter cached ads, asking for a screen-wide ad 50 dp tall.
 */
package fr.elteren.localservices.remote.arraycontrollers.ad;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

public final class AdsBannerAvailableArrayController extends BaseAdsArrayController
{	
	public AdsBannerAvailableArrayController(OrmLiteSqliteOpenHelper sqliteOpenHelper, Context context)
	{
		super(sqliteOpenHelper, context);
	}

	@Override
	protected final String getAdTypeToFilter()
	{
		return "bandeau";
	}

	@Override
	protected String getAdWidth()
	{
		return String.valueOf(getContext().getResources().getDisplayMetrics().widthPixels);
	}

	@Override
	protected String getAdHeight()
	{
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts 50 dp to physical pixels and truncates; density 1.5 gives 75, and density 2.75
		// gives 137 (137.5 cut down).
		return String.valueOf((int)(50 * scale));
	}
}
