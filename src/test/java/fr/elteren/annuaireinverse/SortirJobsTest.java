/*
 * Drives the going-out mode's screens under Robolectric, through AppHarness and against the server
 * the harness runs. Before every test the favorites singleton is made to reload its preferences, a
 * Paris position is set and the dashboard is started. Tests then open tabs, poll with waitFor
 * until the server's answers are shown, and check texts, started intents, dialogs, toasts and the
 * server's recorded state. Shared static helpers carry the repeated steps: texts lays out a list
 * before reading it, idle is combined into most wait conditions, and next consumes the last
 * started intent to build the screen it names.
 */
package fr.elteren.annuaireinverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.json.JSONArray;
import org.json.JSONObject;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.bootstrap.DashboardActivity;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;
import fr.elteren.localkit.sortir.contribution.AddContributionActivity;
import fr.elteren.localkit.sortir.eventdetails.EventDetailsActivity;
import fr.elteren.localkit.sortir.eventdetails.FnacDetailsActivity;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localkit.sortir.placedetails.PlaceDetailsActivity;

/** The SORTIR mode's jobs, from the dashboard as the going-out app starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHarness.SortirApplication.class)
public class SortirJobsTest {

    /**
     * Rebuilt by startInParis before each test, so every tab a test opens belongs to a fresh
     * dashboard.
     */
    private DashboardActivity dashboard;

    @Before
    public void startInParis() {
        // A new process reads the favorites from the preferences again; the tests share one.
        ReflectionHelpers.setField(FavoritesCoordinator.getInstance(), "loadedFromPrefs", false);
        // The fix reaches the app before the splash's ad thread registers its lists as observers.
        AppHarness.simulatePosition(48.8566, 2.3522);
        dashboard = AppHarness.startToDashboard();
    }

    /** Opens a tab's screen and resumes it as the dashboard resumes its tabs. */
    private <T extends Activity> T tab(String tag) {
        // The type parameter is inferred from the caller's variable, so a wrong type fails only at
        // the call site with a ClassCastException.
        T screen = AppHarness.openTab(dashboard, tag);
        ((TabbedActivity) screen).tabContainerDidResume();
        return screen;
    }

    static List<String> texts(ListView list) {
        // A ListView under Robolectric has no child views until it is laid out; populateItems
        // builds them so shownTexts can read the row texts.
        shadowOf(list).populateItems();
        return AppHarness.shownTexts(list);
    }

    /**
     * A screen counts as idle once its refresh header is no longer visible; most waits pair this
     * with a condition on the shown content.
     */
    static boolean idle(Activity screen) {
        return screen.findViewById(R.id.refresh_header).getVisibility() != View.VISIBLE;
    }

    @Test
    public void eventsSoonListsSearchesFiltersPagesAndOpensAnEvent() {
        Activity screen = tab("Soon");
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // More than two rows are required because the adapter also counts header rows such as the
        // day label, so one or two rows could still be headers only.
        AppHarness.waitFor("events", 20000, () -> idle(screen) && list.getAdapter().getCount() > 2);
        List<String> shown = texts(list);
        // Checks a day header row and the fields of one event row, its title, hours and place, in
        // the same flattened text list.
        assertTrue(shown.toString(), shown.contains("Aujourd'hui"));
        assertTrue(shown.toString(), shown.contains("Quatuor à cordes"));
        assertTrue(shown.toString(), shown.contains("De 20h30 à 22h30"));
        assertTrue(shown.toString(), shown.contains("Salle Pléiade, Paris"));

        // The count is captured before the click so the wait can compare against it; a local read
        // in the lambda must be effectively final.
        int firstPage = list.getAdapter().getCount();
        screen.findViewById(R.id.more_events).performClick();
        AppHarness.waitFor("the next page", 20000, () -> list.getAdapter().getCount() > firstPage);

        EditText search = (EditText) screen.findViewById(R.id.events_searchfield);
        search.setText("lanterne");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait keys on a row from the unfiltered list disappearing, then asserts the matching
        // event separately, so a failure shows which half went wrong.
        AppHarness.waitFor("the search", 20000, () -> idle(screen) && !texts(list).contains("Quatuor à cordes"));
        assertTrue(texts(list).contains("Festival des Lanternes"));
        screen.findViewById(R.id.events_clear).performClick();
        // Clearing the search must bring the unfiltered rows back, checked through the same row
        // that the search removed.
        AppHarness.waitFor("the cleared search", 20000, () -> idle(screen) && texts(list).contains("Quatuor à cordes"));

        screen.findViewById(R.id.events_filter_button).performClick();
        // The filter dialog is the latest one created by the click; its type list needs
        // populateItems before an item can be found by text.
        Dialog filters = ShadowDialog.getLatestDialog();
        ListView types = (ListView) filters.findViewById(R.id.configure_filters_liste);
        shadowOf(types).populateItems();
        shadowOf(types).findItemContainingText("Visite").performClick();
        filters.findViewById(R.id.configure_filters_submit_button).performClick();
        // The subtitle is asserted before waiting, so it must be set on submit and not only once
        // the filtered list arrives.
        assertEquals("Filtre : Visite", ((TextView) screen.findViewById(R.id.events_filter_subtitle)).getText().toString());
        AppHarness.waitFor("the filtered list", 20000, () -> idle(screen) && !texts(list).contains("Quatuor à cordes"));
        assertTrue(texts(list).contains("Lumières d'Orient"));

        // Skips header rows, whose items are not Event instances, to reach the first event; with
        // no event at all the loop runs past the adapter's end and throws.
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof fr.elteren.localservices.models.sortir.Event)) row++;
        shadowOf(list).performItemClick(row);
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would not return it again.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), next.getComponent().getClassName());
        // In the filtered list the first event row is expected to carry id e3.
        assertEquals("e3", next.getStringExtra(EventDetailsActivity.EXTRA_SELECTED_EVENT_ID));
    }

    /** Starts the screen that the given screen started last. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Consumes the intent the given screen started last and checks its target class before
        // building anything.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the same intent the app
        // built, so extras reach it as in a real start.
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling the main looper runs work the new screen posted during setup, such as its first
        // layout passes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return started;
    }

    /** Opens a place from the places near tab. */
    private PlaceDetailsActivity openPlace(String name) {
        Activity near = tab("Near");
        ListView list = (ListView) near.findViewById(R.id.listView);
        // Waits for at least one row; the row for the given name is then looked up by text, so the
        // list order does not matter here.
        AppHarness.waitFor("places", 20000, () -> idle(near) && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(name));
        return next(near, PlaceDetailsActivity.class);
    }

    @Test
    public void placesNearShowsPlacesWithTheirEventsDistanceAndStar() {
        Activity near = tab("Near");
        ListView list = (ListView) near.findViewById(R.id.listView);
        AppHarness.waitFor("places", 20000, () -> idle(near) && list.getAdapter().getCount() > 0);
        List<String> shown = texts(list);
        // Each place yields four texts, name, postal line, event count and distance, and the list
        // is expected ordered by distance: 0.6 km, then 1.9 km, then 3.4 km.
        assertEquals(Arrays.asList("Musée de la Lanterne", "75005 Paris", "17 événements", "0.6 km",
                "Salle Pléiade", "75011 Paris", "16 événements", "1.9 km",
                "Parc des Glycines", "75019 Paris", "15 événements", "3.4 km"), shown);
        // Row 0 is the nearest place, whose id is expected to be p3.
        shadowOf(list).performItemClick(0);
        assertEquals("p3", shadowOf(near).getNextStartedActivity().getStringExtra(PlaceDetailsActivity.EXTRA_SELECTED_PLACE_ID));
    }

    static String text(Activity screen, int id) {
        // Fails with a ClassCastException if the id does not name a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Shares by mail from a details screen's menu and returns the shared text. */
    static String sharedByMail(Activity screen) {
        // The share menu item opens an alert dialog of sharing ways; item index 1 is the mail
        // choice.
        shadowOf(screen).clickMenuItem(R.id.menu_share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The started intent is a chooser that wraps the mail intent in EXTRA_INTENT; the shared
        // text is that inner intent's EXTRA_TEXT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
    }

    /** Opens the reviews list from a details screen's review button and returns its texts once loaded. */
    static List<String> reviews(Activity screen, int button, String expected) {
        screen.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected text is accepted either anywhere in the dialog window or in its list, and
        // the list is laid out again on every poll.
        AppHarness.waitFor("the reviews", 20000, () -> AppHarness.shownTexts(dialog.getWindow().getDecorView()).contains(expected)
                || texts((ListView) dialog.findViewById(R.id.listView)).contains(expected));
        // Returns only the list's texts, so a caller looking for a name must find it in a list
        // row.
        return texts((ListView) dialog.findViewById(R.id.listView));
    }

    @Test
    public void placeDetailsShowThePlaceItsEventsReviewsAndMenus() {
        // Salle Pléiade is opened from the places near tab, so its distance comes from the Paris
        // position set before the test.
        PlaceDetailsActivity screen = openPlace("Salle Pléiade");
        assertEquals("Salle Pléiade", text(screen, R.id.place_details_name));
        assertEquals("22 rue de Charonne\n75011 Paris", text(screen, R.id.place_details_address));
        // 1.9 km matches that place's row in the near list.
        assertEquals("À 1.9 km de vous", text(screen, R.id.place_details_distance));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.place_details_show_review_button).getVisibility());
        assertEquals("Salle de concert de 600 places.", text(screen, R.id.description_content));
        // Related events and pictures arrive separately from the place itself, so both layouts
        // must be visible before their contents are read.
        AppHarness.waitFor("the related events and pictures", 20000, () -> idle(screen)
                && screen.findViewById(R.id.place_details_allrelatedevents_layout).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.photolist_layout).getVisibility() == View.VISIBLE);
        // Only the end of the title is checked; the text before the separator is not fixed by this
        // test.
        assertTrue(text(screen, R.id.place_details_firstrelatedevent_title).endsWith(" >> Quatuor à cordes"));
        assertTrue(AppHarness.shownTexts(screen.findViewById(R.id.place_details_allrelatedevents_table)).contains("Cabaret des étoiles"));

        assertTrue(reviews(screen, R.id.place_details_show_review_button, "Bonne acoustique.").contains("Inès"));
        // The shared text carries the place's page path with id p1, which ties this place to the
        // id the event test later expects.
        assertTrue(sharedByMail(screen).contains("/page/place/p1"));
        shadowOf(screen).clickMenuItem(R.id.menu_favorite);
        // After marking, the same menu item is expected to offer removal, so the title follows the
        // favorite state.
        assertEquals("Retirer des favoris", shadowOf(screen).getOptionsMenu().findItem(R.id.menu_favorite).getTitle().toString());
    }

    @Test
    public void eventDetailsShowTheEventItsPlaceAndMenus() {
        Activity soon = tab("Soon");
        ListView list = (ListView) soon.findViewById(R.id.listView);
        // Same wait as the events test: idle and more than two rows, so at least one event row
        // follows the headers.
        AppHarness.waitFor("events", 20000, () -> idle(soon) && list.getAdapter().getCount() > 2);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("Quatuor à cordes"));
        EventDetailsActivity screen = next(soon, EventDetailsActivity.class);
        // Comparing all five fields as one list makes a failure show every field at once.
        assertEquals(Arrays.asList("Quatuor à cordes", "Concert", "De 20h30 à 22h30", "De 15 € à 30 €", "Salle Pléiade, Paris"),
                Arrays.asList(text(screen, R.id.event_details_title), text(screen, R.id.event_details_type),
                        text(screen, R.id.event_details_time), text(screen, R.id.event_details_price), text(screen, R.id.event_details_place_name)));
        assertEquals("Haydn, Ravel et Debussy.", text(screen, R.id.description_content));
        // The contact block is expected visible for this event as soon as the screen is set up,
        // before the later wait.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.contact_layout).getVisibility());
        AppHarness.waitFor("the place, related events and pictures", 20000, () -> idle(screen)
                && screen.findViewById(R.id.description_relatedevents_layout).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.photolist_layout).getVisibility() == View.VISIBLE);
        assertEquals("Salle Pléiade", text(screen, R.id.description_place_title));
        // The event screen shows its place's distance without the trailing words the place screen
        // adds.
        assertEquals("À 1.9 km", text(screen, R.id.description_place_distance));
        assertTrue(AppHarness.shownTexts(screen.findViewById(R.id.description_relatedevents_list)).contains("Salle Pléiade, Paris"));

        screen.findViewById(R.id.event_details_place_favorite_btn).performClick();
        // The place favorite button marks the event's place, id p1, in the shared favorites
        // singleton.
        assertTrue(FavoritesCoordinator.getInstance().getFavorites().toString().contains("p1"));
        screen.findViewById(R.id.event_details_place_events).performClick();
        // The place events button is expected to start the place screen for the same place id.
        assertEquals("p1", shadowOf(screen).getNextStartedActivity().getStringExtra(PlaceDetailsActivity.EXTRA_SELECTED_PLACE_ID));

        assertTrue(reviews(screen, R.id.event_details_show_review_button, "Magnifique soirée.").contains("Hélène"));
        assertTrue(sharedByMail(screen).contains("/page/event/e1"));
        shadowOf(screen).clickMenuItem(R.id.menu_add_to_calendar);
        Intent calendar = shadowOf(screen).getNextStartedActivity();
        // The calendar intent uses the calendar item content type; its begin and end extras are
        // read by hours.
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        // 20:30-22:30 matches the list's hours text for the same event; hours formats in the
        // default time zone.
        assertEquals("20:30-22:30", hours(calendar));
        // Booking is expected enabled for this event before the menu item is clicked.
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_book).isEnabled());
        shadowOf(screen).clickMenuItem(R.id.menu_book);
        FnacDetailsActivity booking = next(screen, FnacDetailsActivity.class);
        // The booking screen loads a page whose path ends with the booking path for e1.
        assertTrue(shadowOf((WebView) booking.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/page/booking/e1"));
    }

    @Test
    public void favoritesListTheMarkedPlacesAndTheEditDialogUnmarksThem() {
        Activity favorites = tab("Favorites");
        // Starts empty because the favorites are reloaded from preferences that hold nothing yet
        // at this point.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.noDataLayout).getVisibility());
        // The place is marked from its own details screen, reached from the near tab while the
        // favorites tab stays open.
        shadowOf(openPlace("Musée de la Lanterne")).clickMenuItem(R.id.menu_favorite);
        // The already open favorites tab switches to its data layout without being resumed again.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.dataLayout).getVisibility());
        assertTrue(texts((ListView) favorites.findViewById(R.id.listView)).contains("Musée de la Lanterne"));
        // The favorites are also written to the app's private preferences, here as the single id
        // p3.
        assertEquals("p3", favorites.getSharedPreferences("LocalFavoritesPrefs", Context.MODE_PRIVATE).getString("LocalFavoritesField", null));

        shadowOf(favorites).clickMenuItem(R.id.menu_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        ListView places = (ListView) edit.findViewById(R.id.places_favorites_configure_list);
        shadowOf(places).populateItems();
        // Row 0 is the only favorite; clicking its checkbox unticks it, and submitting removes it
        // from both the list and the singleton.
        places.getChildAt(0).findViewById(R.id.places_favorites_edit_cell_checkbox).performClick();
        edit.findViewById(R.id.places_favorites_configure_submit_button).performClick();
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.noDataLayout).getVisibility());
        assertTrue(FavoritesCoordinator.getInstance().getFavorites().isEmpty());
    }

    /** Opens a form row's dialog, types into its fields and submits it. */
    static void fill(Activity form, int row, int[] fields, String... values) {
        form.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        // The name dialog also needs an event type, and Concert is chosen for every form filled
        // here.
        if (row == R.id.contrib_form_name_layout) {
            ListView types = (ListView) dialog.findViewById(R.id.contribution_dialog_types_list);
            shadowOf(types).populateItems();
            shadowOf(types).findItemContainingText("Concert").performClick();
        }
        // Submitting may be refused by the dialog's own checks, which the validation test relies
        // on to keep the same dialog latest.
        dialog.findViewById(R.id.contribution_dialog_submit_button).performClick();
    }

    static AddContributionActivity openForm(Activity contribution) {
        // The form is reached through the contribution tab's button and built from the intent that
        // tab started.
        contribution.findViewById(R.id.contribution_btn).performClick();
        AddContributionActivity form = next(contribution, AddContributionActivity.class);
        // The name row stays disabled until the event types are loaded, so filling it earlier
        // would find no types.
        AppHarness.waitFor("the types", 20000, () -> form.findViewById(R.id.contrib_form_name_layout).isEnabled());
        return form;
    }

    @Test
    public void contributionFormSendsTheProposedEventWithItsPhoto() throws Exception {
        AddContributionActivity form = openForm(tab("Contribution"));
        fill(form, R.id.contrib_form_name_layout, new int[] {R.id.contribution_dialog_name_edittext}, "Bal du 14 juillet");
        fill(form, R.id.contrib_form_description_layout, new int[] {R.id.contribution_dialog_description_edittext}, "Bal populaire.");
        // The hours dialog is submitted with its preset values, which the validation test shows
        // the form needs.
        fill(form, R.id.contrib_form_horaire_layout, new int[0]);
        fill(form, R.id.contrib_form_place_layout, new int[] {R.id.contribution_dialog_place_name_edittext,
                R.id.contribution_dialog_place_address_edittext, R.id.contribution_dialog_place_zipcode_edittext,
                R.id.contribution_dialog_place_city_edittext}, "Caserne", "1 rue des Pompiers", "75011", "Paris");
        File photo = File.createTempFile("photo", ".jpg");
        // A three-byte temporary file is enough for the upload path to be recorded.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        ((EditText) form.findViewById(R.id.contrib_form_email)).setText("moi@exemple.fr");
        // The form is paused while the photo picker shows and resumed after its result.
        form.findViewById(R.id.contrib_form_photo_layout).performClick();
        // The activity's Instrumentation is read by reflection so the pause and resume go through
        // the same calls the framework would make.
        android.app.Instrumentation host = ReflectionHelpers.getField(form, "mInstrumentation");
        host.callActivityOnPause(form);
        // Result code 1 is passed with the photo path under the extra key the form reads,
        // answering the picker intent the click started.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 1, new Intent().putExtra("photopicker.uri", photo.getPath()));
        host.callActivityOnResume(form);
        fill(form, R.id.contrib_form_contact_layout, new int[] {R.id.contribution_dialog_contact_phone_edittext,
                R.id.contribution_dialog_contact_email_edittext}, "0102030405", "bal@pompiers.example");
        form.findViewById(R.id.contrib_form_validate).performClick();
        // isFinishing turns true once the form closes after sending, so the wait ends on success
        // rather than on a fixed time.
        AppHarness.waitFor("the sending", 20000, form::isFinishing);
        assertEquals("Merci, votre proposition a été envoyée.", ShadowToast.getTextOfLatestToast());

        // The server keeps what it received; the last entry of its contributions array is the one
        // just sent.
        JSONArray sent = AppHarness.server().getState().getJSONArray("contributions");
        JSONObject c = sent.getJSONObject(sent.length() - 1);
        // Five fields are joined with bars into one string so a single assertion shows them all;
        // the chosen type is sent in lowercase.
        assertEquals("Bal du 14 juillet|concert|75011|bal@pompiers.example|moi@exemple.fr", c.getString("name") + "|" + c.getString("types")
                + "|" + c.getString("place_zipcode") + "|" + c.getString("public_email") + "|" + c.getString("email"));
        // The photo is stored on the server, and the sent record refers to it by an uploads path.
        assertTrue(c.getString("picture").startsWith("/uploads/"));
    }

    @Test
    public void contributionValidationNamesTheLastFailingRule() {
        AddContributionActivity form = openForm(tab("Contribution"));
        View validate = form.findViewById(R.id.contrib_form_validate);
        validate.performClick();
        // On an empty form the e-mail rule's message is the one shown.
        assertEquals("Indiquez un e-mail valide.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.contrib_form_email)).setText("moi@exemple.fr");
        fill(form, R.id.contrib_form_place_layout, new int[] {R.id.contribution_dialog_place_name_edittext,
                R.id.contribution_dialog_place_zipcode_edittext, R.id.contribution_dialog_place_city_edittext}, "Caserne", "7501", "Paris");
        validate.performClick();
        assertEquals("Indiquez le nom du lieu, un code postal à 5 chiffres et la ville.", ShadowToast.getTextOfLatestToast());
        fill(form, R.id.contrib_form_place_layout, new int[] {R.id.contribution_dialog_place_zipcode_edittext}, "75011");
        validate.performClick();
        // Once the place is valid, the untouched preset hours fail the start-before-end rule.
        assertEquals("Le début doit précéder la fin.", ShadowToast.getTextOfLatestToast());
        fill(form, R.id.contrib_form_horaire_layout, new int[0]);
        // The toast record is cleared so the null check below proves this click showed no toast at
        // all.
        ShadowToast.reset();
        validate.performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // No rule message is shown, yet the form stays open after this click.
        assertFalse(form.isFinishing());

        // The contact dialog checks its own fields on submit, so an invalid phone raises its toast
        // at once.
        fill(form, R.id.contrib_form_contact_layout, new int[] {R.id.contribution_dialog_contact_phone_edittext}, "abc");
        assertEquals("Ce numéro n'est pas valide.", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.contribution_dialog_contact_email_edittext)).setText("pas un mail");
        ShadowDialog.getLatestDialog().findViewById(R.id.contribution_dialog_submit_button).performClick();
        assertEquals("Cet e-mail n'est pas valide.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventTextsFollowPricesReporterAndDateLabel() {
        Activity soon = tab("Soon");
        ListView list = (ListView) soon.findViewById(R.id.listView);
        // The events are loaded through the list before any details screen is built directly by
        // id.
        AppHarness.waitFor("events", 20000, () -> idle(soon) && list.getAdapter().getCount() > 2);
        EventDetailsActivity e2 = event("e2");
        // A single price shows as one amount, and the reporter line names who proposed the event.
        assertEquals("20 €|Proposé par Marie", text(e2, R.id.event_details_price) + "|" + text(e2, R.id.event_details_reporter));
        shadowOf(e2).clickMenuItem(R.id.menu_add_to_calendar);
        // 21:00-23:00 follows the same hours-from-extras path as the first event's 20:30-22:30.
        assertEquals("21:00-23:00", hours(shadowOf(e2).getNextStartedActivity()));
        // One day shows one date, several days both.
        assertEquals("Du " + day(0), text(event("e1"), R.id.event_details_date));
        // An event spanning from ten days ago to thirty days ahead shows both dates, each
        // formatted by day.
        assertEquals("Du " + day(-10) + " au " + day(30), text(event("e3"), R.id.event_details_date));
        EventDetailsActivity e5 = event("e5");
        // With no price, the price title and the review button are hidden and the price text is
        // empty.
        assertEquals(View.GONE, e5.findViewById(R.id.event_details_price_title).getVisibility());
        assertEquals(View.GONE, e5.findViewById(R.id.event_details_show_review_button).getVisibility());
        assertEquals("", text(e5, R.id.event_details_price));
        // A date label, when given, replaces the computed dates.
        assertEquals("Trois soirs de fête", text(event("e9"), R.id.event_details_date));
        // A range starting at 0 is still shown as a range, not as free.
        assertEquals("De 0 € à 10 €", text(event("e9"), R.id.event_details_price));
    }

    /** The calendar intent's begin and end hours, as "HH:mm-HH:mm". */
    static String hours(Intent calendar) {
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
        // A missing extra reads as 0 and so formats the epoch's hour in the local time zone.
        return hour.format(new Date(calendar.getLongExtra("beginTime", 0))) + "-" + hour.format(new Date(calendar.getLongExtra("endTime", 0)));
    }

    /** The app's date text of the day that many days from today. */
    static String day(int offset) {
        // Formats with the default locale's medium date format; the time of day passed is noon on
        // the offset day.
        return DateFormat.getDateInstance().format(new Date(CinemaRulesTest.at(offset, 12, 0)));
    }

    static EventDetailsActivity event(String id) {
        // Builds the details screen directly with the event id extra instead of clicking a list
        // row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class)
                .putExtra(EventDetailsActivity.EXTRA_SELECTED_EVENT_ID, id);
        return Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void aSearchTypedWhileTheListLoadsIsAnswered() {
        Activity screen = tab("Soon");
        ListView list = (ListView) screen.findViewById(R.id.listView);
        EditText search = (EditText) screen.findViewById(R.id.events_searchfield);
        search.setText("lanterne");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Passes only if the list finally holds the search's result and not the unfiltered row, so
        // an answer for the first page arriving late must not replace the search results.
        AppHarness.waitFor("the search", 20000, () -> idle(screen) && texts(list).contains("Festival des Lanternes")
                && !texts(list).contains("Quatuor à cordes"));
    }
}
