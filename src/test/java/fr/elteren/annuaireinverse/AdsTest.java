/*
 * Robolectric checks of the app's ads against the server that AppHarness.server() starts and
 * resets. The splash must show the fullscreen ad page a3 and open it in one view intent per tap.
 * The dashboard banner must show a1 and a2 in turn. With the "ads" list taken out of the server's
 * data, the splash must move on to the dashboard without waiting.
 */
package fr.elteren.annuaireinverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.elteren.annuaireinverse.R;
import fr.elteren.localkit.common.bootstrap.BootstrapActivity;
import fr.elteren.localkit.common.bootstrap.DashboardActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void theSplashShowsTheFullscreenAdAndATouchOpensItsPage() {
        // Called for its side effects even though the server is unused here: it repoints the
        // environment and clears the coordinator's cached ad lists.
        AppHarness.server();
        BootstrapActivity splash = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
        WebView adView = splash.findViewById(R.id.adWebView);
        // waitFor idles the main looper on each pass, so the ad loaded by the app's threads gets
        // posted to the view.
        AppHarness.waitFor("the fullscreen ad", 10000, () -> adView.getVisibility() == View.VISIBLE);

        assertTrue(shadowOf(adView).getLastLoadedUrl().contains("/page/ad/a3"));

        tap(adView);
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().endsWith("/page/ad/a3"));
        // A second started intent would mean the down and up events each opened the page.
        assertNull("one tap opens the ad once", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theDashboardRotatesBannerAds() {
        DashboardActivity dashboard = AppHarness.startToDashboard();
        WebView banner = dashboard.findViewById(R.id.adWebView);
        Set<String> shown = new HashSet<String>();
        // The banners rotate on a timer, so the 40 s bound leaves room for more than one turn.
        AppHarness.waitFor("both banners in turn", 40000, () -> {
            String url = shadowOf(banner).getLastLoadedUrl();
            if (banner.getVisibility() == View.VISIBLE && url != null) {
                // Keeps only the ad id, so ".../page/ad/a2?x=1" is recorded as "a2" and reloads of
                // the same banner count once.
                shown.add(url.replaceAll(".*/page/ad/(\\w+).*", "$1"));
            }
            return shown.contains("a1") && shown.contains("a2");
        });
    }

    @Test
    public void withNoAdTheSplashGoesOnAtOnce() throws Exception {
        StandInServer server = AppHarness.server();
        JSONArray ads;
        // The data map is changed and restored under the server's monitor.
        synchronized (server) {
            ads = (JSONArray) server.getData().remove("ads");
        }
        try {
            BootstrapActivity splash = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
            // The 8 s bound is below the splash's 10 s, so passing shows the splash did not wait
            // out an ad slot.
            AppHarness.waitFor("the dashboard before the splash's 10 s", 8000, () -> splash.isFinishing());
            assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            synchronized (server) {
                server.getData().put("ads", ads);
            }
        }
    }

    /**
     * Sends a down and then an up at the same point 50 ms apart, like a finger tap.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
