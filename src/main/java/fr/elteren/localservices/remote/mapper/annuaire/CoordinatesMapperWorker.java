/*
 * Maps a remote contact record onto a stored Coordinates entity. readFields() trims the text
 * fields, flattens the numbers array into one delimited string and decodes the type and
 * prospect_list flags to booleans. mappedObject() then loads the Coordinates with the same pk
 * through AnnuaireDatabaseHelper's DAO, or creates one, and overwrites its fields from that map.
 * JSON and number parse errors are logged and replaced by defaults rather than thrown.
 */
package fr.elteren.localservices.remote.mapper.annuaire;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;

import fr.elteren.localservices.models.annuaire.AnnuaireDatabaseHelper;
import fr.elteren.localservices.models.annuaire.Coordinates;
import fr.elteren.localservices.models.annuaire.PhoneNumber;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CoordinatesMapperWorker extends BaseMapperWorker {

    public static final String supportedModelName() {
        return "local.contact";
    }

    @Override
    public final Map<String, Object> readFields() {
        
        // Used unchanged as the key, so the same contact maps onto the same stored row on every
        // sync.
        final String pk = this.getIdentifier();

        // nom
        String name = this.getOptStringField("name");
        if (name != null) { //remove all spaces  before and after string
            name = name.trim();
        }
        // adresse postale
        String address = this.getOptStringField("address");
        if (address != null) { //remove all spaces  before and after string
            address = address.trim();
        }
        // code postal
        String zipCode = this.getOptStringField("zip_code");
        if (zipCode != null) { //remove all spaces  before and after string
            zipCode = zipCode.trim();
        }
        // ville
        String city = this.getOptStringField("city");
        if (city != null) { //remove all spaces  before and after string
            city = city.trim();
        }
        // job title
        String job = this.getOptStringField("job");
        if (job != null) { //remove all spaces  before and after string
            job = job.trim();
        }

        // phone numbers, serialized as "phone--type--order" joined by "&&"
        StringBuffer phoneNumbersTmp = new StringBuffer();
        PhoneNumber.PhoneType phoneType;
        String phone;
        String jsonPhoneType;
        String jsonPhoneOrder;

        JSONArray numbers;
        JSONObject jsonPhone;
        try {
            // getJSONArray throws JSONException when numbers is missing or not an array; the catch
            // below then keeps whatever entries were already appended.
            numbers = this.getFields().getJSONArray("numbers");
            for(int idx = 0; idx < numbers.length(); idx++) {
                jsonPhone = (JSONObject)(numbers.get(idx));
                
                // Uses the private overload below, so an absent key comes back as an empty string
                // and a literal "null" as null.
                phone = this.getOptStringField(jsonPhone, "phone");

                jsonPhoneType = this.getOptStringField(jsonPhone, "phone_type");

                // A missing or unknown code stays FIXE; only TF, TM and TC are recognized, e.g.
                // "TM" gives MOBILE and "XX" gives FIXE.
                phoneType = PhoneNumber.PhoneType.FIXE; //default value
                if(jsonPhoneType != null) {
                    if(jsonPhoneType.compareTo("TF") == 0)
                        phoneType = PhoneNumber.PhoneType.FIXE;
                    else if(jsonPhoneType.compareTo("TM") == 0)
                        phoneType = PhoneNumber.PhoneType.MOBILE;
                    else if(jsonPhoneType.compareTo("TC") == 0)
                        phoneType = PhoneNumber.PhoneType.FAX;
                }

                jsonPhoneOrder = this.getOptStringField(jsonPhone, "phone_order");

                // An absent, empty or non-numeric order leaves 0; the empty check avoids logging
                // an error for the empty string an absent key yields.
                int phoneOrder = 0;
                if(jsonPhoneOrder != null && jsonPhoneOrder.compareTo("") != 0) {
                    try {
                        phoneOrder = Integer.parseInt(jsonPhoneOrder);
                    } catch (NumberFormatException e) {
                        Log.e(
                                CoordinatesMapperWorker.class.getName(),
                                "cannot parse phone type as integer : e=" + e.getLocalizedMessage());
                    }
                }
                // The separator goes before every entry but the first. Example: "0102" type TF
                // order "1" then "0607" type TM with no order give "0102--" + FIXE + "--1&&0607--"
                // + MOBILE + "--0", each type written as its string form.
                if(phoneNumbersTmp.length() > 0)
                    phoneNumbersTmp.append("&&");
                phoneNumbersTmp.append(phone);
                phoneNumbersTmp.append("--");
                phoneNumbersTmp.append(phoneType);
                phoneNumbersTmp.append("--");
                phoneNumbersTmp.append(phoneOrder);
            }
        } catch (JSONException e) {
            Log.e(
                    CoordinatesMapperWorker.class.getName(),
                    "cannot parse phone numbers json : e=" + e.getLocalizedMessage());
        }
        
        // Empty string when the array is missing or empty, or when it fails before its first
        // entry.
        final String phoneNumbers = phoneNumbersTmp.toString();


        // detect if it's pro or not
        Boolean isPro = false;
        // Both flags default to false, so the map never holds null for them.
        final String typeAsString = getOptStringField("type");
        Boolean isProspect = false;
        final String prospectAsString = getOptStringField("prospect_list");

        if (typeAsString != null) {
            try {
                // Only the integer 1 counts as true: "1" gives true, "0" or "2" false, and a
                // non-numeric value is logged and leaves false.
                isPro = (Integer.valueOf(typeAsString).intValue() == 1);
            } catch (NumberFormatException e) {
                Log.e(
                        CoordinatesMapperWorker.class.getName(),
                        "cannot parse type as integer : e=" + e.getLocalizedMessage());
            }
        }
        try {
            if (prospectAsString != null) {
                isProspect = (Integer.valueOf(prospectAsString).intValue() == 1);
            }
        } catch (NumberFormatException e) {
            Log.e(
                    CoordinatesMapperWorker.class.getName(),
                    "cannot parse prospect as integer : e=" + e.getLocalizedMessage());
        }

        // Keys and value types here must match the casts in mappedObject().
        final Map<String, Object> readFields = new HashMap<String, Object> ();
        readFields.put("pk", pk);
        readFields.put("name", name);
        readFields.put("address", address);
        readFields.put("zipCode", zipCode);
        readFields.put("city", city);
        readFields.put("job", job);
        readFields.put("phoneNumbers", phoneNumbers);
        readFields.put("isPro", isPro);
        readFields.put("isProspect", isProspect);
        return readFields;
    }

    /**
     * Safe string get from JSONObject, mapping a "null" string to null.
     */
    private final String getOptStringField(JSONObject parentField, String fieldName) {
        // optString returns an empty string rather than null for an absent key, so callers see ""
        // for missing fields; null comes only from a null parent or a value equal to "null" in any
        // letter case.
        String value = null;
        if(parentField != null) {
            value = parentField.optString(fieldName);
            if(value != null && value.equalsIgnoreCase("null"))
                value = null;
        }
        return value;
    }

    /**
     * Builds the Coordinates item from the field map, reusing the stored
     * one with the same pk when it exists.
     */
    @Override
    public final Object mappedObject(Map<String, Object> fields) {
        final String pk = (String)fields.get("pk");
        // The cast sits outside the try, so a helper of another type throws to the caller instead
        // of being logged.
        final AnnuaireDatabaseHelper dbHelper = (AnnuaireDatabaseHelper)getHelper();
        Coordinates coordinates = null;
        try {
            // Reusing the stored row keeps any columns this mapper does not set.
            coordinates = (Coordinates)dbHelper.getCoordinatesDao().queryForId(pk);
            if(coordinates == null) {
                coordinates = new Coordinates(pk);
            }
            final String name = (String)fields.get("name");
            final String address = (String)fields.get("address");
            final String zipCode = (String)fields.get("zipCode");
            final String city = (String)fields.get("city");
            final String job = (String)fields.get("job");
            final Boolean isPro = (Boolean)fields.get("isPro");
            final Boolean isProspect = (Boolean)fields.get("isProspect");
            final String phoneNumbers = (String)fields.get("phoneNumbers");

            // Stored values are replaced by whatever readFields() produced, null included.
            coordinates.setName(name);
            coordinates.setAddress(address);
            coordinates.setZipCode(zipCode);
            coordinates.setCity(city);
            coordinates.setJob(job);
            coordinates.setPhoneNumbers(phoneNumbers);
            coordinates.setProfessional(isPro);
            coordinates.setProspect(isProspect);
        } catch(Exception e) {
            // On failure the method returns what it has: null if the lookup threw, or a partly
            // updated object if a later step did.
            Log.e(
                    CoordinatesMapperWorker.class.getName(),
                    "Error during object creation : " + e.getLocalizedMessage());
        }

        return coordinates;
    }

}
