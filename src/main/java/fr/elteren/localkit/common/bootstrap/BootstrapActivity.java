/*
 * Splash screen that starts DashboardActivity after ten seconds, or sooner when the ads controller
 * reports no fullscreen ad. When an ad arrives, it shows it in a WebView over a background chosen
 * from the application mode. The timer and the noAdToShow callback both go through
 * startApplication, whose flag makes the dashboard start at most once. onDestroy releases the
 * controller, the timer and the tracker.
 */
package fr.elteren.localkit.common.bootstrap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.ads.AdsController;
import fr.elteren.localkit.common.stats.AnalyticsTracker;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the launch activity : it shows a splash screen.
 * It is responsible for launching the DashboardActivity after SPLASH_DURATION_IN_SECONDS seconds
 * 
 * It also loads a fullscreen ad if any
 * 
 * 
 */

public final class BootstrapActivity extends Activity {
	/**
	 * Used both as the fullscreen request argument and, times 1000, as the 10000 ms delay before
	 * the dashboard starts.
	 */
	private static final int SPLASH_DURATION_IN_SECONDS = 10;

	private AdsController fullscreenAdsController = null;
	
	private WebView webview = null;
	private final Timer timer = new Timer();
	private TimerTask startTask = null;
	/**
	 * Guards against the timer and noAdToShow both starting the dashboard.
	 */
	private boolean applicationAlreadyStarted = false;
	
	// STATS
	private AnalyticsTracker tracker = null;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// STATS
		tracker = new AnalyticsTracker(this);
		tracker.trackAppStarted();

		this.setContentView(R.layout.local_splash_screen);
		
		// Adjust background
		ViewGroup layout = (ViewGroup) this.findViewById(R.id.splash_layout);
		// Any other mode keeps the layout's own background.
		if (LocalEntryPoint.getInstance().getApplicationMode() == LocalEntryPoint.LocalApplication.SORTIR) {
			layout.setBackgroundResource(R.drawable.splash_sortir);
		} else if (LocalEntryPoint.getInstance().getApplicationMode() == LocalEntryPoint.LocalApplication.CINEMA) {
			layout.setBackgroundResource(R.drawable.splash_cinema);
		} else if (LocalEntryPoint.getInstance().getApplicationMode() == LocalEntryPoint.LocalApplication.ANNUAIRE) {
			layout.setBackgroundResource(R.drawable.splash_annuaire);
		}
		
        // Find the ad webview
        this.webview = (WebView)findViewById(R.id.adWebView);
        
        // Instantiate the fullscreen controller
		this.fullscreenAdsController = new AdsController(this);
		this.fullscreenAdsController.setAdsControllerHandler(new AdsController.AdsControllerHandler() {
			@Override
			public final void noAdToShow() {
				BootstrapActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// startTask may still be null if this runs before onCreate schedules it.
						// In that case the flag in startApplication still blocks a second start.
						if (BootstrapActivity.this.startTask != null)
							BootstrapActivity.this.startTask.cancel();
						BootstrapActivity.this.startApplication();
					}
				});
			}

			@Override
			public final void newAdToShow() {
				final String url = BootstrapActivity.this.fullscreenAdsController.adPageURLAsString();
				if (url != null) {
					BootstrapActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Black backing so the ad does not show the splash image through
							// transparent areas.
							BootstrapActivity.this.webview.setBackgroundColor(BootstrapActivity.this.getResources().getColor(android.R.color.black));
							BootstrapActivity.this.webview.loadUrl(url);
							BootstrapActivity.this.webview.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		this.fullscreenAdsController.prepareAdView(this, this.webview);
		// The ad is requested before the timer is scheduled, so a fast empty result can start the
		// dashboard before the delay is even set.
		this.fullscreenAdsController.nextFullscreen(SPLASH_DURATION_IN_SECONDS);

		// Schedule dashboard's launch after SPLASH_DURATION_IN_SECONDS
		this.startTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's thread, not the UI thread.
				BootstrapActivity.this.startApplication();
			}
		};
		this.timer.schedule(startTask, SPLASH_DURATION_IN_SECONDS * 1000);
	}
	
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		this.fullscreenAdsController.destroy();
		// Discards the pending start task, so a destroyed splash cannot launch the dashboard
		// later.
		this.timer.cancel();
		
		// STATS
		tracker.destroy();
	}
	
	private final void startApplication() {
		// The flag is set before starting. finish() then removes the splash from the back stack,
		// so Back does not return to it.
		if (!BootstrapActivity.this.applicationAlreadyStarted) {
			BootstrapActivity.this.applicationAlreadyStarted = true;
			
			final Intent localActivity = new Intent(BootstrapActivity.this, DashboardActivity.class);
			BootstrapActivity.this.startActivity(localActivity);
			BootstrapActivity.this.finish();
		}
	}
}
