/*
 * Drives a form screen where a user proposes an event: each section row opens a dialog or a photo
 * picker, and the dialog's submit button copies the entered values into one shared Contribution
 * model. After each change, a matching status method redraws that row's checkmark: green when the
 * section's check passes, grey while its values are still null, red otherwise. Event types are
 * loaded through an array controller, and the name row stays disabled until that load yields at
 * least one type. The validate button runs validateForm, and only when it returns true does submit
 * send the model's fields and picture through a ContributionClient and close the screen once the
 * server answers.
 */
package fr.elteren.localkit.sortir.contribution;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.base.AdLocalBaseActivity;
import fr.elteren.localkit.common.utils.PhotoPickerActivity;
import fr.elteren.localkit.sortir.events.adapters.EventTypeListAdapter;
import fr.elteren.localservices.models.sortir.EventType;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;
import fr.elteren.localservices.remote.arraycontrollers.sortir.EventTypesArrayController;
import fr.elteren.localservices.remote.clients.sortir.ContributionClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class AddContributionActivity extends AdLocalBaseActivity {

	private SortirDatabaseHelper databaseHelper = null;

	private static final String TAG = "AddContrib";

	/**
	 * Single form model shared by every dialog, status method and submit; all of them dereference
	 * it, so it must be created before any listener or status method runs.
	 */
	private Contribution contrib = null;
	/**
	 * Row containers looked up in onCreate; each status method searches its row for the
	 * contrib_form_status image, so every row layout must contain a view with that id.
	 */
	LinearLayout nameLayout;
	LinearLayout descrLayout;
	LinearLayout dateLayout;
	LinearLayout placeLayout;
	LinearLayout photoLayout;
	LinearLayout contactLayout;
	/**
	 * Submitter's own email, edited inline rather than through a dialog; isEmailValid reads this
	 * field directly, while the model copy is refreshed in onPause and submit.
	 */
	EditText emailEditText;
	Button validateButton;
	
	
	/**
	 * Supplies the selectable event types to the name dialog, and its completion block enables the
	 * name row once types are available.
	 */
	private EventTypesArrayController typesArrayController = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		Log.i(TAG, "onCreate this=" + this + " contrib=" + contrib);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contribution_form);
		// A new activity instance starts with contrib null, so the model is created here before
		// prepareFields and the listeners read it.
		if (contrib == null) {
			contrib = new Contribution();
		}

		// fields
		// - nom
		this.nameLayout = (LinearLayout) this.findViewById(R.id.contrib_form_name_layout);
		this.nameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				showNameDialog();
			}
		});
		// Re-enabled by the list completion block below only after event types have loaded, so the
		// name dialog is not opened before the type list has content.
		this.nameLayout.setEnabled(false); // le temps du chargement des tags ;-)
		
		// - description
		this.descrLayout = (LinearLayout) this.findViewById(R.id.contrib_form_description_layout);
		this.descrLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				showDescriptionDialog();
			}
		});
		// - horaires
		this.dateLayout = (LinearLayout) this.findViewById(R.id.contrib_form_horaire_layout);
		this.dateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				showDateDialog();
			}
		});
		// - lieu
		this.placeLayout = (LinearLayout) this.findViewById(R.id.contrib_form_place_layout);
		this.placeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				showPlaceDialog();
			}
		});
		// - photo
		this.photoLayout = (LinearLayout) this.findViewById(R.id.contrib_form_photo_layout);
		this.photoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// This request code must equal the one tested in onActivityResult, otherwise the
				// picked photo is ignored.
				Intent i = new Intent(AddContributionActivity.this, PhotoPickerActivity.class);
				startActivityForResult(i, 39321);
			}
		});
		// - contact(s)
		this.contactLayout = (LinearLayout) this.findViewById(R.id.contrib_form_contact_layout);
		this.contactLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				showContactDialog();
			}
		});
		// - email
		this.emailEditText = (EditText) this.findViewById(R.id.contrib_form_email);
		
		//valid/submit
		this.validateButton = (Button) this.findViewById(R.id.contrib_form_validate);
		this.validateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// submit runs only when every check passes; validateForm has already shown any
				// error toast.
				if (validateForm()) {
					submit();
				}
			}
		});

		// Needs all six row layouts and emailEditText found above, since each status method
		// dereferences its layout.
		prepareFields();
		
		//les tags !
		typesArrayController = new EventTypesArrayController(LocalEntryPoint.getInstance().getSortirDatabaseHelper(), this);
		typesArrayController.setDelayListRequestsOnConnectionError(true);
		typesArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock() {
			@Override
			public void onComplete(Object result, RippleError error) {
				// Enables the name row only on a successful load whose arranged list is non-empty;
				// the list is read from the controller rather than from the result argument, and
				// an error or empty list leaves the row disabled.
				if (nameLayout!=null && result!=null && error==null) {
					List<EventType> eventTypes = typesArrayController.getArrangedObjects();
					if (eventTypes!=null && eventTypes.size()>0) {
						nameLayout.setEnabled(true);
					}
				}
			}
		});
		// Local data is fetched first and a remote list request follows; the completion block
		// above checks the arranged objects each time it is invoked.
		typesArrayController.localFetch();
		typesArrayController.remoteList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws every flag and writes the email saved in onPause back into its field, restoring
		// the screen after returning from the photo picker or any other pause.
		prepareFields();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the typed email, which onResume writes back into the field.
		this.contrib.setUserEmail(this.emailEditText.getText().toString().trim());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		// Only the photo picker's request code with a result code of 1 is handled; any other
		// result leaves the photo state unchanged.
		if (requestCode == 39321) {
			Bundle b = null;
			if (data != null) {
				b = data.getExtras();
			}
			switch (resultCode) {
			case 1:
				PhotoPickerActivity.PhotoPickerType choice = null;
				String uri = null;
				String name = null;
				// Each extra is read only when present, so a missing bundle or key leaves that
				// value null.
				if (b != null && b.containsKey("photopicker.type")) {
					choice = (PhotoPickerActivity.PhotoPickerType) b.getSerializable("photopicker.type");
				}
				if (b != null && b.containsKey("photopicker.uri")) {
					uri = b.getString("photopicker.uri");
				}
				if (b != null && b.containsKey("photopicker.name")) {
					name = b.getString("photopicker.name");
				}

				// Without a uri nothing is attached; choice and name are only logged.
				if (uri != null) {
					try {
						// The uri extra is opened as a file path; the open stream is stored in the
						// model and later sent by submit as the attached picture.
						InputStream is = new FileInputStream(uri);
						touchPhotoField(is);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "onActivityResult SUCCESS choice=" + choice + " name=" + name + " uri=" + uri);
				}
				break;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();

		// Releases the helper only when this activity holds one, and clears the reference so it is
		// not released twice.
		if (this.databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			this.databaseHelper = null;
		}
	}

	// popups
	private void showNameDialog() {
		// Copies the current types into a new list so the dialog works on its own list; closing
		// the dialog without submitting leaves the model's types as they were.
		List<EventType> selectedTypes = new ArrayList<EventType>();
		if (contrib!=null && contrib.getTypes()!=null) {
			selectedTypes.addAll(contrib.getTypes());
		}
		// The adapter receives the loaded types and the selected list; whatever the selected list
		// holds when the button is pressed is what touchNameField stores.
		final EventTypeListAdapter eventTypeAdapter = new EventTypeListAdapter(this, R.layout.events_soon_configure_filters_cell,typesArrayController.getArrangedObjects(), selectedTypes );
		final Dialog dialog = new Dialog(this, R.style.filters_dialog_theme);
		dialog.setContentView(R.layout.contribution_dialog_name_types_layout);
		dialog.setCancelable(true);
		final EditText nameField = (EditText)dialog.findViewById(R.id.contribution_dialog_name_edittext);
		nameField.setText(contrib.getName());
		final ListView filtersListView = (ListView)dialog.findViewById(R.id.contribution_dialog_types_list);
		filtersListView.setAdapter(eventTypeAdapter);
		final Button btn = (Button) dialog.findViewById(R.id.contribution_dialog_submit_button);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = null;
				if (nameField.getText()!=null) {
					name = nameField.getText().toString();
				}
				// Stores name and types together, so an empty name or an empty type list turns the
				// flag red rather than grey.
				touchNameField(name, selectedTypes);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private void showDescriptionDialog() {
		final Dialog dialog = new Dialog(this, R.style.filters_dialog_theme);
		dialog.setContentView(R.layout.contribution_dialog_description_layout);
		dialog.setCancelable(true);
		final EditText descField = (EditText)dialog.findViewById(R.id.contribution_dialog_description_edittext);
		// Pre-filled from the model so reopening the dialog edits the previous text.
		descField.setText(contrib.getDescription());
		final Button btn = (Button) dialog.findViewById(R.id.contribution_dialog_submit_button);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String desc = null;
				if (descField.getText()!=null) {
					desc = descField.getText().toString();
				}
				// An emptied field stores an empty string rather than null, which shows red
				// instead of grey.
				touchDescriptionField(desc);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private void showDateDialog() {
		final Dialog dialog = new Dialog(this, R.style.filters_dialog_theme);
		dialog.setContentView(R.layout.contribution_dialog_date_layout);
		dialog.setCancelable(true);
		final TextView beginDateTextview = (TextView)dialog.findViewById(R.id.contribution_dialog_date_begin_date);
		final TextView endDateTextview = (TextView)dialog.findViewById(R.id.contribution_dialog_date_end_date);
		final TextView beginTimeTextview = (TextView)dialog.findViewById(R.id.contribution_dialog_date_begin_time);
		final TextView endTimeTextview = (TextView)dialog.findViewById(R.id.contribution_dialog_date_end_time);
		// Defaults when nothing is stored yet: begin is now and end is one hour later, e.g. 14:05
		// and 15:05, so submitting an untouched dialog already passes isDateValid.
		Calendar now = Calendar.getInstance();
		Calendar nowPlusOneHour = Calendar.getInstance();
		nowPlusOneHour.add(Calendar.HOUR, 1);
		Calendar beginCalendar = contrib.getBeginCalendar()!=null? contrib.getBeginCalendar() : now;
		Calendar endCalendar =contrib.getEndCalendar()!=null? contrib.getEndCalendar() : nowPlusOneHour;
		// Final aliases for the listeners below; every picker writes into these two Calendar
		// objects, and touchDateField stores them in the model only when the dialog's submit
		// button is pressed.
		final Calendar calendar = beginCalendar;
		final Calendar endCal = endCalendar;

		DatePickerDialog.OnDateSetListener mBeginDateListener =
				new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Sets year, month and day only, keeping the chosen hour and minute; monthOfYear
				// is zero-based, as Calendar expects.
				calendar.set(year, monthOfYear, dayOfMonth);
				// Refreshes all four labels so the dialog shows both begin and end after any
				// change.
				buildDateDialog(beginDateTextview, endDateTextview, beginTimeTextview, endTimeTextview, calendar, endCal);
			}
		};
		DatePickerDialog.OnDateSetListener mEndDateListener =
				new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				endCal.set(year, monthOfYear, dayOfMonth);
				buildDateDialog(beginDateTextview, endDateTextview, beginTimeTextview, endTimeTextview, calendar, endCal);
			}
		};
		TimePickerDialog.OnTimeSetListener mBeginTimeListener =
				new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Changes only hour and minute, leaving the date as the date picker set it.
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				buildDateDialog(beginDateTextview, endDateTextview, beginTimeTextview, endTimeTextview, calendar, endCal);
			}
		};
		TimePickerDialog.OnTimeSetListener mEndTimeListener =
				new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				endCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				endCal.set(Calendar.MINUTE, minute);
				buildDateDialog(beginDateTextview, endDateTextview, beginTimeTextview, endTimeTextview, calendar, endCal);
			}
		};
		beginDateTextview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens at the begin calendar's current date so the picker starts from the value
				// shown in the label.
				new DatePickerDialog(AddContributionActivity.this, mBeginDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		endDateTextview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(AddContributionActivity.this, mEndDateListener, endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		beginTimeTextview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The true argument selects a 24-hour picker.
				new TimePickerDialog(AddContributionActivity.this, mBeginTimeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		});
		endTimeTextview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(AddContributionActivity.this, mEndTimeListener, endCal.get(Calendar.HOUR_OF_DAY), endCal.get(Calendar.MINUTE), true).show();
			}
		});
		Button btn = (Button) dialog.findViewById(R.id.contribution_dialog_submit_button);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No ordering check here; an end before the begin is stored anyway and then
				// flagged red by showDateStatus.
				touchDateField(calendar, endCal);
				dialog.dismiss();
			}
		});
		// Fills the labels before showing, from the stored or default calendars.
		buildDateDialog(beginDateTextview, endDateTextview, beginTimeTextview, endTimeTextview, beginCalendar, endCalendar);
		dialog.show();
	}
	
	/**
	 * Renders begin and end into the four labels; called when the dialog opens and after every
	 * picker change.
	 */
	private static void buildDateDialog(TextView beginDateTextview, TextView endDateTextview, TextView beginTimeTextview, TextView endTimeTextview, Calendar begin, Calendar end) {
		// Pattern strings are assembled character by character: day, month and year for the date
		// labels, hour and minute for the time labels.
		final String DATE_PATTERN = "" + 'd' + 'd' + ' ' + 'M' + 'M' + 'M' + ' ' + 'y' + 'y' + 'y' + 'y';
		final String TIME_PATTERN = "" + 'k' + 'k' + ':' + 'm' + 'm';
		beginDateTextview.setText(DateFormat.format(DATE_PATTERN, begin));
		endDateTextview.setText(DateFormat.format(DATE_PATTERN, end));
		beginTimeTextview.setText(DateFormat.format(TIME_PATTERN, begin));
		endTimeTextview.setText(DateFormat.format(TIME_PATTERN, end));
	}

	private void showPlaceDialog() {
		final Dialog dialog = new Dialog(this, R.style.filters_dialog_theme);
		dialog.setContentView(R.layout.contribution_dialog_place_layout);
		dialog.setCancelable(true);
		final EditText nameField = (EditText)dialog.findViewById(R.id.contribution_dialog_place_name_edittext);
		// Each field is pre-filled from the model so reopening the dialog edits the previous
		// values.
		nameField.setText(contrib.getPlaceName());
		final EditText addressField = (EditText)dialog.findViewById(R.id.contribution_dialog_place_address_edittext);
		addressField.setText(contrib.getPlaceAddress());
		final EditText zipcodeField = (EditText)dialog.findViewById(R.id.contribution_dialog_place_zipcode_edittext);
		zipcodeField.setText(contrib.getPlaceZipcode());
		final EditText cityField = (EditText)dialog.findViewById(R.id.contribution_dialog_place_city_edittext);
		cityField.setText(contrib.getPlaceCity());
		final Button btn = (Button) dialog.findViewById(R.id.contribution_dialog_submit_button);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = null;
				if (nameField.getText()!=null) {
					name = nameField.getText().toString();
				}
				String address = null;
				if (addressField.getText()!=null) {
					address = addressField.getText().toString();
				}
				String zipcode = null;
				if (zipcodeField.getText()!=null) {
					zipcode = zipcodeField.getText().toString();
				}
				String city = null;
				if (cityField.getText()!=null) {
					city = cityField.getText().toString();
				}
				// Stores all four values even when invalid; isPlaceValid then decides the flag
				// colour.
				touchPlaceField(name, address, zipcode, city);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private void showContactDialog() {
		final Dialog dialog = new Dialog(this, R.style.filters_dialog_theme);
		dialog.setContentView(R.layout.contribution_dialog_contact_layout);
		dialog.setCancelable(true);
		final EditText phoneField = (EditText)dialog.findViewById(R.id.contribution_dialog_contact_phone_edittext);
		phoneField.setText(contrib.getPublicPhone());
		final EditText emailField = (EditText)dialog.findViewById(R.id.contribution_dialog_contact_email_edittext);
		emailField.setText(contrib.getPublicEmail());
		final Button btn = (Button) dialog.findViewById(R.id.contribution_dialog_submit_button);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = null;
				if (phoneField.getText()!=null) {
					phone = phoneField.getText().toString();
				}
				String email = null;
				if (emailField.getText()!=null) {
					email = emailField.getText().toString();
				}

				// Both checks run and the email check runs last, so when both fields are bad only
				// the email error is shown; empty fields skip validation entirely.
				int errorResId = 0;
				if (phone != null && phone.length() > 0 && !Patterns.PHONE.matcher(phone).matches()) {
					errorResId = R.string.contrib_form_error_phonefield;
				}
				if (email != null && email.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					errorResId = R.string.contrib_form_error_emailfield;
				}
				// On error the dialog stays open with the entered values so the user can correct
				// them; only values that pass are stored.
				if (errorResId != 0) {
					Toast.makeText(AddContributionActivity.this, AddContributionActivity.this.getResources().getString(errorResId), Toast.LENGTH_LONG).show();
				}
				else {
					touchContactField(email, phone);
					dialog.dismiss();
				}
			}
		});
		dialog.show();

	}

	// fields
	private void prepareFields() {
		showNameStatus();
		showDescriptionStatus();
		showDateStatus();
		showPlaceStatus();
		showPhotoStatus();
		showContactStatus();
		if (this.emailEditText != null) {
			this.emailEditText.setText(this.contrib.getUserEmail());
		}
	}

	private final void submit() {
		// Copies the trimmed email into the model before its fields are read for the request.
		this.contrib.setUserEmail(this.emailEditText.getText().toString().trim());
		Map<String, String> fields = this.contrib.getFields();
		// Adds the submit time in whole seconds since the epoch, e.g. 1700000000123 ms becomes
		// 1700000000.
		fields.put("creation_time", String.valueOf((System.currentTimeMillis()/1000)));
		// Non-cancelable progress dialog that blocks the form until the callback dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.contrib_form_upload_in_progress), false); 
		ContributionClient contribClient = new ContributionClient(null);
		contribClient.createContribution(fields , contrib.getAttachedPicture(), new LocalClientCompletionBlock(){
			@Override
			public void onComplete(final Object result, final RippleError error) {
				// Posting through a view runs the dismiss, toast and finish on the main thread,
				// whichever thread delivers the callback.
				AddContributionActivity.this.validateButton.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						// Success requires a non-null result and no error; both outcomes end with
						// finish, so the form closes even after a failed upload.
						if (result!=null && error==null) {
							Toast.makeText(AddContributionActivity.this, AddContributionActivity.this.getResources().getString(R.string.contrib_form_upload_in_progress_submit_success), Toast.LENGTH_LONG).show();
							AddContributionActivity.this.getTracker().trackEvent("Proposer", "", 19);

						}
						else {
							Toast.makeText(AddContributionActivity.this, AddContributionActivity.this.getResources().getString(R.string.contrib_form_upload_in_progress_submit_error), Toast.LENGTH_LONG).show();
						}
						finish();
					}
				});
			}
		});
	}

	/**
	 * Runs every check without stopping at the first failure. Name and description failures set no
	 * message and show only through their flags; among date, place and email, the last failing
	 * check's message overwrites earlier ones, e.g. a bad date plus a bad email toasts only the
	 * email error.
	 */
	private final boolean validateForm() {
		boolean isValid = true;
		int errorResId = 0;
		if(!isNameValid()){
			isValid = false;
		}
		if(!isDescriptionValid()){
			isValid = false;
		}
		if(!isDateValid()){
			errorResId = R.string.contrib_form_error_datefields;
			isValid = false;
		}
		if(!isPlaceValid()){
			errorResId = R.string.contrib_form_error_placefield;
			isValid = false;
		}
		if(!isEmailValid()){
			errorResId = R.string.contrib_form_error_useremailfield;
			isValid = false;
		}
		// A toast appears only when at least one of date, place or email failed.
		if (!isValid && errorResId != 0) {
			Toast.makeText(this, getResources().getString(errorResId), Toast.LENGTH_LONG).show();
		}
		return isValid;
	}

	private final void touchNameField(String name, List<EventType> types) {
		this.contrib.setName(name);
		this.contrib.setTypes(types);
		showNameStatus();
	}

	/**
	 * Flag rules: green when isNameValid passes, grey when no name has been stored, red otherwise,
	 * e.g. a name with no selected type is red.
	 */
	private final void showNameStatus() {
		final ImageView statusFlag = (ImageView) this.nameLayout.findViewById(R.id.contrib_form_status);
		int statusFlagResId = R.drawable.checkmark_red_21x20;
		if (isNameValid()) {
			statusFlagResId = R.drawable.checkmark_green_21x20; }
		else if (this.contrib.getName() == null) {
			statusFlagResId = R.drawable.checkmark_grey_21x20; }
		final int resId = statusFlagResId;
		// runOnUiThread runs the update immediately when already on the main thread and posts it
		// otherwise.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusFlag.setImageResource(resId);

			}
		});
	}

	/**
	 * Needs a non-empty name and at least one selected type.
	 */
	private final boolean isNameValid() {
		boolean isValid = true;
		if (this.contrib.getName() == null || this.contrib.getName().length() <= 0) {
			isValid = false;
		}
		if (this.contrib.getTypes() == null || this.contrib.getTypes().size() == 0) {
			isValid = false;
		}

		return isValid;
	}

	private final void touchDescriptionField(String description) {
		this.contrib.setDescription(description);
		showDescriptionStatus();
	}

	/**
	 * Same green, grey and red rules as the name flag, keyed on the description alone.
	 */
	private final void showDescriptionStatus() {
		final ImageView statusFlag = (ImageView) this.descrLayout.findViewById(R.id.contrib_form_status);
		int statusFlagResId = R.drawable.checkmark_red_21x20;
		if (isDescriptionValid()) {
			statusFlagResId = R.drawable.checkmark_green_21x20; }
		else if (this.contrib.getDescription() == null) {
			statusFlagResId = R.drawable.checkmark_grey_21x20; }
		final int resId = statusFlagResId;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusFlag.setImageResource((resId));
			}
		});
	}

	private final boolean isDescriptionValid() {
		boolean isValid = true;
		if (this.contrib.getDescription() == null || this.contrib.getDescription().length() <= 0) {
			isValid = false;
		}
		return isValid;
	}

	private final void touchDateField(Calendar begin, Calendar end) {
		this.contrib.setBeginCalendar(begin);
		this.contrib.setEndCalendar(end);
		showDateStatus();
	}

	/**
	 * Grey only when both calendars are unset; one set and one missing is red.
	 */
	private final void showDateStatus() {
		final ImageView statusFlag = (ImageView) this.dateLayout.findViewById(R.id.contrib_form_status);
		int statusFlagResId = R.drawable.checkmark_red_21x20;
		if (isDateValid()) {
			statusFlagResId = R.drawable.checkmark_green_21x20; }
		else if (this.contrib.getBeginCalendar() == null && this.contrib.getEndCalendar() == null) {
			statusFlagResId = R.drawable.checkmark_grey_21x20; }
		final int resId = statusFlagResId;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusFlag.setImageResource((resId));
			}
		});
	}

	/**
	 * Begin must not be after end; equal values pass, e.g. 18:00 to 18:00 is valid.
	 */
	private final boolean isDateValid() {
		boolean isValid = true;
		if (this.contrib.getBeginCalendar() == null || this.contrib.getEndCalendar() == null || this.contrib.getBeginCalendar().after(this.contrib.getEndCalendar())) {
			isValid = false;
		}
		return isValid;
	}

	private final void touchPlaceField(String name, String address, String zipcode, String city) {
		this.contrib.setPlaceName(name);
		this.contrib.setPlaceAddress(address);
		this.contrib.setPlaceZipcode(zipcode);
		this.contrib.setPlaceCity(city);
		showPlaceStatus();
	}

	/**
	 * Grey only when name, zipcode and city are all null; the address plays no part in this flag
	 * or in isPlaceValid.
	 */
	private final void showPlaceStatus() {
		final ImageView statusFlag = (ImageView) this.placeLayout.findViewById(R.id.contrib_form_status);
		int statusFlagResId = R.drawable.checkmark_red_21x20;
		if (isPlaceValid()) {
			statusFlagResId = R.drawable.checkmark_green_21x20; }
		else if (this.contrib.getPlaceName() == null && this.contrib.getPlaceZipcode() == null && this.contrib.getPlaceCity() == null) {
			statusFlagResId = R.drawable.checkmark_grey_21x20; }
		final int resId = statusFlagResId;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusFlag.setImageResource(resId);
			}
		});

	}

	private final boolean isPlaceValid() {
		boolean isValid = true;
		if (this.contrib.getPlaceName() == null || this.contrib.getPlaceName().length() <= 0) {
			isValid = false;
		}
		// String.matches must match the whole string, so 12345 passes while 1234 or 123456 fail.
		if (this.contrib.getPlaceZipcode() == null || this.contrib.getPlaceZipcode().length() <= 0 || !this.contrib.getPlaceZipcode().matches("\\d{5}")) {
			isValid = false;
		}
		if (this.contrib.getPlaceCity() == null || this.contrib.getPlaceCity().length() <= 0) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Replaces any earlier stream in the model with the newly opened one.
	 */
	private final void touchPhotoField(InputStream stream) {
		this.contrib.setAttachedPicture(stream);
		showPhotoStatus();
	}

	/**
	 * Photo is optional: grey without a picture, green with one, never red.
	 */
	private final void showPhotoStatus() {
		final ImageView statusFlag = (ImageView) this.photoLayout.findViewById(R.id.contrib_form_status);
		int statusFlagResId = R.drawable.checkmark_grey_21x20;
		if (this.contrib.getAttachedPicture() != null) {
			statusFlagResId = R.drawable.checkmark_green_21x20; }
		final int resId = statusFlagResId;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusFlag.setImageResource(resId);
			}
		});
	}

	/**
	 * Parameters come as email then phone, the reverse of the dialog's field order.
	 */
	private final void touchContactField(String email, String phone) {
		this.contrib.setPublicEmail(email);
		this.contrib.setPublicPhone(phone);
		showContactStatus();
	}

	/**
	 * Contact is optional: green as soon as either value is non-null, which includes empty strings
	 * stored from a submitted dialog, grey otherwise.
	 */
	private final void showContactStatus() {
		final ImageView statusFlag = (ImageView) this.contactLayout.findViewById(R.id.contrib_form_status);
		int statusFlagResId = R.drawable.checkmark_green_21x20;
		if (this.contrib.getPublicEmail() == null && this.contrib.getPublicPhone() == null) {
			statusFlagResId = R.drawable.checkmark_grey_21x20; }
		final int resId = statusFlagResId;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusFlag.setImageResource(resId);
			}
		});
	}

	/**
	 * Reads the field directly rather than the model, so it checks the current text; an empty
	 * field fails, and the whole text must match the standard email pattern.
	 */
	private final boolean isEmailValid() {
		return this.emailEditText.getText() != null && this.emailEditText.getText().length() != 0 && Patterns.EMAIL_ADDRESS.matcher(this.emailEditText.getText()).matches();
	}

}
