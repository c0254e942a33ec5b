/*
 * End-to-end tests of the CINEMA screens, run under CinemaApplication against the harness's
 * server. Each test reaches the dashboard through AppHarness.startToDashboard, often via
 * startInParis so that a GPS fix is present. It opens tab screens with openTab, and next() builds
 * whatever screen the last action started. The rows, text, titles and showtimeCount helpers read
 * what the adapters and views show. The rows helpers poll until the data that the app's threads
 * fetch has reached the UI.
 */
package fr.elteren.annuaireinverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.moviedetails.MovieDetailsActivity;
import fr.elteren.localkit.cinema.theaterdetails.NextShowtimesInTheaterActivity;
import fr.elteren.localkit.cinema.theaterdetails.TheaterDetailsActivity;
import fr.elteren.localkit.common.bootstrap.DashboardActivity;
import fr.elteren.localkit.common.location.ConfigureLocationActivity;
import fr.elteren.localservices.location.LocationCoordinator;

/** The CINEMA mode's jobs, from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHarness.CinemaApplication.class)
public class CinemaJobsTest {

    @Test
    public void locationIsChosenByZipCodeAndTheListsFollowIt() throws InterruptedException {
        // No fix is simulated here, so the app still has no position when the GPS timeout runs
        // out.
        DashboardActivity dashboard = AppHarness.startToDashboard();
        // With no fix for the whole GPS timeout, the dashboard sends the user to choose a location.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(LocationCoordinator.GPS_TIMEOUT + 1));
        // Idling one second past GPS_TIMEOUT fires the timeout. That leaves
        // ConfigureLocationActivity started, with the unavailable-GPS text as its reason extra.
        Intent timedOut = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ConfigureLocationActivity.class.getName(), timedOut.getComponent().getClassName());
        assertEquals(dashboard.getString(R.string.gps_unavailable), timedOut.getStringExtra("fr.elteren.localkit.common.location.ConfigureLocationActivity.Reason"));
        // The Cinemas tab is opened before the location changes, so this same screen must later
        // follow both zip codes.
        Activity cinemas = AppHarness.openTab(dashboard, "Cinemas");
        shadowOf(dashboard).clickMenuItem(R.id.menu_location);
        ConfigureLocationActivity configure = next(dashboard);
        EditText zip = configure.findViewById(R.id.configure_location_zipcode_field);
        ((android.widget.ToggleButton) configure.findViewById(R.id.configure_location_auto_button)).setChecked(false);
        // A four-digit zip is rejected: the error label shows and the screen stays open. The
        // five-digit one below is accepted and finishes the screen.
        zip.setText("7501");
        configure.findViewById(R.id.configure_location_submit_button).performClick();
        assertEquals(View.VISIBLE, configure.findViewById(R.id.configure_location_error_label).getVisibility());
        assertFalse(configure.isFinishing());
        zip.setText("75018");
        configure.findViewById(R.id.configure_location_submit_button).performClick();
        assertTrue(configure.isFinishing());

        // Gives the dashboard a moment to take the new location before its subtitle is read.
        AppHarness.runFor(100);
        assertEquals("autour du 75018", text(dashboard, R.id.actionbar_compat_subtitle));
        AppHarness.waitFor("the theaters near 75018", 10000, () -> rows(cinemas, R.id.listView, 1).get(0).startsWith("Studio Montmartre"));
        // "Presqu" is part of the theater expected for 69002, so it must not appear while the
        // location is 75018.
        assertFalse(rows(cinemas, R.id.listView, 1).toString().contains("Presqu"));

        // To 69002, with a frame drawn while the reply is read: the open list changes only on the UI thread.
        shadowOf(dashboard).clickMenuItem(R.id.menu_location);
        configure = next(dashboard);
        ((EditText) configure.findViewById(R.id.configure_location_zipcode_field)).setText("69002");
        configure.findViewById(R.id.configure_location_submit_button).performClick();
        // Runs the submit, then gives the app's thread 1.5 s to read the reply before a layout
        // pass is forced.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        View list = cinemas.findViewById(R.id.listView);
        list.requestLayout();
        // Measuring and laying the list out at 480 by 800 makes it lay out its rows now, while the
        // reply is pending. A ListView throws during layout when its adapter's count changed
        // without a notification.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        AppHarness.waitFor("the theaters near 69002", 10000, () -> rows(cinemas, R.id.listView, 1).get(0).startsWith("Ciné Presqu'île"));
    }

    @Test
    public void showtimesNearArePagedSearchedAndOpenTheMovie() {
        Activity showtimes = AppHarness.openTab(startInParis(), "Showtimes");
        List<String> rows = rows(showtimes, R.id.listView, 40);
        // The first row is the day header, trimmed of trailing spaces.
        assertTrue(rows.get(0), rows.get(0).matches("(Aujourd'hui|Demain|.*) *"));
        assertTrue(rows.toString(), rows.toString().matches(".*(Aujourd'hui|Demain|Après-demain) à \\d\\d:\\d\\d.*"));
        assertFalse(rows.toString(), rows.toString().contains("Presqu"));
        // Only Showtime items are counted, so header rows don't spoil the page size of 40.
        int firstPage = showtimeCount(showtimes);
        assertEquals(40, firstPage);
        showtimes.findViewById(R.id.more_showtimes).performClick();
        AppHarness.waitFor("the second page", 10000, () -> showtimeCount(showtimes) > 40);

        EditText search = showtimes.findViewById(R.id.showtimes_searchfield);
        // Leading and trailing spaces are in the query on purpose: the search must still find
        // exactly the one movie.
        search.setText("  Comète ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHarness.waitFor("the search", 10000, () -> titles(showtimes).size() == 1);
        assertEquals("[Mission Comète]", titles(showtimes).toString());
        showtimes.findViewById(R.id.showtimes_clear).performClick();
        AppHarness.waitFor("the cleared search", 10000, () -> titles(showtimes).size() > 1);

        AbsListView list = showtimes.findViewById(R.id.listView);
        // Position 1 is the first row after the header at position 0; its item opens the movie's
        // details.
        list.performItemClick(null, 1, 0);
        MovieDetailsActivity movie = next(showtimes);
        AppHarness.waitFor("the movie", 10000, () -> text(movie, R.id.movie_details_title).length() > 0);
        assertEquals(View.VISIBLE, movie.findViewById(R.id.movie_details_showtimes_layout).getVisibility());
        // A fresh cell for the same position is built so that its picture can be clicked. That
        // click starts a video intent whose type is video/mp4.
        View cell = list.getAdapter().getView(1, null, list);
        cell.findViewById(R.id.showtime_cell_picture).performClick();
        Intent trailer = shadowOf(showtimes).getNextStartedActivity();
        assertEquals("video/mp4", trailer.getType());
    }

    @Test
    public void favoritesAreMarkedInTheTheaterAndShownInEveryTab() {
        DashboardActivity dashboard = startInParis();
        Activity showtimes = AppHarness.openTab(dashboard, "Showtimes");
        showtimes.findViewById(R.id.segmented_favorites_radiobutton).performClick();
        List<String> nearby = rows(showtimes, R.id.listView, 2);
        // With no favorites yet, the favorites list opens on the no-favorite message. The nearby
        // theaters follow it, starting at position 1.
        assertTrue(nearby.toString(), nearby.get(0).startsWith(showtimes.getString(R.string.showtimes_nofavorite)));
        ((AbsListView) showtimes.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        TheaterDetailsActivity theater = next(showtimes);
        assertEquals("Ciné Lumière", text(theater, R.id.theater_details_name));
        // Marking the theater flips the button label to the remove text, and the Showtimes list
        // then includes it.
        theater.findViewById(R.id.theater_details_favorites_btn).performClick();
        assertEquals(theater.getString(R.string.theater_details_btn_favorites_remove), text(theater, R.id.theater_details_favorite_btn_label));

        List<String> inFavorites = rows(showtimes, R.id.listView, 3);
        assertTrue(inFavorites.toString(), inFavorites.toString().contains("Ciné Lumière"));
        // Panorama is nearby but not a favorite, so the favorites list must leave it out.
        assertFalse(inFavorites.toString(), inFavorites.toString().contains("Panorama"));

        Activity movies = AppHarness.openTab(dashboard, "Movies");
        movies.findViewById(R.id.segmented_favorites_radiobutton).performClick();
        List<String> rowsOfMovies = rows(movies, R.id.listView, 2);
        // In the Movies tab's favorites view, a theater row comes first and its movies follow.
        assertTrue(rowsOfMovies.toString(), rowsOfMovies.get(0).startsWith("Ciné Lumière"));
        assertTrue(rowsOfMovies.toString(), rowsOfMovies.get(1).contains("La Dernière Marée"));

        Activity cinemas = AppHarness.openTab(dashboard, "Cinemas");
        cinemas.findViewById(R.id.segmented_favorites_radiobutton).performClick();
        // Lets the Cinemas tab apply the favorites filter before its rows are read.
        AppHarness.runFor(200);
        assertTrue(rows(cinemas, R.id.listView, 1).get(0).startsWith("Ciné Lumière"));
        shadowOf(cinemas).clickMenuItem(R.id.menu_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        AbsListView editList = edit.findViewById(R.id.theaters_favorites_configure_list);
        // Unchecks the first entry, which is the only favorite. Submitting then leaves no
        // favorites, so the no-data layout shows.
        editList.getAdapter().getView(0, null, editList).findViewById(R.id.theaters_favorites_edit_cell_checkbox).performClick();
        edit.findViewById(R.id.theaters_favorites_configure_submit_button).performClick();
        AppHarness.waitFor("no favorite left", 5000, () -> cinemas.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void moviesTabShowsMoviesNearAndComingSoon() throws InterruptedException {
        Activity movies = AppHarness.openTab(startInParis(), "Movies");
        List<String> near = rows(movies, R.id.gridView, 3);
        assertTrue(near.toString(), near.toString().contains("Mission Comète"));
        // Horizon 2080 is only in the coming-soon set, which the next-week segment loads.
        assertFalse(near.toString(), near.toString().contains("Horizon 2080"));
        movies.findViewById(R.id.segmented_nextweek_radiobutton).performClick();
        // The reply is read off the UI thread: until the UI thread takes it, the grid and its adapter agree.
        Thread.sleep(1500);
        AbsListView grid = movies.findViewById(R.id.gridView);
        // After the sleep, the grid's count must still match the adapter's, because the new data
        // only reaches the adapter on the UI thread.
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        // A minimum of 0 makes rows return at once; waitFor does the waiting on the title.
        AppHarness.waitFor("coming soon", 10000, () -> rows(movies, R.id.gridView, 0).toString().contains("Horizon 2080"));
        ((AbsListView) movies.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        MovieDetailsActivity movie = next(movies);
        AppHarness.waitFor("the movie", 10000, () -> text(movie, R.id.movie_details_title).length() > 0);
        // A coming-soon movie has no showtimes, so the details show the unavailable label.
        assertEquals(movie.getString(R.string.movie_details_next_showtimes_unvailable), text(movie, R.id.movie_details_next_showtimes_unvailable));
    }

    @Test
    public void theaterDetailsShowTheTheaterItsShowtimesAndTheNextDays() {
        Activity cinemas = AppHarness.openTab(startInParis(), "Cinemas");
        List<String> theaters = rows(cinemas, R.id.listView, 3);
        // Ciné Lumière is the nearest theater, under one kilometre from the position that
        // startInParis gives.
        assertTrue(theaters.toString(), theaters.get(0).matches("Ciné Lumière.*0\\.\\d km.*"));
        ((AbsListView) cinemas.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        TheaterDetailsActivity theater = next(cinemas);
        assertEquals("Plein tarif 11 €, réduit 8 €", text(theater, R.id.theater_details_pricing));
        assertTrue(text(theater, R.id.theater_details_distance).matches("À 0\\.\\d km"));
        assertEquals(View.VISIBLE, theater.findViewById(R.id.theater_details_accessibility).getVisibility());
        // The phone button dials the theater's number as a tel: URI.
        theater.findViewById(R.id.contact_phone_btn).performClick();
        assertEquals("tel:0140000001", shadowOf(theater).getNextStartedActivity().getDataString());
        theater.findViewById(R.id.theater_details_thumbnail).performClick();
        // The thumbnail opens a geo: URI at the theater's coordinates, the same point that
        // startInParis simulates.
        assertTrue(shadowOf(theater).getNextStartedActivity().getDataString().startsWith("geo:48.8589,2.3795?q="));
        AppHarness.waitFor("the pictures", 10000, () -> theater.findViewById(R.id.photolist_layout).getVisibility() == View.VISIBLE);

        theater.findViewById(R.id.next_showtimes_btn).performClick();
        NextShowtimesInTheaterActivity next = next(theater);
        List<String> day = rows(next, R.id.listView, 2);
        String firstDay = text(next, R.id.next_showtimes_current_day);
        assertTrue(day.toString(), day.toString().matches(".*(Matin|Après-midi|Soir).*"));
        // The arrow moves to the next day, so the current-day label changes and the evening
        // showtime at 20:30 appears.
        next.findViewById(R.id.next_showtimes_next_arrow).performClick();
        AppHarness.runFor(200);
        assertFalse(firstDay.equals(text(next, R.id.next_showtimes_current_day)));
        assertTrue(rows(next, R.id.listView, 2).toString().contains("20:30"));
    }

    @Test
    public void movieDetailsShowTheMovieItsReviewsAndTakeANewReview() {
        Activity showtimes = AppHarness.openTab(startInParis(), "Showtimes");
        // Waits for the first load of showtimes before searching.
        rows(showtimes, R.id.listView, 1);
        EditText search = showtimes.findViewById(R.id.showtimes_searchfield);
        search.setText("Marée");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search waits for exactly one distinct title; position 1 below is that movie's first
        // showtime after the header.
        AppHarness.waitFor("the search", 10000, () -> titles(showtimes).toString().equals("[La Dernière Marée]"));
        ((AbsListView) showtimes.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        MovieDetailsActivity movie = next(showtimes);
        AppHarness.waitFor("the synopsis", 10000, () -> movie.findViewById(R.id.movie_detail_synopsis_layout).getVisibility() == View.VISIBLE);
        assertEquals("La Dernière Marée", text(movie, R.id.movie_details_title));
        assertEquals("1h58", text(movie, R.id.movie_details_duration));
        assertTrue(text(movie, R.id.movie_details_released).startsWith("Sortie le "));
        AppHarness.waitFor("the trailers", 10000, () -> movie.findViewById(R.id.movielist_layout).getVisibility() == View.VISIBLE);

        shadowOf(movie).clickMenuItem(R.id.menu_review);
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.local_create_review_dialog_nickname)).setText("Lou");
        ((TextView) form.findViewById(R.id.local_create_review_dialog_mail)).setText("lou@");
        form.findViewById(R.id.local_create_review_dialog_submit_button).performClick();
        assertEquals(movie.getString(R.string.local_create_review_dialog_validation_error_email_notvalid), ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.local_create_review_dialog_mail)).setText("lou@example.fr");
        ((android.widget.RatingBar) form.findViewById(R.id.local_create_review_dialog_rating_bar)).setRating(5);
        ((TextView) form.findViewById(R.id.local_create_review_dialog_comment)).setText("Superbe.");
        // With a valid address, a rating and a comment, the post succeeds: the dialog closes and
        // the success toast shows.
        form.findViewById(R.id.local_create_review_dialog_submit_button).performClick();
        AppHarness.waitFor("the posted review", 10000, () -> !form.isShowing());
        assertEquals(movie.getString(R.string.local_create_review_dialog_submit_success), ShadowToast.getTextOfLatestToast());

        movie.findViewById(R.id.movie_details_show_review_button).performClick();
        Dialog reviews = ShadowDialog.getLatestDialog();
        AppHarness.waitFor("the reviews", 10000, () -> rows(reviews.findViewById(R.id.listView)).toString().contains("Lou"));
        String list = rows(reviews.findViewById(R.id.listView)).toString();
        // Each row joins its texts with " | ", here nickname, rating and comment. The new review
        // must come before the two reviews already on the server, in that order.
        assertTrue(list, list.indexOf("Lou | 5 | Superbe.") < list.indexOf("Julien") && list.indexOf("Julien") < list.indexOf("Camille"));

        shadowOf(movie).clickMenuItem(R.id.menu_share);
        // Item 1 of the share dialog starts a chooser-style intent. The intent it wraps in
        // EXTRA_INTENT carries text that links to the movie's page m1.
        shadowOf(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog ? (android.app.AlertDialog) ShadowDialog.getLatestDialog() : null).clickOnItem(1);
        Intent mail = shadowOf(movie).getNextStartedActivity();
        Intent sent = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(String.valueOf(sent.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains("/page/movie/m1"));
    }

    /** Starts the app with its position at the Ciné Lumière, Paris 11e. */
    static DashboardActivity startInParis() {
        DashboardActivity dashboard = AppHarness.startToDashboard();
        // The simulated fix is the Ciné Lumière's position, so distances from it start with "0.".
        AppHarness.simulatePosition(48.8589, 2.3795);
        AppHarness.runFor(100);
        return dashboard;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // This takes the intent most recently started from the given screen. With none recorded,
        // the lookup below fails with an exception.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Gives the new screen 300 ms of looper time so its first data can arrive.
            AppHarness.runFor(300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for at least min rows in the list, then gives the shown texts of each row. */
    static List<String> rows(Activity activity, int listId, int min) {
        // Polls for up to 10 s until at least min rows have text, then reads the rows again for
        // the result.
        AppHarness.waitFor("rows in the list", 10000, () -> rows(activity.findViewById(listId)).size() >= min);
        return rows(activity.findViewById(listId));
    }

    static List<String> rows(View list) {
        Adapter adapter = ((AbsListView) list).getAdapter();
        List<String> rows = new ArrayList<String>();
        // A null adapter gives an empty list. Each row is built anew from the adapter, so rows
        // scrolled out of view are read too; rows that are hidden or have no text are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, (AbsListView) list);
            if (row.getVisibility() == View.VISIBLE && !AppHarness.shownTexts(row).isEmpty()) {
                rows.add(String.join(" | ", AppHarness.shownTexts(row)));
            }
        }
        return rows;
    }

    /**
     * Counts only Showtime items. For example, a header followed by 40 showtimes gives 40.
     */
    static int showtimeCount(Activity activity) {
        Adapter adapter = ((AbsListView) activity.findViewById(R.id.listView)).getAdapter();
        int count = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof fr.elteren.localservices.models.cinema.Showtime) {
                count++;
            }
        }
        return count;
    }

    /**
     * Distinct movie titles in first-seen order: showtimes of A, B, A give [A, B].
     */
    static List<String> titles(Activity activity) {
        Adapter adapter = ((AbsListView) activity.findViewById(R.id.listView)).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof fr.elteren.localservices.models.cinema.Showtime) {
                String title = ((fr.elteren.localservices.models.cinema.Showtime) adapter.getItem(i)).getMovieTitle();
                if (!titles.contains(title)) {
                    titles.add(title);
                }
            }
        }
        return titles;
    }
}
