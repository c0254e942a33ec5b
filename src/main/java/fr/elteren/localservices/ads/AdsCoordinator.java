/*
 * Hands out banner and fullscreen ads from one shared instance. The two ad controllers are created
 * lazily from the context and database helper given to init, so init must run before any request.
 * Each request runs on a new thread: it fetches locally, takes the first arranged ad, lowers its
 * reuse count and saves it. If none is found, it asks the remote list once, retries locally and
 * reports through the callback. Fullscreen requests also record when an ad was handed out, which
 * shouldShowFullscreenAd uses to space them out.
 */
package fr.elteren.localservices.ads;

import android.content.Context;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;

import fr.elteren.localservices.models.ad.Ad;
import fr.elteren.localservices.models.ad.AdDatabaseHelper;
import fr.elteren.localservices.remote.arraycontrollers.ad.AdsBannerAvailableArrayController;
import fr.elteren.localservices.remote.arraycontrollers.ad.AdsFullscreenAvailableArrayController;

import java.sql.SQLException;

public class AdsCoordinator {


    /**
     * The value is in seconds; shouldShowFullscreenAd multiplies it by 1000L to compare against
     * milliseconds.
     */
    private static final int MIN_DELAY_BETWEEN_FULLSCREEN_ADS = 3600; // 1 heure
    private AdsBannerAvailableArrayController bannerAds = null;
    private AdsFullscreenAvailableArrayController fullscreenAds = null;
    private Context context = null;
    private AdDatabaseHelper helper = null;
    private AdsSource source = AdsSource.SORTIR;
    /**
     * Epoch milliseconds of the last fullscreen ad returned. Starting at 0 makes the first
     * shouldShowFullscreenAd call return true.
     */
    private long lastPrintedFullscreenAdDate = 0;


    private AdsCoordinator() {
    }

    public static final AdsCoordinator getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Must be called before nextBanner or nextFullscreen, because both controllers are built from
     * these values on first use.
     */
    public final void init(Context context, AdDatabaseHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    private final AdsBannerAvailableArrayController getBannerAds() {
        if (bannerAds == null) {
            bannerAds = new AdsBannerAvailableArrayController(helper, context);
            bannerAds.setSource(source);
        }
        return bannerAds;
    }

    private final AdsFullscreenAvailableArrayController getFullscreenAds() {
        if (fullscreenAds == null) {
            fullscreenAds = new AdsFullscreenAvailableArrayController(helper, context);
            fullscreenAds.setSource(source);
        }
        return fullscreenAds;
    }

    /**
     * Only controllers not yet created pick up the new source, since the getters apply it at
     * construction time only.
     */
    public final void setSource(AdsSource source) {
        this.source = source;
    }

    /**
     * Takes one use off the ad, for example from 3 to 2, and writes it through the DAO. If the
     * update fails, the error is only logged and the in-memory ad keeps the lowered count.
     */
    private final void markAsUsed(Ad ad) {
        Long reuseCount = ad.getReuseCount();
        reuseCount -= 1L;
        ad.setReuseCount(reuseCount);
        try {
            helper.getAdDao().update(ad);
        } catch (SQLException e) {
            Log.e(AdsCoordinator.class.getName(), "cannot update reuse count for this ad " + ad + " e=" + e.getLocalizedMessage());
        }
        Log.d(AdsCoordinator.class.getName(), "new reuse count for this ad " + reuseCount);
    }


    /**
     * Runs on the worker thread. It reloads the local list and takes its first element, so the
     * controller's ordering decides which ad wins; an empty list gives null.
     */
    private final Ad nextBannerAd() {
        Ad ad = null;
        getBannerAds().localFetch();
        if (!getBannerAds().getArrangedObjects().isEmpty()) {
            ad = getBannerAds().getArrangedObjects().get(0);
        }
        if (ad != null) {
            markAsUsed(ad);
        }
        return ad;
    }

    private final Ad nextFullscreenAd() {
        Ad ad = null;
        getFullscreenAds().localFetch();
        if (!getFullscreenAds().getArrangedObjects().isEmpty()) {
            ad = getFullscreenAds().getArrangedObjects().get(0);
        }
        if (ad != null) {
            markAsUsed(ad);
        }
        return ad;
    }

    /**
     * The callback gets the local ad with a null error, or after a remote refresh it gets the
     * retried ad. That ad is null when the refresh failed or returned no object.
     */
    public final void nextBanner(final NextAdCompletionBlock block) {
        Thread readThread = new Thread(new Runnable() {
            public void run() {
                Ad ad = nextBannerAd();
                if (ad == null) {
                    getBannerAds().remoteList(new ArrayControllerCompletionBlock() {
                        @Override
                        public void onComplete(Object object, RippleError error) {
                            Ad ad = null;
                            if (object != null && error == null) { // pas d'erreur donc on reessaie
                                ad = nextBannerAd();
                            }
                            if (block != null) {
                                block.onComplete(ad, error);
                            }
                        }
                    });
                } else if (block != null) {
                    block.onComplete(ad, null);
                }
            }
        });
        readThread.start();
    }

    public final void nextFullscreen(final NextAdCompletionBlock block, int timeout) {
        long startTimeInMillis = System.currentTimeMillis();
        // The timeout is in seconds and the deadline is fixed before the thread starts; a timeout
        // of 10 gives start plus 10000 ms. Only the retry after the remote refresh checks it.
        final long maxTimeInMillis = startTimeInMillis + timeout * 1000;

        Thread readThread = new Thread(new Runnable() {
            public void run() {
                Ad ad = nextFullscreenAd();
                if (ad == null) {
                    getFullscreenAds().remoteList(new ArrayControllerCompletionBlock() {
                        @Override
                        public void onComplete(Object object, RippleError error) {
                            Ad ad = null;
                            if (object != null && error == null) { // pas d'erreur donc on reessaie
                                long stopTimeInMillis = System.currentTimeMillis();
                                if (stopTimeInMillis <= maxTimeInMillis) {
                                    ad = nextFullscreenAd();
                                }
                            }
                            if (ad != null) {
                                long nowInMillis = System.currentTimeMillis();
                                lastPrintedFullscreenAdDate = nowInMillis;
                            }
                            if (block != null) {
                                block.onComplete(ad, error);
                            }
                        }
                    });
                }
                // Reached with an ad only when the first local lookup succeeded. The remote path
                // records the time and calls the callback itself.
                if (ad != null) {
                    long nowInMillis = System.currentTimeMillis();
                    lastPrintedFullscreenAdDate = nowInMillis;
                    if (block != null) {
                        block.onComplete(ad, null);
                    }
                }
            }
        });
        readThread.start();
    }

    public final boolean shouldShowFullscreenAd() {
        long nowInMillis = System.currentTimeMillis();
        // The check is strictly greater. With the last ad at 1,000,000 ms and now at 4,600,001,
        // the gap of 3,600,001 exceeds 3,600,000 and gives true. The absolute value also counts a
        // clock that moved backwards.
        return (Math.abs(nowInMillis - this.lastPrintedFullscreenAdDate) > MIN_DELAY_BETWEEN_FULLSCREEN_ADS * 1000L);
    }

    /**
     * Class initialization creates the instance on the first getInstance call, and the JVM runs
     * that initialization only once.
     */
    private static class SingletonHolder {
        private static final AdsCoordinator instance = new AdsCoordinator();
    }
}
