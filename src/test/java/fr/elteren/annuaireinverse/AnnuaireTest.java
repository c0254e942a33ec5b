/*
 * Drives the reverse-directory screens through Robolectric: the search tab's input and network
 * checks, the result screen for each kind of reply from the local server that AppHarness starts,
 * and the actions on a found contact. Helpers start the result screen from an intent that carries
 * the number under EXTRA, then run the main looper until the searching view is gone, so every
 * assertion reads a settled screen. Contact adds are checked by reading back the
 * ContentProviderOperation batch that the screen hands to the contacts provider, with its
 * back-references resolved against a fixed raw contact id.
 */
package fr.elteren.annuaireinverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selvara.environment.Environment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fr.elteren.localkit.R;
import fr.elteren.localkit.annuaire.response.ContactResponseActivity;

@RunWith(RobolectricTestRunner.class)
public class AnnuaireTest {

    /**
     * Intent key under which the result screen is given the number to look up; it is written as a
     * literal, so it must stay equal to the key that screen reads.
     */
    private static final String EXTRA = "fr.elteren.localkit.annuaire.response.ContactResponseActivity.extra.phoneNumber";

    /**
     * Each call relaunches the app through the splash screen and the dashboard, then starts the
     * activity of the "Search" tab.
     */
    private static Activity searchTab() {
        return AppHarness.openTab(AppHarness.startToDashboard(), "Search");
    }

    /** Types the number in the search tab and confirms with the keyboard's search key. */
    private static void search(Activity tab, String number) {
        EditText field = (EditText) tab.findViewById(R.id.editText);
        field.setText(number);
        // Acts as the keyboard's search key: the tab checks the number and, if the number passes,
        // starts the result screen, which the tests pick up with getNextStartedActivity.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Starts the result screen from an intent and waits for the search to end. */
    private static ContactResponseActivity result(Intent intent) {
        // setup() runs the activity up to resumed; the lookup then runs on the app's threads, so
        // the main looper is pumped for up to 10 s until the searching view is GONE, and an
        // AssertionError is thrown after that.
        ContactResponseActivity screen = Robolectric.buildActivity(ContactResponseActivity.class, intent).setup().get();
        AppHarness.waitFor("the search", 10000,
                () -> screen.findViewById(R.id.contact_search_searching).getVisibility() == View.GONE);
        return screen;
    }

    private static ContactResponseActivity result(String number) {
        // Called before the screen starts so the Environment points at the local server and
        // singletons left by earlier tests are reset.
        AppHarness.server();
        return result(new Intent().putExtra(EXTRA, number));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int icon(Activity screen, int id) {
        // Index 0 is the left compound drawable; its shadow gives the resource it was created
        // from, which tells a phone icon from a fax icon.
        return shadowOf(((TextView) screen.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** Taps the view and confirms the dialog it opens; returns the batch written to the contacts. */
    private static List<ContentValues> addToContacts(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Checks the confirmation message before pressing the positive button, so a tap that opens
        // some other dialog fails here.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Ajouter ce contact ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the app's threads and the looper time to submit the batch and show the toast.
        AppHarness.runFor(100);
        // The first operation inserts the raw contact and the later ones refer back to its result;
        // with this one result, and a count of 1 allowed back-references, each reference resolves
        // to id 7, so the data rows show RAW_CONTACT_ID "7".
        ContentProviderResult[] raw = { new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7")) };
        List<ContentValues> batch = new ArrayList<ContentValues>();
        // Operations come in the order the shadow content resolver recorded them for the contacts
        // authority, which the column assertions rely on.
        for (ContentProviderOperation op : shadowOf(screen.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY)) {
            batch.add(op.resolveValueBackReferences(raw, 1));
        }
        return batch;
    }

    /**
     * A row without the key gives null at its position, so the lists keep one entry per operation.
     */
    private static List<String> column(List<ContentValues> batch, String key) {
        List<String> column = new ArrayList<String>();
        for (ContentValues row : batch) {
            column.add(row.getAsString(key));
        }
        return column;
    }

    @Test
    public void aNumberTypedInTheSearchTabShowsItsContact() {
        Activity tab = searchTab();
        search(tab, "06 12 34 56 78");
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(ContactResponseActivity.class.getName(), next.getComponent().getClassName());

        ContactResponseActivity screen = result(next);
        // The result screen shows the number exactly as typed, spaces included.
        assertEquals("06 12 34 56 78", text(screen, R.id.editText));
        // Order of the flags: result block, person name, professional view, no-prospect view; a
        // person reply shows only the first two.
        assertEquals(Arrays.asList(true, true, false, false),
                Arrays.asList(shown(screen, R.id.contact_search_result), shown(screen, R.id.contact_name_people),
                        shown(screen, R.id.contact_pro_view), shown(screen, R.id.contact_no_prospect)));
        assertEquals(Arrays.asList("Martin Sophie", "18 rue des Acacias", "Paris", "01 45 67 89 10", "06 12 34 56 78"),
                Arrays.asList(text(screen, R.id.contact_name_people), text(screen, R.id.contact_address),
                        text(screen, R.id.contact_city), text(screen, R.id.contact_phone_1), text(screen, R.id.contact_phone_2)));
        // The mobile number in the second phone slot carries the phone icon.
        assertEquals(R.drawable.icn_tel_47x47, icon(screen, R.id.contact_phone_2));
    }

    @Test
    public void theSearchTabChecksTheNumberAndTheNetwork() {
        Activity tab = searchTab();
        EditText field = (EditText) tab.findViewById(R.id.editText);
        // Seven digits are too few: Enter is rejected with the format error and no activity
        // starts.
        field.setText("06 12 34 5");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(tab.getString(R.string.annuaire_bad_search_format), text(tab, R.id.error_text));
        assertEquals(true, shown(tab, R.id.error_text));
        assertNull(shadowOf(tab).getNextStartedActivity());

        // The clear button empties the field and hides the error as well.
        tab.findViewById(R.id.search_clear).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(false, shown(tab, R.id.error_text));

        // With no active network, even a well-formed ten-digit number starts nothing and shows the
        // connectivity message; this setting lasts for the rest of the test.
        shadowOf((ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(tab, "0612345678");
        assertEquals(tab.getString(R.string.annuaire_search_no_connectivity), text(tab, R.id.error_text));
        assertNull(shadowOf(tab).getNextStartedActivity());

        // Help replaces the search content, so the field is gone while help shows; closing help
        // brings the field back with the text typed before.
        tab.findViewById(R.id.search_show_help).performClick();
        assertNull(tab.findViewById(R.id.editText));
        tab.findViewById(R.id.search_close_help).performClick();
        assertNull(tab.findViewById(R.id.search_close_help));
        assertEquals("0612345678", text(tab, R.id.editText));
    }

    @Test
    public void eachReplyShowsItsView() throws Exception {
        // Each number below gets a different kind of reply from the local server, and each lookup
        // starts a fresh result screen.
        ContactResponseActivity pro = result("0143216588");
        assertEquals(Arrays.asList(false, true, false),
                Arrays.asList(shown(pro, R.id.contact_name_people), shown(pro, R.id.contact_pro_view), shown(pro, R.id.contact_no_prospect)));
        assertEquals(Arrays.asList("Boulangerie Dupain", "Boulanger", "01 43 21 65 87", "01 43 21 65 88", "06 55 44 33 22"),
                Arrays.asList(text(pro, R.id.contact_name_pro), text(pro, R.id.contact_job_pro), text(pro, R.id.contact_phone_1),
                        text(pro, R.id.contact_phone_2), text(pro, R.id.contact_phone_3)));
        // The first slot has the phone icon and the second the fax icon; tapping the fax starts no
        // activity, while a phone slot dials.
        assertEquals(Arrays.asList(R.drawable.icn_tel_47x47, R.drawable.icn_fax_47x47),
                Arrays.asList(icon(pro, R.id.contact_phone_1), icon(pro, R.id.contact_phone_2)));
        pro.findViewById(R.id.contact_phone_2).performClick();
        assertNull(shadowOf(pro).getNextStartedActivity());

        assertEquals(true, shown(result("0478123456"), R.id.contact_no_prospect));
        assertEquals(true, shown(result("0698765432"), R.id.contact_search_anti_inv));
        assertEquals(true, shown(result("0999999999"), R.id.contact_search_no_result));

        // Port 0 lets the system pick a free port; this server answers every path with a 200 and
        // an empty JSON array.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        empty.start();
        try {
            // Every EnvironmentMode is pointed at the empty server, whatever mode the app runs in;
            // result(Intent) is used rather than result(String), since the latter calls
            // AppHarness.server(), which would point the Environment back.
            Map<Environment.EnvironmentMode, Map<String, String>> props = new HashMap<>();
            for (Environment.EnvironmentMode mode : Environment.EnvironmentMode.values()) {
                props.put(mode, Map.of("localservices.host", "http://127.0.0.1:" + empty.getAddress().getPort()));
            }
            Environment.getInstance().registerProperties(props);
            // An empty array gives the error view, not the no-result view.
            assertEquals(true, shown(result(new Intent().putExtra(EXTRA, "0145678910")), R.id.contact_search_error));
        } finally {
            // Stopped even when the assertion fails; later tests call AppHarness.server(), which
            // points the Environment at the main server again.
            empty.stop(0);
        }
    }

    @Test
    public void aTapOnTheNameAddsThePersonToTheContacts() {
        Activity tab = searchTab();
        search(tab, "0145678910");
        List<ContentValues> batch = addToContacts(result(shadowOf(tab).getNextStartedActivity()), R.id.contact_name_people);

        assertEquals("Le contact a été ajouté", ShadowToast.getTextOfLatestToast());
        // The first operation, the raw contact insert, has no RAW_CONTACT_ID; the five data rows
        // after it all get 7.
        assertEquals(Arrays.asList(null, "7", "7", "7", "7", "7"), column(batch, Data.RAW_CONTACT_ID));
        // data1 holds the name and then the numbers without their spaces; the last row is the
        // postal address, which keeps its parts in the street, city and postcode keys, not in
        // data1.
        assertEquals(Arrays.asList(null, "Martin Sophie", "0145678910", "", "0612345678", null), column(batch, "data1"));
        // Phone types follow ContactsContract: 1 home, 5 home fax and 2 mobile for a person.
        assertEquals(Arrays.asList(null, null, "1", "5", "2", null), column(batch, Phone.TYPE));
        assertEquals(Arrays.asList("18 rue des Acacias", "Paris", "75017"), Arrays.asList(batch.get(5).getAsString(StructuredPostal.STREET),
                batch.get(5).getAsString(StructuredPostal.CITY), batch.get(5).getAsString(StructuredPostal.POSTCODE)));
    }

    @Test
    public void aProfessionalIsAddedWithWorkNumbers() {
        List<ContentValues> batch = addToContacts(result("0655443322"), R.id.contact_pro_view);
        // For a professional the name row carries the business name, in the same batch layout as
        // for a person.
        assertEquals(Arrays.asList(null, "Boulangerie Dupain", "0143216587", "0143216588", "0655443322", null), column(batch, "data1"));
        // Types 3 work and 4 work fax replace home and home fax; the mobile stays 2.
        assertEquals(Arrays.asList(null, null, "3", "4", "2", null), column(batch, Phone.TYPE));
    }

    @Test
    public void aTapOnANumberDialsItAndOnTheAddressOpensTheMap() {
        Activity tab = searchTab();
        search(tab, "0612345678");
        ContactResponseActivity screen = result(shadowOf(tab).getNextStartedActivity());

        screen.findViewById(R.id.contact_phone_1).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent uses a tel: URI with the number written without spaces.
        assertEquals("tel:0145678910", dial.getDataString());

        screen.findViewById(R.id.contact_address_view).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map query is geo:0,0 with the street, a newline (%0A), then the postcode and the
        // city in capitals, form-encoded so that spaces become "+".
        assertEquals("geo:0,0?q=18+rue+des+Acacias%0A75017+-+PARIS", map.getDataString());
    }
}
