/*
 * Adds a banner ad WebView below the content of LocalBaseActivity. onCreate inflates the ad layout
 * into the local layout and wires an AdsController whose callbacks show or hide the banner and
 * load the ad page URL into it. The controller runs only between onResume and onPause, where its
 * connectivity receiver is also registered and unregistered, and it is released in onDestroy.
 */
package fr.elteren.localkit.common.base;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.ads.AdsController;

public abstract class AdLocalBaseActivity extends LocalBaseActivity {

	private WebView webview = null;
	private AdsController bannersAdsController = null;
	
	
	/* *************** */
	/* Lifecycle       */
	/* *************** */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This needs super.onCreate to have set the content view first, because the banner layout
        // is attached as a child of the local layout found there.
        inflater.inflate(R.layout.local_ad_layout, this.getLocalLayout());
        
        // Find the ad webview
        this.webview = (WebView)findViewById(R.id.adWebView);
        
        // Instantiate the ads controller
        this.bannersAdsController = new AdsController(this);
		this.bannersAdsController.setAdsControllerHandler(new AdsController.AdsControllerHandler() {
			@Override
			public final void noAdToShow() {
				// Hiding only when the banner is visible avoids posting a redundant UI runnable on
				// each empty result.
				if (AdLocalBaseActivity.this.webview.getVisibility() == View.VISIBLE) {
					AdLocalBaseActivity.this.showAdView(false);
				}
			}

			@Override
			public final void newAdToShow() {
				final String url = AdLocalBaseActivity.this.bannersAdsController.adPageURLAsString();
				// A null URL leaves the banner in whatever state it already has.
				if (url != null) {
					if (AdLocalBaseActivity.this.webview.getVisibility() != View.VISIBLE) {
						AdLocalBaseActivity.this.showAdView(true);
					}
					// WebView calls must run on the UI thread, so the load is posted there, as
					// showAdView does for visibility changes.
					AdLocalBaseActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AdLocalBaseActivity.this.webview.loadUrl(url);
						}
					});
				}
			}
		});
		this.bannersAdsController.prepareAdView(this, this.webview);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		this.bannersAdsController.start();
		// Registration here and unregistration in onPause must stay paired: unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		this.registerReceiver(this.bannersAdsController.getConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.bannersAdsController.stop();
		this.unregisterReceiver(this.bannersAdsController.getConnectivityReceiver());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.bannersAdsController.destroy();
	}
	
	
	/* *************** */
	/* UI Management   */
	/* *************** */
	
	private final void showAdView(final boolean yesNo) {
		// GONE rather than INVISIBLE, so a hidden banner takes no room from the content.
		this.runOnUiThread(new Runnable() {
			public final void run() {
				if (yesNo) {
					AdLocalBaseActivity.this.webview.setVisibility(View.VISIBLE);
				} else {
					AdLocalBaseActivity.this.webview.setVisibility(View.GONE);
				}
			}
		});
	}

	protected final ViewGroup getContentGroup() {
		return (ViewGroup) findViewById(R.id.contentLinearLayout);
	}

}
