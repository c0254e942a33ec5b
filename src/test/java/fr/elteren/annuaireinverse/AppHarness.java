package fr.elteren.annuaireinverse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.ads.AdsController;
import fr.elteren.localkit.common.bootstrap.BootstrapActivity;
import fr.elteren.localkit.common.bootstrap.DashboardActivity;
import fr.elteren.localservices.ads.AdsCoordinator;
import fr.elteren.localservices.location.LocationCoordinator;
import standin.StandInServer;

/**
 * What the tests and the start command share: the stand-in server, the sister apps' starts, and waiting
 * for the main looper while the app's threads work.
 */
public final class AppHarness {

    private static StandInServer server;
    private static DashboardActivity lastDashboard;

    /** The application of the cinema app, which starts the local screens in CINEMA mode. */
    public static class CinemaApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            LocalEntryPoint.getInstance().init(this, LocalEntryPoint.LocalApplication.CINEMA);
        }
    }

    /** The application of the going-out app, which starts the local screens in SORTIR mode. */
    public static class SortirApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            LocalEntryPoint.getInstance().init(this, LocalEntryPoint.LocalApplication.SORTIR);
        }
    }

    private AppHarness() {
    }

    /** Starts the stand-in server once and points the started app's Environment at it. */
    public static StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        server.pointEnvironmentAtMe();
        // Robolectric keeps the app's singletons from one test to the next: drop the ad lists that
        // the coordinator built on an earlier test's database.
        ReflectionHelpers.setField(AdsCoordinator.getInstance(), "bannerAds", null);
        ReflectionHelpers.setField(AdsCoordinator.getInstance(), "fullscreenAds", null);
        // Forget a GPS timeout that an earlier test's main looper dropped unrun, and the locked location
        // mode of an earlier ANNUAIRE test: a sister app's own process starts with it unlocked.
        ReflectionHelpers.setField(LocationCoordinator.getInstance(), "gpsTimeoutScheduled", false);
        LocationCoordinator.getInstance().setCanChangeLocalizationMode(LocalEntryPoint.getInstance().getApplicationMode() != LocalEntryPoint.LocalApplication.ANNUAIRE);
        return server;
    }

    /** Gives the device a GPS fix there and delivers it to the app. */
    public static void simulatePosition(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, as the app's threads work. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("nothing", millis + 1000, () -> System.currentTimeMillis() >= end);
    }

    /** Launches the app as its user does and returns the dashboard once the splash has passed. */
    public static DashboardActivity startToDashboard() {
        server();
        ActivityController<BootstrapActivity> splash = Robolectric.buildActivity(BootstrapActivity.class).setup();
        waitFor("the splash to pass", 20000, () -> splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        if (lastDashboard != null) {
            // Robolectric leaves an earlier test's dashboard running (it cannot be paused from another
            // test): stop its banner timer, which would go on taking ads from this test's coordinator.
            ((AdsController) ReflectionHelpers.getField(lastDashboard, "bannersAdsController")).destroy();
        }
        lastDashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return lastDashboard;
    }

    /** The texts of the shown text views under a view, in order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The tags and labels of the dashboard's tabs, in order, as "tag:label". */
    public static List<String> tabs(DashboardActivity dashboard) {
        ShadowTabHost tabHost = Shadow.extract(dashboard.getTabHost());
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(tabHost, "tabSpecs");
        List<String> tabs = new ArrayList<String>();
        for (TabHost.TabSpec spec : specs) {
            ShadowTabHost.ShadowTabSpec shadowSpec = Shadow.extract(spec);
            tabs.add(spec.getTag() + ":" + shadowSpec.getIndicatorLabel());
        }
        return tabs;
    }

    /**
     * Starts the screen of a dashboard tab from the intent that the dashboard gave the tab (Robolectric's
     * tab host records tab contents and starts none).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openTab(DashboardActivity dashboard, String tag) {
        ShadowTabHost tabHost = Shadow.extract(dashboard.getTabHost());
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabHost.getSpecByTag(tag));
        Intent intent = spec.getContentAsIntent();
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
