/*
 * Runs under CinemaApplication, so LocalEntryPoint starts the local screens in CINEMA mode. The
 * first test builds ShowtimeUtils and MovieUtils on times set relative to now by at() and checks
 * their French texts for days, hours, lengths and release dates. The other tests start the app
 * through CinemaJobsTest and AppHarness against the local server: a search sent during loading,
 * favorites kept across a reload and unmarked from another screen, and the review form's checks.
 */
package fr.elteren.annuaireinverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.moviedetails.MovieDetailsActivity;
import fr.elteren.localkit.cinema.theaterdetails.TheaterDetailsActivity;
import fr.elteren.localkit.cinema.utils.MovieUtils;
import fr.elteren.localkit.cinema.utils.ShowtimeUtils;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.bootstrap.DashboardActivity;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.cinema.TheatersFavoritesArrayController;
import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.Showtime;

/** The rules the CINEMA jobs rest on: the showtime and movie texts, paging, favorites, reviews. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHarness.CinemaApplication.class)
public class CinemaRulesTest {

    @Test
    public void showtimeAndMovieTextsFollowTheDayTheHourAndTheLength() {
        Context context = RuntimeEnvironment.getApplication();
        // Day offsets 0, 1 and 2 give the relative words, with the time as HH:mm.
        assertEquals("Aujourd'hui à 20:30", showtime(0, 20, 30, 118).getStartTime());
        assertEquals("Demain à 00:00", showtime(1, 0, 0, 118).getStartTime());
        assertEquals("Après-demain à 23:59", showtime(2, 23, 59, 118).getStartTime());
        // Three days ahead or one day back falls back to a dated text; the regex accepts any
        // weekday and month words, so the assertion holds on whatever day it runs.
        assertTrue(showtime(3, 9, 5, 118).getStartTime().matches("\\S+ \\d+ \\S+ à 09:05"));
        assertTrue(showtime(-1, 9, 5, 118).getStartTime().matches("\\S+ \\d+ \\S+ à 09:05"));
        // A Showtime with no start date gives the unknown-time text.
        assertEquals("Horaire inconnu", new ShowtimeUtils(context, new Showtime()).getStartTime());
        // Length in minutes: 118 gives "1h58", 120 drops the zero minutes as "2h", 45 gives
        // minutes only, and 0 counts as unknown.
        assertEquals("1h58", showtime(0, 0, 0, 118).getDuration());
        assertEquals("2h", showtime(0, 0, 0, 120).getDuration());
        assertEquals("45 min", showtime(0, 0, 0, 45).getDuration());
        assertEquals("Durée inconnue", showtime(0, 0, 0, 0).getDuration());
        // Section boundaries: 11:59 is still morning, 12:00 starts the afternoon and 18:00 the
        // evening.
        assertEquals("Matin", showtime(1, 11, 59, 0).getSectionDayCategory());
        assertEquals("Après-midi", showtime(1, 12, 0, 0).getSectionDayCategory());
        assertEquals("Soir", showtime(1, 18, 0, 0).getSectionDayCategory());
        // Every hour of one day maps to the same section day, and it changes at midnight.
        assertEquals(showtime(1, 0, 0, 0).getSectionDay(), showtime(1, 23, 59, 0).getSectionDay());
        assertTrue(!showtime(1, 23, 59, 0).getSectionDay().equals(showtime(2, 0, 0, 0).getSectionDay()));

        Movie movie = new Movie();
        assertEquals("Date de sortie inconnue", new MovieUtils(context, movie).getReleaseDate());
        // The release date is stored in seconds, so the milliseconds from at() are divided by
        // 1000.
        movie.setReleaseDate(at(0, 12, 0) / 1000L);
        movie.setLength(92);
        // The expected text uses SimpleDateFormat with the default locale, as the app's own date
        // text is assumed to.
        assertEquals("Sortie le " + new java.text.SimpleDateFormat("d MMMM yyyy").format(at(0, 12, 0)), new MovieUtils(context, movie).getReleaseDate());
        // Movie length 92 minutes gives "1h32", the same format as showtimes.
        assertEquals("1h32", new MovieUtils(context, movie).getDuration());
    }

    @Test
    public void aSearchSentWhileThePageLoadsIsListed() {
        Activity showtimes = AppHarness.openTab(CinemaJobsTest.startInParis(), "Showtimes");
        EditText search = showtimes.findViewById(R.id.showtimes_searchfield);
        // The search is sent right after the tab opens, while its first page may still be loading.
        search.setText("Comète");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Passes only once the list holds just the matching title and the refresh header is
        // hidden, so a result replaced by the first page load would time out.
        AppHarness.waitFor("the search", 10000, () -> CinemaJobsTest.titles(showtimes).toString().equals("[Mission Comète]")
                && showtimes.findViewById(R.id.refresh_header).getVisibility() == View.GONE);
    }

    @Test
    public void favoritesAreKeptAndUnmarkedFromAnotherScreen() {
        DashboardActivity dashboard = CinemaJobsTest.startInParis();
        Activity cinemas = AppHarness.openTab(dashboard, "Cinemas");
        TheaterDetailsActivity theater = theater(cinemas);
        // Marks the second theater as a favorite; the Movies tab's favorites segment then lists it
        // first.
        theater.findViewById(R.id.theater_details_favorites_btn).performClick();
        Activity movies = AppHarness.openTab(dashboard, "Movies");
        movies.findViewById(R.id.segmented_favorites_radiobutton).performClick();
        assertTrue(CinemaJobsTest.rows(movies, R.id.listView, 2).get(0).startsWith("Le Panorama"));

        // As at the next start of the app, whose new process has loaded no favorite yet.
        org.robolectric.util.ReflectionHelpers.setField(FavoritesCoordinator.getInstance(), "loadedFromPrefs", false);
        // Clearing loadedFromPrefs and calling init again makes the coordinator reload favorites
        // as a new process would; the first id coming back as "t2" shows the favorite was stored.
        FavoritesCoordinator.getInstance().init(dashboard.getApplicationContext(), new TheatersFavoritesArrayController(
                LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), dashboard.getApplicationContext()));
        assertEquals("t2", FavoritesCoordinator.getInstance().getFavorites().get(0).getIdentifier());

        TheaterDetailsActivity again = theater(cinemas);
        // The reopened theater shows the remove label because it is already a favorite.
        assertEquals(again.getString(R.string.theater_details_btn_favorites_remove), CinemaJobsTest.text(again, R.id.theater_details_favorite_btn_label));
        again.findViewById(R.id.theater_details_favorites_btn).performClick();
        AppHarness.runFor(300);
        // After 300 ms the Movies tab, still open on favorites, lists nothing and shows its empty
        // text, so the change reached a screen that was not reopened.
        assertEquals(0, CinemaJobsTest.rows(movies.findViewById(R.id.listView)).size());
        assertEquals(View.VISIBLE, movies.findViewById(R.id.emptytext).getVisibility());
    }

    @Test
    public void aReviewNeedsANicknameAndAnEmailButNoStars() {
        Activity movies = AppHarness.openTab(CinemaJobsTest.startInParis(), "Movies");
        CinemaJobsTest.rows(movies, R.id.gridView, 1);
        ((AbsListView) movies.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        MovieDetailsActivity movie = CinemaJobsTest.next(movies);
        AppHarness.waitFor("the movie", 10000, () -> CinemaJobsTest.text(movie, R.id.movie_details_title).length() > 0);
        shadowOf(movie).clickMenuItem(R.id.menu_review);
        Dialog form = ShadowDialog.getLatestDialog();
        View submit = form.findViewById(R.id.local_create_review_dialog_submit_button);
        // An empty form fails first on the nickname.
        submit.performClick();
        assertEquals(movie.getString(R.string.local_create_review_dialog_validation_error_nickname), ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.local_create_review_dialog_nickname)).setText("Noé");
        submit.performClick();
        // With a nickname set, the email is the next missing field.
        assertEquals(movie.getString(R.string.local_create_review_dialog_validation_error_email), ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.local_create_review_dialog_mail)).setText("noe@example.fr");
        // No stars are ever set, yet the review is posted.
        submit.performClick();
        // The form closing is the sign that the post has ended.
        AppHarness.waitFor("the posted review", 10000, () -> !form.isShowing());
        assertEquals(movie.getString(R.string.local_create_review_dialog_submit_success), ShadowToast.getTextOfLatestToast());

        movie.findViewById(R.id.movie_details_show_review_button).performClick();
        Dialog reviews = ShadowDialog.getLatestDialog();
        // The reviews dialog loads its list and must include the nickname just posted.
        AppHarness.waitFor("the reviews", 10000, () -> CinemaJobsTest.rows(reviews.findViewById(R.id.listView)).toString().contains("Noé"));
    }

    /** Opens the second theater of the Cinemas tab, the Panorama. */
    private static TheaterDetailsActivity theater(Activity cinemas) {
        CinemaJobsTest.rows(cinemas, R.id.listView, 2);
        ((AbsListView) cinemas.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        return CinemaJobsTest.next(cinemas);
    }

    /**
     * Builds the helper on a showtime starting days from today at the given time, with its length
     * in minutes.
     */
    private static ShowtimeUtils showtime(int days, int hour, int minute, int length) {
        Showtime showtime = new Showtime();
        showtime.setStartDate(at(days, hour, minute));
        showtime.setLength(length);
        return new ShowtimeUtils(RuntimeEnvironment.getApplication(), showtime);
    }

    /**
     * Today's local date moved by days (Calendar carries over month ends), at the given hour and
     * minute with seconds zeroed; the milliseconds of now are kept, so at(1, 0, 0) is tomorrow a
     * fraction of a second after midnight.
     */
    static long at(int days, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        return day.getTimeInMillis();
    }
}
