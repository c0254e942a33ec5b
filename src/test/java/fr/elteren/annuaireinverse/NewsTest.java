/*
 * Tests for the news features under French resources. Push toggling and the platform's C2DM
 * broadcasts must register or unregister tokens on the server, which the tests read through
 * getState. The news list must show the server's feed, a detail view must count reads, and the
 * Atom parser and applications board are checked on their own. Helpers open the News tab or the
 * news list, send C2DM broadcasts and read the server's records. Several tests take baseline
 * counts first or put back the server data they change, because the server and its state outlive a
 * single test.
 */
package fr.elteren.annuaireinverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.selvara.environment.Environment;
import com.selvara.modelwebclient.remote.mapper.MapperWorkersDatabase;
import com.selvara.modelwebclient.remote.mapper.RippleMapperWorker;
import com.selvara.modelwebclient.remote.model.ModelResource;
import com.selvara.newskit.internal.models.NewsEntry;
import com.selvara.newskit.internal.utils.AtomParser;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.news.NewsActivity;
import fr.elteren.localkit.common.news.apps.ApplicationItem;
import fr.elteren.localkit.common.news.apps.ApplicationsBoard;
import fr.elteren.localkit.common.news.news.NewsDetailsActivity;
import fr.elteren.localkit.common.news.news.NewsListActivity;

/**
 * The French qualifiers select the French resources whose texts the assertions compare.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class NewsTest {

    /**
     * Entry ids are this prefix plus one digit: E + "2" is an entry on the server and E + "9" is
     * an id it lacks.
     */
    private static final String E = "6f1c2a1e-0b1d-4c57-9a51-1a2b3c4d5e0";

    private static NewsActivity newsTab() {
        return AppHarness.openTab(AppHarness.startToDashboard(), "News");
    }

    private static ActivityController<NewsListActivity> openList() {
        NewsActivity news = newsTab();
        // The all-news item starts NewsListActivity, and it is built from that intent. Waiting for
        // three child rows means the feed's three entries have been laid out.
        news.findViewById(R.id.news_news_all_news_item).performClick();
        ActivityController<NewsListActivity> list = Robolectric.buildActivity(NewsListActivity.class,
                shadowOf(news).getNextStartedActivity()).setup();
        ListView listView = list.get().findViewById(R.id.listView);
        AppHarness.waitFor("the news", 10000, () -> listView.getChildCount() == 3);
        return list;
    }

    private static List<String> row(NewsListActivity list, int i) {
        // Reads a laid-out child row of the list view, not a fresh adapter view.
        return AppHarness.shownTexts(((ListView) list.findViewById(R.id.listView)).getChildAt(i));
    }

    private static void refresh(NewsListActivity list) {
        shadowOf(list).clickMenuItem(R.id.menu_refresh);
        // Advancing the main looper's clock by a second lets the delayed refresh work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static NewsDetailsActivity openEntry(NewsListActivity list, int i) {
        ListView listView = list.findViewById(R.id.listView);
        listView.performItemClick(listView.getChildAt(i), i, i);
        return Robolectric.buildActivity(NewsDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static String day(long hoursAgo) {
        // Formats the date a given number of hours ago. At 10:00, day(30) is the day before
        // yesterday and day(2) is today.
        return new SimpleDateFormat("dd MMM y").format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L));
    }

    private static int reads(String uuid, String counter) {
        JSONObject reads = AppHarness.server().getState().optJSONObject("reads").optJSONObject(uuid);
        // No record for the uuid counts as 0 reads.
        return reads == null ? 0 : reads.optInt(counter);
    }

    private static void c2dm(String action, String extra, String value) {
        // The category names the app's package, as the platform's C2DM intents do, and idling the
        // looper delivers the broadcast.
        Intent intent = new Intent(action).addCategory("fr.elteren.annuaireinverse").putExtra(extra, value);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject registration(String token) {
        return AppHarness.server().getState().optJSONObject("registrations").optJSONObject(token);
    }

    @Test
    public void theNewsTabSwitchesPushOpensTheListAndTheOtherApps() {
        NewsActivity news = newsTab();
        ToggleButton push = news.findViewById(R.id.news_news_notifications_rules_button);
        // Push starts switched on.
        assertTrue(push.isChecked());
        c2dm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "tok-tab");
        AppHarness.waitFor("the registration", 5000, () -> registration("tok-tab") != null);

        // Clears the services started so far, so the next lookup returns the service that the
        // toggle started.
        shadowOf(news.getApplication()).clearStartedServices();
        push.performClick();
        assertFalse(push.isChecked());
        assertFalse(news.getSharedPreferences("NewsKitPropertiesPrefs", Context.MODE_PRIVATE).getBoolean("NewsKitPushField", true));
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(news.getApplication()).getNextStartedService().getAction());
        // The UNREGISTER request alone is not enough: the server record turns disabled once the
        // platform confirms with "unregistered".
        c2dm("com.google.android.c2dm.intent.REGISTRATION", "unregistered", "true");
        AppHarness.waitFor("the unregistration", 5000, () -> !registration("tok-tab").optBoolean("enabled"));

        news.findViewById(R.id.news_news_all_news_item).performClick();
        assertEquals(NewsListActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());

        android.view.ViewGroup apps = news.findViewById(R.id.news_apps_scroll_layout);
        // The running app is left out of the board, so only Sortir and Cinéma show.
        assertEquals(Arrays.asList("Sortir", "Cinéma"), AppHarness.shownTexts(apps));
        ComponentName cinema = new ComponentName("fr.elteren.cinema", "fr.elteren.cinema.Start");
        // Registering a launcher activity for Cinéma makes it count as installed. Sortir has none,
        // so its entry opens the market page and Cinéma's entry starts the app itself.
        shadowOf(news.getPackageManager()).addActivityIfNotPresent(cinema);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(news.getPackageManager()).addIntentFilterForActivity(cinema, launcher);
        apps.getChildAt(1).performClick();
        assertEquals(Uri.parse("market://details?id=fr.elteren.sortir"), shadowOf(news).getNextStartedActivity().getData());
        apps.getChildAt(3).performClick();
        assertEquals(cinema, shadowOf(news).getNextStartedActivity().getComponent());
    }

    @Test
    public void turningPushOffAfterAFailedRegistrationStillReachesTheServer() {
        ToggleButton push = newsTab().findViewById(R.id.news_news_notifications_rules_button);
        String registration = "com.google.android.c2dm.intent.REGISTRATION";
        c2dm(registration, "registration_id", "tok-error");
        AppHarness.waitFor("the registration", 5000, () -> registration("tok-error") != null);
        // Off and on again, then an unregistered confirmation followed by an error. The server
        // record must stay enabled.
        push.performClick();
        push.performClick();
        c2dm(registration, "unregistered", "true");
        c2dm(registration, "error", "SERVICE_NOT_AVAILABLE");
        assertTrue(registration("tok-error").optBoolean("enabled"));

        // A later switch-off with its confirmation must still disable the registration on the
        // server.
        push.performClick();
        c2dm(registration, "unregistered", "true");
        AppHarness.waitFor("the unregistration", 5000, () -> !registration("tok-error").optBoolean("enabled"));
    }

    @Test
    public void theNewsListShowsTheFeedNewestFirstAndTheErrorHeaderWhenTheServerFails() throws Exception {
        NewsListActivity list = openList().get();
        // Entries come newest first, by hours ago: 2, then 30, then 100. Each unread entry carries
        // the "Nouveau" label.
        assertEquals(Arrays.asList("Bienvenue dans l'annuaire inversé", day(2), "Nouveau"), row(list, 0));
        assertEquals(Arrays.asList("Numéros masqués : ce qui change", day(30), "Nouveau"), row(list, 1));
        assertEquals(Arrays.asList("Ajoutez un contact en un geste", day(100), "Nouveau"), row(list, 2));

        Map<Environment.EnvironmentMode, Map<String, String>> dead = new HashMap<>();
        for (Environment.EnvironmentMode mode : Environment.EnvironmentMode.values()) {
            // Every environment mode is pointed at port 9 on localhost, so the refresh fails; the
            // error header shows and the three rows stay.
            dead.put(mode, new HashMap<>(Map.of("newskit.hostname", "http://127.0.0.1:9")));
        }
        Environment.getInstance().registerProperties(dead);
        refresh(list);
        View error = list.findViewById(R.id.error_header);
        AppHarness.waitFor("the error header", 20000, () -> error.getVisibility() == View.VISIBLE);
        assertEquals(3, ((ListView) list.findViewById(R.id.listView)).getChildCount());

        // A new entry is read off the UI thread: until the UI thread takes it, the list and its adapter agree.
        JSONArray news = AppHarness.server().getData().optJSONArray("news");
        // Copies the first entry with a new id and one hour ago, which adds a fourth entry to the
        // shared feed. It is removed again at the end so that later tests see three.
        news.put(new JSONObject(news.optJSONObject(0).toString()).put("uuid", E + "8").put("hours_ago", 1));
        refresh(list);
        Thread.sleep(1500);
        ListView listView = list.findViewById(R.id.listView);
        // After the sleep, the list's count must still match its adapter's, because the new entry
        // only reaches the adapter on the UI thread.
        assertEquals(listView.getCount(), listView.getAdapter().getCount());
        AppHarness.waitFor("the new entry", 10000, () -> listView.getAdapter().getCount() == 4);
        news.remove(news.length() - 1);
    }

    @Test
    public void openingAnEntryShowsItMarksItReadAndTheMarkStaysAcrossARefresh() {
        ActivityController<NewsListActivity> controller = openList();
        NewsListActivity list = controller.get();
        // Baselines are taken first because the server's read counters carry over from earlier
        // tests.
        int read = reads(E + "2", "read"), firstRead = reads(E + "2", "first_read");

        NewsDetailsActivity details = openEntry(list, 1);
        assertEquals("Numéros masqués : ce qui change", ((android.widget.TextView) details.findViewById(R.id.list_header_left_title)).getText().toString());
        assertEquals(day(30), ((android.widget.TextView) details.findViewById(R.id.list_header_right_title)).getText().toString());
        WebView web = details.findViewById(R.id.news_newskit_details_webview);
        assertEquals("text/html", shadowOf(web).getLastLoadData().mimeType);
        // The page is loaded as URL-encoded HTML, so it is decoded before its body is compared.
        assertTrue(Uri.decode(shadowOf(web).getLastLoadData().data).contains("<body> <p>Les abonnés en liste rouge restent <b>masqués</b>.</p> </body>"));
        // The first opening counts once in both "read" and "first_read".
        AppHarness.waitFor("the reads", 5000, () -> reads(E + "2", "read") == read + 1 && reads(E + "2", "first_read") == firstRead + 1);

        controller.pause().resume();
        View refreshHeader = list.findViewById(R.id.refresh_header);
        refresh(list);
        AppHarness.waitFor("the refresh", 10000, () -> refreshHeader.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        // After the refresh, the opened entry has lost its "Nouveau" label while the unread first
        // entry keeps it.
        assertEquals(Arrays.asList("Numéros masqués : ce qui change", day(30)), row(list, 1));
        assertEquals("Nouveau", row(list, 0).get(2));

        openEntry(list, 1);
        AppHarness.runFor(1000);
        // Opening the entry again counts another read but not another first read.
        assertEquals(read + 2, reads(E + "2", "read"));
        assertEquals(firstRead + 1, reads(E + "2", "first_read"));

        Intent unknown = new Intent().putExtra(NewsDetailsActivity.EXTRA_SELECTED_ENTRY_ID, E + "9");
        // An id that is not in the feed makes the details screen finish as soon as it is created.
        assertTrue(Robolectric.buildActivity(NewsDetailsActivity.class, unknown).create().get().isFinishing());
    }

    @Test
    public void thePlatformsC2dmIntentsRegisterTheTokenAndShowTheNotification() {
        AppHarness.startToDashboard();
        c2dm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "tok-push");
        AppHarness.waitFor("the registration", 5000, () -> registration("tok-push") != null);
        // The registration is stored under the app's package name and starts enabled.
        assertEquals("fr.elteren.annuaireinverse", registration("tok-push").optString("bundle"));
        assertTrue(registration("tok-push").optBoolean("enabled"));
        c2dm("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");

        c2dm("com.google.android.c2dm.intent.RECEIVE", "message", "Trois nouveautés");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The message gets notification id 1, with the app's icon and title, and tapping it opens
        // the news list.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(R.drawable.ic_annuaire_notification, notification.icon);
        assertEquals("Annuaire Inversé", shadowOf(notification).getContentTitle());
        assertEquals("Trois nouveautés", shadowOf(notification).getContentText());
        assertEquals(NewsListActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theFeedParserReadsTheAtomFieldsAndEachOffsetForm() {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><id>b</id>"
                + "<entry><title>A &amp; B</title><id>u1</id><updated>2013-05-14T10:00:00+0200</updated><summary type=\"html\">&lt;p&gt;x&lt;/p&gt;</summary>"
                + "<link rel=\"alternate\" href=\"http://h/e/1\"/><link href=\"http://h/none\"/><link rel=\"enclosure\" href=\"http://h/i.png\"/></entry>"
                + "<entry><id>u2</id><updated>2013-05-14T10:00:00+02:00</updated></entry><entry><id>u3</id><updated>2013-05-14T08:00:00Z</updated></entry></feed>";
        List<ModelResource> resources = AtomParser.parseAtomEntriesResources(AtomParser.parseXml(xml));
        assertEquals("b", AtomParser.parseAtomFeedResource(AtomParser.parseXml(xml)).getIdentifier());
        List<NewsEntry> entries = new ArrayList<>();
        for (ModelResource resource : resources) {
            RippleMapperWorker mapper = MapperWorkersDatabase.getInstance().getMapperWorkerForModel("atom.entry");
            mapper.setHelper(LocalEntryPoint.getInstance().getNewsKitDatabaseHelper());
            entries.add((NewsEntry) mapper.mappedObject(resource));
        }
        NewsEntry first = entries.get(0);
        // The &amp; and the escaped HTML summary come out unescaped. The alternate link becomes
        // the entry's link, the link without rel is ignored, and the enclosure becomes the icon
        // URL.
        assertEquals(Arrays.asList("u1", "A & B", "<p>x</p>", "html", "http://h/e/1", "http://h/i.png"), Arrays.asList(first.getUuid(),
                first.getEntryTitle(), first.getContent(), first.getContentType(), first.getLink(), first.getIconURL()));
        assertEquals(Long.valueOf(1368518400000L), first.getPublishedDate());
        assertEquals(first.getPublishedDate(), entries.get(1).getPublishedDate());
        assertEquals(first.getPublishedDate(), entries.get(2).getPublishedDate());
        assertFalse(first.isRead());
        // Malformed XML gives null, not an exception.
        assertNull(AtomParser.parseXml("<feed><entry></feed>"));
    }

    @Test
    public void theBoardIsSortedByOrderAndLeavesOutTheRunningAppIgnoringCase() {
        ApplicationsBoard board = new ApplicationsBoard();
        board.loadFromPropertiesFile(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                // The upper-cased package name must still match Sortir's entry, which is left out.
                // The rest are sorted by their order values, 1 then 3.
                return "FR.ELTEREN.SORTIR";
            }
        });
        List<String> names = new ArrayList<>();
        for (ApplicationItem app : board.getApplications()) {
            names.add(app.getOrder() + " " + app.getName() + " " + app.getPackageName() + " " + app.getIconFilename());
        }
        assertEquals(Arrays.asList("1 Annuaire Inversé fr.elteren.annuaireinverse other_app_annuaire",
                "3 Cinéma fr.elteren.cinema other_app_cinema"), names);
    }
}
