/*
 * Rotates banner ads and fetches fullscreen ads through AdsCoordinator. start launches a thread
 * for the first banner fetch; each successful banner stores the ad, notifies the handler and,
 * while started, schedules the next fetch on the shared Timer after the ad's display duration. A
 * fetch attempted offline sets waitingForConnection, and the receiver from
 * getConnectivityReceiver, once registered by the caller, retries when connectivity returns. stop
 * cancels the pending fetch, destroy also ends the Timer, and the touch listener opens the current
 * ad's URL.
 */
package fr.elteren.localkit.common.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;

import fr.elteren.localservices.ads.AdsCoordinator;
import fr.elteren.localservices.ads.NextAdCompletionBlock;
import fr.elteren.localservices.models.ad.Ad;

import java.util.Timer;
import java.util.TimerTask;

public final class AdsController {

    public final static int FULLSCREEN_AD_DURATION_IN_SECONDS = 5;

    private Context context                                = null;
    private boolean started                                = false;
    /**
     * Set only when a banner fetch was skipped for lack of network; the connectivity receiver
     * retries only while it is true.
     */
    private boolean waitingForConnection                   = false;
    private BroadcastReceiver connectivityReceiver         = null;
    private AdsControllerHandler adsControllerHandler      = null;
    /**
     * One Timer thread serves the whole controller; once cancelled in destroy it can no longer
     * schedule anything.
     */
    private final Timer timer                              = new Timer();
    /**
     * Holds the most recently scheduled fetch so stop can cancel it.
     */
    private TimerTask pendingBannerTask                    = null;
    /**
     * Shared by banner and fullscreen fetches; whichever finished last decides the URLs returned
     * below.
     */
    private Ad currentAd                                   = null;

    public AdsController(Context context) {
        super();

        this.context = context;
    }

    public final void start() {
        // Repeated start calls do not launch a second rotation.
        if(started == false) {
            started = true;

            // The first fetch runs on a new thread rather than the caller's; later fetches run on
            // the Timer thread.
            Thread readThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    nextBanner();
                }
            });

            readThread.start();
        }
    }

    public final void stop() {
        if(started == true) {
            started = false;
            // Clearing this keeps the connectivity receiver from restarting fetches after stop.
            waitingForConnection = false;
            // The scheduled fetch is cancelled before purge, so it does not run after stop.
            if(pendingBannerTask != null) {
                pendingBannerTask.cancel();
                pendingBannerTask = null;
            }
            timer.purge();
        }
    }

    public final void destroy() {
        stop();
        // A cancelled Timer cannot be reused, so this controller cannot schedule fetches again.
        timer.cancel();
    }

    public final void prepareAdView(final Activity activity, View adView) {
        // The listener reads currentAd at touch time, so it follows each new ad without being set
        // again.
        adView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is always consumed, even with no ad or no open URL, so the view never
                // passes touches on; the ad opens once, when the finger lifts.
                String url = adOpenURLAsString();
                if(url != null && event.getAction() == MotionEvent.ACTION_UP) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(Uri.parse(url));
                    activity.startActivity(myIntent);
                }
                return true;
            }
        });
    }

    private final void nextBanner() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable())) {
            waitingForConnection = false;

            Log.d(AdsController.class.getName(), "tell for a new banner ad to show");

            AdsCoordinator.getInstance().nextBanner(new NextAdCompletionBlock() {
                @Override
                public void onComplete(Ad ad, RippleError error) {
                    // On an error or a missing ad no next fetch is scheduled, so rotation ends
                    // until stop and then start are called.
                    if((ad != null) && (error == null)) {
                        Log.d(AdsController.class.getName(), "just get a new banner ad to show");
                        currentAd = ad;
                        if(adsControllerHandler != null) {
                            adsControllerHandler.newAdToShow();
                        }

                        // Rechecked because the callback may arrive after stop.
                        if(started == true) {
                            // Example: a display duration of 12 gives 12000 ms; a null duration
                            // keeps the 5000 ms default.
                            long delayForNextAd = 5 * 1000L;
                            if(ad.getDisplayDuration() != null) {
                                delayForNextAd = ad.getDisplayDuration() * 1000L;
                            }
                            pendingBannerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    nextBanner();
                                }
                            };
                            timer.schedule(pendingBannerTask, delayForNextAd);

                            Log.d(AdsController.class.getName(), "schedule next banner ad fetch in " + (delayForNextAd / 1000L) + "s.");
                        }
                    } else if(adsControllerHandler != null) {
                        adsControllerHandler.noAdToShow();
                    }
                }
            });
        } else {
            // The fetch is not retried here; the connectivity receiver retries it when
            // connectivity returns.
            waitingForConnection = true;
        }
    }

    /**
     * A single fetch that is never rescheduled; unlike banners, being offline reports noAdToShow
     * at once. The timeout is passed to the coordinator unchanged.
     */
    public final void nextFullscreen(int timeout) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable())) {
            Log.d(AdsController.class.getName(), "tell for a new fullscreen ad to show");
            AdsCoordinator.getInstance().nextFullscreen(new NextAdCompletionBlock() {
                @Override
                public void onComplete(Ad ad, RippleError error) {
                    if((ad != null) && (error == null)) {
                        Log.d(AdsController.class.getName(), "just get a new ad to show");
                        // Replaces the banner ad too, so the ad view's touch URL points at this ad
                        // until the next banner arrives.
                        currentAd = ad;
                        if(adsControllerHandler != null) {
                            adsControllerHandler.newAdToShow();
                        }
                    } else if(adsControllerHandler != null) {
                        adsControllerHandler.noAdToShow();
                    }
                }
            }, timeout);
        } else if(adsControllerHandler != null) {
            adsControllerHandler.noAdToShow();
        }
    }

    public final BroadcastReceiver getConnectivityReceiver() {
        // Created once and the same instance returned on every call, so the caller can register
        // and later unregister the same object; the controller never registers it itself.
        if(connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra counts as connected; nextBanner checks the active network
                    // again before fetching.
                    boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    if(noConnectivity == false && waitingForConnection == true) {
                        nextBanner();
                    }
                }
            };
        }

        return connectivityReceiver;
    }

    public final void setAdsControllerHandler(AdsController.AdsControllerHandler adsControllerHandler) {
        this.adsControllerHandler = adsControllerHandler;
    }

    /**
     * Public accessor for the page URL; the open URL below is used only by the touch listener.
     */
    public final String adPageURLAsString() {
        String result = null;
        if(currentAd != null) {
            result = currentAd.getPageURLString();
        }
        return result;
    }

    private final String adOpenURLAsString() {
        String result = null;
        if(currentAd != null) {
            result = currentAd.getOpenURLString();
        }
        return result;
    }

    /**
     * Called from ad fetch callbacks, once for each banner or fullscreen result.
     */
    public static interface AdsControllerHandler {
        public void noAdToShow();
        public void newAdToShow();
    }
}
