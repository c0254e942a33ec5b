/*
 * Screen where the user picks either automatic GPS location or a manually typed five-digit zip
 * code, stored through the LocationCoordinator singleton. onCreate loads the current mode into the
 * toggle and the field, shows the optional reason passed as an intent extra, and wires the submit
 * button. checkConfiguration uses the field and the toggle to decide whether to ask the user to
 * pick one mode, show the error label, or save through saveConfiguration and close the screen.
 */
package fr.elteren.localkit.common.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvara.logutils.Log;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.base.LocalBaseActivity;
import fr.elteren.localservices.location.LocationCoordinator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConfigureLocationActivity extends LocalBaseActivity {

    /**
     * Intent extra holding a String that explains why the screen was opened; when it is absent the
     * reason label is set to GONE.
     */
    public static final String EXTRA_REASON = "fr.elteren.localkit.common.location.ConfigureLocationActivity.Reason";

    private Button submitButton = null;

    private ToggleButton autoButton = null;
    private EditText zipCodeField = null;
    private TextView errorLabel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_location_layout);
        submitButton = (Button) findViewById(R.id.configure_location_submit_button);
        autoButton = (ToggleButton) findViewById(R.id.configure_location_auto_button);
        zipCodeField = (EditText) findViewById(R.id.configure_location_zipcode_field);
        errorLabel = (TextView) findViewById(R.id.configure_location_error_label);
        TextView reasonLabel = (TextView) findViewById(R.id.configure_location_reason_label);

        errorLabel.setVisibility(View.INVISIBLE);
        LocationCoordinator.LocationMode mode = LocationCoordinator.getInstance().getMode();

        // The auto toggle can only be used when GPS is available; otherwise it is forced off, so
        // auto mode cannot be submitted.
        if (LocationCoordinator.getInstance().isGPSAvailable()) {
            autoButton.setEnabled(true);
            autoButton.setChecked(mode == LocationCoordinator.LocationMode.AUTO);
        } else {
            autoButton.setEnabled(false);
            autoButton.setChecked(false);
        }
        // A stored manual mode overrides the toggle: the saved zip code fills the field and auto
        // is unchecked even when GPS is available.
        if (mode == LocationCoordinator.LocationMode.MANUAL) {
            zipCodeField.setText(LocationCoordinator.getInstance().getUserLocation().getZipcode());
            autoButton.setChecked(false);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkConfiguration()) {
                    finish();
                }
            }

        });

        String reason = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            reason = (String) getIntent().getExtras().get(EXTRA_REASON);
        }
        if (reason != null) {
            reasonLabel.setVisibility(View.VISIBLE);
            reasonLabel.setText(reason);
        } else {
            reasonLabel.setVisibility(View.GONE);
        }

        needsLocation = false;

    }


    /**
     * Valid only if the whole text is exactly five digits, because matches() needs the full input
     * to match: 75011 passes, while 7501 and 75011A fail.
     */
    private final boolean isZipCodeValid(Editable zip) {
        String zipcode = null;
        if (zip != null) {
            zipcode = zip.toString();
        }
        Pattern pattern = Pattern.compile("[0-9]{5}");
        Matcher matcher = pattern.matcher(zipcode);
        return matcher.matches();
    }

    /**
     * Returns true only when a configuration was saved directly; the dialog path returns false and
     * finishes from its own button handlers instead.
     */
    private final boolean checkConfiguration() {
        boolean result = false;
        boolean isManualMode = isZipCodeValid(zipCodeField.getText());
        boolean isAutoMode = autoButton.isChecked();
        // A valid zip with the toggle on is ambiguous, so the user chooses: the positive button
        // saves manual mode and the negative button saves auto.
        if (isManualMode && isAutoMode) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.location_title);
            dialog.setMessage(R.string.location_warning);

            dialog.setPositiveButton(R.string.location_warning_manual, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveConfiguration(true, false);
                    finish();
                }
            });
            dialog.setNegativeButton(R.string.location_warning_auto, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveConfiguration(false, true);
                    finish();
                }
            });

            dialog.show();

        } else if ((!isAutoMode && !isManualMode) || (isAutoMode && (zipCodeField.getText() != null && zipCodeField.getText().length() > 0))) {
            // Reached when neither mode is set, or when auto is on and the field holds text that
            // is not a valid zip, e.g. 123 with auto checked; the case of a valid zip with auto on
            // was handled above.
            errorLabel.setVisibility(View.VISIBLE);
        } else {
            // Exactly one flag is true here: manual only, or auto with an empty field.
            saveConfiguration(isManualMode, isAutoMode);
            result = true;
        }
        return result;
    }

    /**
     * Manual wins if both flags are true; if neither is true, nothing is stored.
     */
    private final void saveConfiguration(boolean isManualMode, boolean isAutoMode) {
        if (isManualMode) {
            Log.d("test", "put manualcode zip=" + zipCodeField.getText().toString());
            LocationCoordinator.getInstance().setZipCode(zipCodeField.getText().toString());
            LocationCoordinator.getInstance().setMode(LocationCoordinator.LocationMode.MANUAL);
        } else if (isAutoMode) {
            Log.d("test", "put automode");
            LocationCoordinator.getInstance().setMode(LocationCoordinator.LocationMode.AUTO);
        }
    }

}
