/*
 * Looks up a directory entry for a phone number received through the starting intent and shows
 * exactly one outcome panel (match, hidden entry, no result or error) in place of a searching
 * panel. onCreate inflates the layout, caches every view in fields, then starts the search; its
 * callback picks the panel, stores the first match in coordinates and hands display work to the UI
 * thread. configureContact fills the match panel from coordinates, and the click handlers it
 * installs lead to dialing, opening a map or writing the entry into the device contacts. All of
 * these later steps read the shared coordinates field and assume it was set by the search
 * callback.
 */
package fr.elteren.localkit.annuaire.response;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.base.AdLocalBaseActivity;
import fr.elteren.localservices.models.annuaire.Coordinates;
import fr.elteren.localservices.models.annuaire.PhoneNumber;
import fr.elteren.localservices.models.annuaire.PhoneNumber.PhoneType;
import fr.elteren.localservices.remote.clients.annuaire.AnnuaireClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the phone number passed in {@link #EXTRA_SEARCHED_PHONE_NUMBER} in the
 * directory and shows the matching contact, if any.
 */
public class ContactResponseActivity extends AdLocalBaseActivity
{

    /**
     * Read back with getExtras().get(...) and a String cast, so the extra must be a String; any
     * other type would throw ClassCastException in onCreate.
     */
    static public final String EXTRA_SEARCHED_PHONE_NUMBER =
            "fr.elteren.localkit.annuaire.response.ContactResponseActivity.extra.phoneNumber";

    /**
     * Stays null when the intent carries no extras; it is then shown as an empty string and still
     * passed to the search.
     */
    private String phoneNumber = null;
    /**
     * Written only by the search callback, with the first returned entry; the UI runnable,
     * configureContact, openMaps and addToContacts all read it and expect it to be non-null by
     * then.
     */
    private Coordinates coordinates = null;

    private EditText searchEditText = null;
    private AnnuaireClient client = null;

    private TextView contactNamePeopleTextView = null;
    private TextView contactNameProTextView = null;
    private TextView contactJobProTextView = null;
    private TextView contactAddressTextView = null;
    private TextView contactCityTextView = null;

    private TextView contactPhone1TextView = null;
    private TextView contactPhone2TextView = null;
    private TextView contactPhone3TextView = null;

    private TextView noProspectTextView = null;

    /**
     * Outcome panels: searchingView is hidden and exactly one of the next four is made visible
     * when the search completes.
     */
    private View searchingView = null;
    private View resultView = null;
    private View noResultView = null;
    private View errorView = null;
    /**
     * Shown only when the search reports error code 403.
     */
    private View antiInvView = null;
    private View proView = null;
    private View addressView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // recuperation du phone number via l'intent
        super.onCreate(savedInstanceState);
        // Both checks are needed because getExtras() returns null for an intent without extras.
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            String ph = null;
            ph = (String) getIntent().getExtras().get(EXTRA_SEARCHED_PHONE_NUMBER);
            phoneNumber = ph;
        }

        // Inflating with getContentGroup() as parent attaches the layout to it, so contentView is
        // that group and findViewById searches the whole inflated tree.
        LayoutInflater vi =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView =
                vi.inflate(R.layout.annuaire_response_screen, getContentGroup());

        searchEditText = (EditText) contentView.findViewById(R.id.editText);
        // The field is display-only: it shows the searched number grouped by phoneNumberBeautifier
        // and is disabled so it cannot be edited.
        searchEditText.setText(phoneNumberBeautifier(phoneNumber));
        searchEditText.setEnabled(false);

        // The client is built from the shared directory database helper obtained through
        // LocalEntryPoint.
        client = new AnnuaireClient(LocalEntryPoint.getInstance().getAnnuaireDatabaseHelper());

        searchingView = contentView.findViewById(R.id.contact_search_searching);
        resultView = contentView.findViewById(R.id.contact_search_result);
        noResultView = contentView.findViewById(R.id.contact_search_no_result);
        errorView = contentView.findViewById(R.id.contact_search_error);
        antiInvView = contentView.findViewById(R.id.contact_search_anti_inv);

        proView = contentView.findViewById(R.id.contact_pro_view);
        addressView = contentView.findViewById(R.id.contact_address_view);

        contactNamePeopleTextView = (TextView) contentView.findViewById(R.id.contact_name_people);
        contactNameProTextView = (TextView) contentView.findViewById(R.id.contact_name_pro);
        contactJobProTextView = (TextView) contentView.findViewById(R.id.contact_job_pro);
        contactAddressTextView = (TextView) contentView.findViewById(R.id.contact_address);
        contactCityTextView = (TextView) contentView.findViewById(R.id.contact_city);

        contactPhone1TextView = (TextView) contentView.findViewById(R.id.contact_phone_1);
        contactPhone2TextView = (TextView) contentView.findViewById(R.id.contact_phone_2);
        contactPhone3TextView = (TextView) contentView.findViewById(R.id.contact_phone_3);

        noProspectTextView = (TextView) contentView.findViewById(R.id.contact_no_prospect);

        // The views are looked up before the search starts, since its callback may come at once.
        client.searchDirectoryWithNumber(null, phoneNumber, new LocalClientCompletionBlock() {

            // Decides which panel to show; the branches below are exhaustive, so viewToShow is
            // always assigned before the runnable uses it.
            @Override
            public void onComplete(Object result, RippleError error)
            {
                final View viewToShow;

                // Any error, or a null result without error, leads to one of the two failure
                // panels; only a non-null result with no error reaches the list checks.
                if ((result == null) || (error != null)) {
                    // Code 403 is told apart from every other failure: it shows the anti-inv
                    // panel, while the rest fall through to the no-result panel.
                    if ((error != null) && (error.getCode() == 403)) {
                        viewToShow = antiInvView;
                        getTracker().trackEvent("Résultat Masqué", phoneNumber, -2);
                    }
                    else {
                        viewToShow = noResultView;
                        getTracker().trackEvent("Pas De Résultat", phoneNumber, -1);
                    }
                }
                else {
                    // A non-list result, an empty list or a null first element all end on the
                    // generic error panel rather than the no-result panel.
                    if (result instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<Coordinates> contacts = (List<Coordinates>) result;

                        if (contacts.size() > 0) {
                            // Only the first entry is used; any further matches are ignored.
                            coordinates = contacts.get(0);

                            if (coordinates != null) {
                                viewToShow = resultView;
                                getTracker().trackEvent("Résultat OK", phoneNumber, 1);
                            }
                            else {
                                viewToShow = errorView;
                            }
                        }
                        else {
                            viewToShow = errorView;
                        }
                    }
                    else {
                        viewToShow = errorView;
                    }
                }

                // View updates are posted to the UI thread because the callback's thread is not
                // fixed here; runOnUiThread runs the task at once when already on that thread.
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        // coordinates is null on every failure path, so configureContact only runs
                        // for a real match.
                        if (coordinates != null) {
                            configureContact();
                        }

                        // The searching panel is hidden first so that it and the chosen panel are
                        // never both visible after completion.
                        searchingView.setVisibility(View.GONE);
                        viewToShow.setVisibility(View.VISIBLE);
                    }
                });

            }
        });
    }

    /**
     * Fills the result panel from coordinates, which must be non-null, and shows the placeholder
     * "---" for each missing text field.
     */
    private final void configureContact()
    {
        // Private entries show only the single name line; professional entries hide it and show
        // the pro block with name and job instead.
        if (coordinates.isPro() == false) {
            contactNamePeopleTextView.setVisibility(View.VISIBLE);
            proView.setVisibility(View.GONE);

            String name = coordinates.getName();

            // The add-to-contacts dialog is installed only when there is a non-empty name, so
            // nameless entries cannot be saved.
            if ((name != null) && (name.compareTo("") != 0)) {
                contactNamePeopleTextView.setText(name);

                contactNamePeopleTextView.setOnClickListener(new View.OnClickListener() {

                    @SuppressWarnings("deprecation")
                    public void onClick(View v)
                    {
                        // setCancelable(false) means the dialog closes only through one of its two
                        // buttons; "Oui" writes the entry to the contacts and "Non" just
                        // dismisses.
                        new AlertDialog.Builder(ContactResponseActivity.this)
                                .setMessage("Ajouter ce contact ?")
                                .setCancelable(false)
                                .setPositiveButton("Oui",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                addToContacts();
                                            }
                                        })
                                .setNegativeButton("Non", null)
                                .show();
                    }
                });
            }
            else {
                // No click listener is set on this path.
                contactNamePeopleTextView.setText("---");
            }
        }
        else {
            // For professional entries the whole pro block, not the name text, is the clickable
            // area.
            contactNamePeopleTextView.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);

            String name = coordinates.getName();

            if ((name != null) && (name.compareTo("") != 0)) {
                contactNameProTextView.setText(name);

                proView.setOnClickListener(new View.OnClickListener() {

                    @SuppressWarnings("deprecation")
                    public void onClick(View v)
                    {
                        new AlertDialog.Builder(ContactResponseActivity.this)
                                .setMessage("Ajouter ce contact ?")
                                .setCancelable(false)
                                .setPositiveButton("Oui",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                addToContacts();
                                            }
                                        })
                                .setNegativeButton("Non", null)
                                .show();
                    }
                });
            }
            else {
                // The placeholder has two lines, unlike the single "---" used elsewhere.
                contactNameProTextView.setText("---\n---");
            }

            String job = coordinates.getJob();

            // Null and empty job are both replaced by "---".
            if ((job == null) || (job.compareTo("") == 0)) {
                job = "---";
            }

            contactJobProTextView.setText(job);
        }

        // Street and city are shown separately; the combined full address is used only for the map
        // link below.
        String address = coordinates.getAddress();

        if ((address != null) && (address.compareTo("") != 0)) {
            contactAddressTextView.setText(address);
        }
        else {
            contactAddressTextView.setText("---");
        }

        String city = coordinates.getCity();

        if ((city != null) && (city.compareTo("") != 0)) {
            contactCityTextView.setText(city);
        }
        else {
            contactCityTextView.setText("---");
        }

        String fullAddress = coordinates.getFullAddress();

        // Tapping the address opens a map only when a non-empty full address exists; otherwise
        // addressView has no listener.
        if ((fullAddress != null) && (fullAddress.compareTo("") != 0)) {
            addressView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v)
                {
                    openMaps();
                }
            });
        }

        // ajout des numeros de telephone dans les case dispo
        contactPhone1TextView.setVisibility(View.GONE);
        contactPhone2TextView.setVisibility(View.GONE);
        contactPhone3TextView.setVisibility(View.GONE);

        // All three phone cells were just hidden, so only the cells filled below become visible;
        // with five numbers, only the first three are shown. The list must not be null, since
        // size() is called directly.
        List<PhoneNumber> numbers = coordinates.getPhoneNumbers();

        if (numbers.size() > 0) {
            PhoneNumber number = numbers.get(0);

            configurePhoneCell(number, contactPhone1TextView);

            if (numbers.size() > 1) {
                number = numbers.get(1);

                configurePhoneCell(number, contactPhone2TextView);

                if (numbers.size() > 2) {
                    number = numbers.get(2);

                    configurePhoneCell(number, contactPhone3TextView);
                }
            }
        }

        // The no-prospect notice is visible exactly when the entry does not allow prospection.
        if (coordinates.allowProspection()) {
            noProspectTextView.setVisibility(View.GONE);
        }
        else {
            noProspectTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the cell visible with the grouped number, then picks icon and behavior from the type:
     * landline and mobile get a phone icon and tap-to-dial, fax gets a fax icon with no action,
     * and any other type keeps plain text.
     */
    private final void configurePhoneCell(final PhoneNumber phoneNumber, TextView phoneView)
    {
        phoneView.setVisibility(View.VISIBLE);
        phoneView.setText(phoneNumberBeautifier(phoneNumber.getPhone()));

        if ((phoneNumber.getType() == PhoneType.FIXE) ||
                (phoneNumber.getType() == PhoneType.MOBILE)) {
            phoneView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_tel_47x47, 0, 0, 0);

            phoneView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    call(phoneNumber.getPhone());

                }
            });
        }
        else if (phoneNumber.getType() == PhoneType.FAX) {
            phoneView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_fax_47x47, 0, 0, 0);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call itself.
     */
    private final void call(String number)
    {
        getTracker().trackEvent("Appel", number, 11);

        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // Spaces are stripped first, so "01 23 45 67 89" becomes "tel:0123456789".
        callIntent.setData(Uri.parse("tel:" + number.replaceAll(" ", "")));
        startActivity(callIntent);
    }

    /**
     * Tracks the event, then hands the full address to any app that handles geo URIs as a search
     * query.
     */
    private final void openMaps()
    {
        getTracker().trackEvent("Carte", coordinates.getFullAddress(), 12);

        try {
            // The 0,0 coordinates are ignored in favour of the query; for example "10 Main St" is
            // form-encoded to "geo:0,0?q=10+Main+St".
            Uri geoLocation = Uri.parse(String.format("geo:0,0?q=%s",
                    URLEncoder.encode(coordinates.getFullAddress(), "UTF-8")));

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, geoLocation);
            startActivity(intent);
        }
        catch (UnsupportedEncodingException e) {
            Log.e(ContactResponseActivity.class.getName(), "exception while opening maps : " +
                    e.getLocalizedMessage());
        }
        catch (NullPointerException npe) {
            Log.e(ContactResponseActivity.class.getName(), "exception while opening maps : " +
                    npe.getLocalizedMessage());
        }
    }

    /**
     * Builds one batch that creates a raw contact and then attaches name, three phone rows and a
     * postal address to it, applies it and reports the outcome in a toast.
     */
    private final void addToContacts()
    {
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();

        // The raw contact insert is the first operation, so this index is 0; every data row below
        // points back to the row it creates.
        int rawContactInsertIndex = ops.size();
        // Null account type and name create a contact stored only on the device, not tied to any
        // sync account.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());

        String name;

        if (coordinates.getName() != null) {
            name = coordinates.getName();
        }
        else {
            name = "";
        }

        // withValueBackReference puts the id produced by operation 0 into the raw contact id
        // column, linking this row to the new contact.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI) //
                .withValueBackReference(Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex) //
                .withValue(Data.MIMETYPE,
                        StructuredName.CONTENT_ITEM_TYPE) //
                .withValue(StructuredName.DISPLAY_NAME, name) //
                .build());

        // A missing number is written as an empty string, so all three phone rows are always
        // inserted.
        String home = "";
        PhoneNumber homePhone = coordinates.getHomePhone();

        if (homePhone != null) {
            home = homePhone.getPhone();
        }

        // The same number is stored as a work phone for professional entries and a home phone
        // otherwise.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, home)
                .withValue(Phone.TYPE,
                        coordinates.isPro() ? CommonDataKinds.Phone.TYPE_WORK
                                : CommonDataKinds.Phone.TYPE_HOME)
                .build());

        // The fax row follows the same pro/private choice, using the work or home fax type.
        String fax = "";
        PhoneNumber faxPhone = coordinates.getFaxPhone();

        if (faxPhone != null) {
            fax = faxPhone.getPhone();
        }

        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, fax)
                .withValue(Phone.TYPE,
                        coordinates.isPro() ? CommonDataKinds.Phone.TYPE_FAX_WORK
                                : CommonDataKinds.Phone.TYPE_FAX_HOME)
                .build());

        String mobile = "";
        PhoneNumber mobilePhone = coordinates.getMobilePhone();

        if (mobilePhone != null) {
            mobile = mobilePhone.getPhone();
        }

        // Unlike home and fax, the mobile row has one fixed type regardless of isPro().
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, mobile)
                .withValue(Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        // Street, city and zip each fall back to an empty string, and they are written together as
        // one structured postal row.
        String address;

        if (coordinates.getAddress() != null) {
            address = coordinates.getAddress();
        }
        else {
            address = "";
        }

        String city;

        if (coordinates.getCity() != null) {
            city = coordinates.getCity();
        }
        else {
            city = "";
        }

        String zip;

        if (coordinates.getZipCode() != null) {
            zip = coordinates.getZipCode();
        }
        else {
            zip = "";
        }

        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(StructuredPostal.CITY, city)
                .withValue(StructuredPostal.POSTCODE, zip)
                .withValue(StructuredPostal.STREET, address)
                .build());

        // Stays false when either logged exception is caught, which switches the toast text and
        // the tracked event.
        boolean done = false;

        // All operations go in one applyBatch call, since the back references only resolve within
        // the same batch.
        try {
            getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, ops);
            done = true;
        } catch (RemoteException e) {
            Log.e(ContactResponseActivity.class.getName(),
                    "exception while adding to contacts : " +
                            e.getLocalizedMessage());
        } catch (OperationApplicationException e) {
            Log.e(ContactResponseActivity.class.getName(),
                    "exception while adding to contacts : " +
                            e.getLocalizedMessage());
        }

        // The success text is the default and is replaced only when done is false.
        CharSequence text = "Le contact a été ajouté";

        if (done == false) {
            text = "Impossible d'ajouter le contact";
            getTracker().trackEvent("Ajout Contact Impossible", coordinates.getName(), -13);
        }
        else {
            getTracker().trackEvent("Ajout Contact", coordinates.getName(), 13);
        }

        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(getApplicationContext(), text, duration);
        toast.show();
    }

    /**
     * Returns "" for null, returns numbers longer than ten characters unchanged, and otherwise
     * puts a space before every second character.
     */
    private final String phoneNumberBeautifier(String phoneNumber)
    {
        String result = "";

        // Longer inputs are kept as they are, so a value such as "+33123456789" is not regrouped.
        if ((phoneNumber != null) && (phoneNumber.length() > 10)) {
            result = phoneNumber;
        }
        else if (phoneNumber != null) {
            int idx = 0;
            char[] chars = phoneNumber.toCharArray();

            // A space is added before each character at an even index other than 0, so
            // "0123456789" becomes "01 23 45 67 89" and an odd length such as "12345" gives "12 34
            // 5".
            for (char c : chars) {
                if (idx != 0) {
                    if ((idx % 2) == 0) {
                        result += " ";
                    }
                }

                result += c;

                idx++;
            }
        }

        return result;
    }

}
