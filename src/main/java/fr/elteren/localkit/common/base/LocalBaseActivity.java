/*
 * Base activity that keeps the action bar subtitle in step with the user's location, may show a
 * fullscreen ad for five seconds on each resume, tracks page views and opens location
 * configuration when a zip code is needed. The location observer, and the location user when
 * needsLocation is true, are registered with the shared LocationCoordinator in onResume and
 * removed in onPause. One Timer drives the task that hides the fullscreen ad. onPause cancels a
 * pending task and hides the ad at once, and onDestroy cancels the timer. Subclasses add content
 * under getLocalLayout.
 */
package fr.elteren.localkit.common.base;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.selvara.logutils.Log;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.actionbar.ActionBarActivity;
import fr.elteren.localkit.common.ads.AdsController;
import fr.elteren.localkit.common.bootstrap.DashboardActivity;
import fr.elteren.localkit.common.location.ConfigureLocationActivity;
import fr.elteren.localkit.common.stats.AnalyticsTracker;
import fr.elteren.localservices.ads.AdsCoordinator;
import fr.elteren.localservices.location.LocationCoordinator;
import fr.elteren.localservices.location.LocationCoordinatorUpdatesObserver;
import fr.elteren.localservices.location.LocationUser;
import fr.elteren.localservices.location.models.UserLocation;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Base activity: handles the user location, the location subtitle,
 * fullscreen ads and page view stats.
 * 
 */
public abstract class LocalBaseActivity extends ActionBarActivity {

	private AdsController fullscreenAdsController = null;
	private WebView fullscreenAdWebview = null;
	/**
	 * The timer's thread runs hideAdTask. Once onDestroy cancels the timer, it can schedule
	 * nothing more.
	 */
	private final Timer timer = new Timer();
	/**
	 * Non-null only while a hide is pending, from onResume until onPause clears it.
	 */
	private TimerTask hideAdTask = null;
	/**
	 * Read in both onResume and onPause, so a subclass should set it before resuming and keep it
	 * unchanged while resumed.
	 */
	protected boolean needsLocation = true;
	
	/* ************* */
	/* Location      */
	/* ************* */
	private final LocationUser locationUser = new LocationUser() {
		public final void didFailToFindUserLocation() {
			// The prompt opens only when the activity needs a location and the coordinator allows
			// changing the mode, with the gps_unavailable message passed as an extra.
			if (LocalBaseActivity.this.needsLocation) {
				if (LocationCoordinator.getInstance().isCanChangeLocalizationMode()) {
					Intent intent = new Intent(LocalBaseActivity.this, ConfigureLocationActivity.class);
					intent.putExtra("fr.elteren.localkit.common.location.ConfigureLocationActivity.Reason", LocalBaseActivity.this.getString(R.string.gps_unavailable));
					LocalBaseActivity.this.startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Every callback only refreshes the subtitle, whatever changed.
	 */
	private final LocationCoordinatorUpdatesObserver locationObserver = new LocationCoordinatorUpdatesObserver() {
		
		@Override
		public final void userLocationModeDidChange(LocationCoordinator.LocationMode newMode, LocationCoordinator.LocationMode oldMode) {
			LocalBaseActivity.this.updateSubtitle();
		}
		
		@Override
		public final void userLocationDidUpdateZipCode(String zipcode) {
			LocalBaseActivity.this.updateSubtitle();
		}
		
		@Override
		public final void userLocationDidUpdateLocation(Location userLocation) {
			LocalBaseActivity.this.updateSubtitle();
		}
		
	};
	
	private AnalyticsTracker tracker = null;
	
    /* *************** */
	/* Lifecycle       */
	/* *************** */
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.tracker = new AnalyticsTracker(this);
        
        setContentView(R.layout.local_activity_layout);
        
        // BEGIN AD ///////////////////////
        
        this.fullscreenAdWebview = (WebView)findViewById(R.id.fullscreenAdWebView);
        
        // Instantiate the fullscreen controller
		this.fullscreenAdsController = new AdsController(getApplicationContext());
		// Both callbacks post their work to the UI thread because they touch the title bar, the
		// window and the WebView.
		this.fullscreenAdsController.setAdsControllerHandler(new AdsController.AdsControllerHandler() {
			@Override
			public final void noAdToShow() {
				LocalBaseActivity.this.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						LocalBaseActivity.this.showTitleBar(true);
						LocalBaseActivity.this.fullscreenAdWebview.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public final void newAdToShow() {
				final String url = LocalBaseActivity.this.fullscreenAdsController.adPageURLAsString();
				if (url != null) {
					LocalBaseActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LocalBaseActivity.this.showTitleBar(false);
							LocalBaseActivity.this.fullscreenAdWebview.setBackgroundColor(LocalBaseActivity.this.getResources().getColor(android.R.color.black));
							LocalBaseActivity.this.fullscreenAdWebview.loadUrl(url);
							// Keeps the soft keyboard hidden while the ad covers the screen.
							LocalBaseActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							LocalBaseActivity.this.fullscreenAdWebview.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		this.fullscreenAdsController.prepareAdView(this, this.fullscreenAdWebview);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(getClass().getName(), "onResume");
		
		this.tracker.trackPageView();
		
		// The observer is added on every resume, but the location user only when needsLocation is
		// true.
		LocationCoordinator.getInstance().addObserver(this.locationObserver);
		if (this.needsLocation) {
			LocationCoordinator.getInstance().setActiveLocationUser(this.locationUser);
		}
		// Refreshes now, because location changes made while paused were not observed.
		this.updateSubtitle();
		
		if (AdsCoordinator.getInstance().shouldShowFullscreenAd()) {
			// The 5 passed here matches the 5 * 1000 ms delay of the hide task below.
			this.fullscreenAdsController.nextFullscreen(5);
			this.hideAdTask = new TimerTask() {
				@Override
				public final void run() {
					LocalBaseActivity.this.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							LocalBaseActivity.this.showTitleBar(true);
							LocalBaseActivity.this.fullscreenAdWebview.setVisibility(View.GONE);
							// The location check waits until the ad is hidden, so the
							// configuration screen never opens behind the ad.
							if (LocalBaseActivity.this.needsLocation)
								LocalBaseActivity.this.openLocationConfigurerIfNeeded();
						}
					});
				}
			};
			this.timer.schedule(this.hideAdTask, 5 * 1000);
		} else if (this.needsLocation) {
			this.openLocationConfigurerIfNeeded();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.d(getClass().getName(), "onPause");
		
		// A pending hide task is cancelled and the ad hidden now; onResume checks the location again.
		if (this.hideAdTask != null) {
			this.hideAdTask.cancel();
			this.hideAdTask = null;
			// Restores the title bar directly because this already runs on the UI thread.
			this.showTitleBar(true);
			this.fullscreenAdWebview.setVisibility(View.GONE);
		}
		// Removes cancelled tasks from the timer queue so they do not pile up across pause and
		// resume cycles.
		this.timer.purge();
		LocationCoordinator.getInstance().removeObserver(this.locationObserver);
		if (this.needsLocation) {
			LocationCoordinator.getInstance().setActiveLocationUser(null);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.fullscreenAdsController.destroy();
		// Cancelling the timer discards any scheduled task and ends its thread.
		this.timer.cancel();
		this.tracker.destroy();
	}


	/* *************** */
	/* UI Management   */
	/* *************** */
	private final void showTitleBar(boolean yesNo) {
		// -1 marks an id that could not be resolved.
		int titleContainerId = -1;
		try {
			// Reflection reads the platform's internal title container id. Any of the caught
			// failures logs and leaves the id at -1.
			titleContainerId = Class.forName("com.android.internal.R$id").getField("title_container").getInt(null);
		} catch (IllegalArgumentException e) {
			Log.e(DashboardActivity.class.getName(), "Cannot hide title bar during fullscreen ad");
		} catch (IllegalAccessException e) {
			Log.e(DashboardActivity.class.getName(), "Cannot hide title bar during fullscreen ad");
		} catch (NoSuchFieldException e) {
			Log.e(DashboardActivity.class.getName(), "Cannot hide title bar during fullscreen ad");
		} catch (ClassNotFoundException e) {
			Log.e(DashboardActivity.class.getName(), "Cannot hide title bar during fullscreen ad");
		}
	
		// Visibility changes only when the container exists and the id was resolved: true shows
		// it, false hides it.
		if (getWindow().findViewById(titleContainerId) != null) {
			if (yesNo && (titleContainerId != -1)) {
				ViewGroup viewGroup = (ViewGroup) getWindow().findViewById(titleContainerId);
				viewGroup.setVisibility(View.VISIBLE);
			} else if (titleContainerId != -1) {
				ViewGroup viewGroup = (ViewGroup) getWindow().findViewById(titleContainerId);
				viewGroup.setVisibility(View.GONE);
			}
		}
    }
	
	private final void updateSubtitle() {
		String subTitle = null;
		// ANNUAIRE mode never shows a subtitle. Other modes show the place name, or nothing when
		// there is no location yet.
		if (LocalEntryPoint.getInstance().getApplicationMode() != LocalEntryPoint.LocalApplication.ANNUAIRE) {
			UserLocation location = LocationCoordinator.getInstance().getUserLocation();
			if (location != null) {
				subTitle = location.getLocalizedPlaceName();
			}
		}
		// A null subtitle clears any earlier one.
		this.getActionBarHelper().setSubtitle(subTitle);
	}
	
	protected final ViewGroup getLocalLayout() {
		return (ViewGroup) findViewById(R.id.localLinearLayout);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case android.R.id.home: {
	    		Intent intent = new Intent(this, DashboardActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing dashboard, finishing the
                // activities above it instead of creating a new instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(intent);

	            return true;
	    	}
	    	
	    	default:
	    		return super.onOptionsItemSelected(item);
	    }
	} 

	private final void openLocationConfigurerIfNeeded() {
		if (LocationCoordinator.getInstance().isCanChangeLocalizationMode()) {
			// For example, a non-AUTO mode with a null zip code opens the configuration screen.
			// AUTO mode never does.
			final boolean needsConfiguration = (LocationCoordinator.getInstance().getMode() != LocationCoordinator.LocationMode.AUTO) && (LocationCoordinator.getInstance().getUserLocation().getZipcode() == null);
			if (needsConfiguration) {
				final Intent intent = new Intent(this, ConfigureLocationActivity.class);
				this.startActivity(intent);
			}
		}
	}

	// STATS
	public final AnalyticsTracker getTracker() {
		// Null until onCreate has run.
		return tracker;
	}
}
