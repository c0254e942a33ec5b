package fr.elteren.localkit.common.reviews.creation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.FloatMath;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.pictures.PicturePickerController;
import fr.elteren.localservices.models.common.Reviewable;
import fr.elteren.localservices.remote.clients.common.ReviewClient;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides a review creation form.<br />
 * <br />
 * This form only requires a name and a mail address to be filled. An optional rating, comment and picture
 * can be attached as well.<br />
 * When the validation button is pressed, the data are checked, and if everything is all right, they are uploaded on
 * the web using a provided ReviewClient object.<br />
 * <br />
 * A review creation form is configured using a Reviewable object, which contains the information in order
 * to identify the record to attach the review to.<br />
 * <br />
 * The picture addition requires a PicturePickerController instance in order
 * to perform the pick operation and retrieve its result.<br />
 * You can set this object using the "setPicturePickerController".
 *
 */
public final class CreateReviewDialog extends Dialog implements PicturePickerController.PicturePickerHandler {
	/** Activity in which the dialog must be shown. */
	private Activity activity = null;
	
	/** Reviewable object to which the comment must be attached. */
	private Reviewable reviewableObject = null;
	
	/** Client to use to manage the interaction with the server-side. */
	private ReviewClient reviewClient = null;
	
	/** Object to use to handle the picture-related workflow. */
	private PicturePickerController picturePickerController = null;
	
	/** Picture returned from the 'PicturePickerController' object. */
	private InputStream attachedPicture = null;
	
	/** View displaying a checkmark if the picture has been successfully retrieved. */
	private ImageView pictureCheckmark = null;
	
	/** Nickname filled in the form. */
	private TextView nicknameTextView = null;
	
	/** Mail address filled in the form. */
	private TextView mailTextView = null;
	
	/** Comment filled in the form. */
	private TextView commentTextView = null;
	
	/** Rating bar used to check the user rating. */
	private RatingBar ratingBar = null;
	
	/**
	 * Builds a new CreateReviewDialog object based on the 'activity', 'reviewableObject'
	 * and 'reviewClient' parameters.<br />
	 * <br />
	 * You can change the way the picture is picked after the object has been built with the
	 * 'setPicturePickerController' method.
	 * @param activity Activity in which the view must be added. Cannot be null.
	 * @param reviewableObject Object on which the description must be attached. Cannot be null.
	 * @param reviewClient Client to use to manage the interaction with the server-side. Cannot be null.
	 */
	public CreateReviewDialog(final Activity activity,
			                  final Reviewable reviewableObject,
			                  final ReviewClient reviewClient) {
		// The theme comes from the library's resources, so callers cannot restyle this dialog
		// without changing the shared style.
		super(activity, R.style.filters_dialog_theme);
		
		// The activity is kept so that text-watcher updates can be posted with runOnUiThread.
		this.activity = activity;
		this.reviewableObject = reviewableObject;
		this.reviewClient = reviewClient;

		// Make the dialog cancelable
		setCancelable(true);
		
		// Set the content view
		setContentView(R.layout.local_create_review_dialog_layout);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialize the various views
		final Button submitButton = (Button) findViewById(R.id.local_create_review_dialog_submit_button);
		// The picture button is enabled or disabled only once, in onCreate, so a
		// PicturePickerController must be set before the dialog is first shown.
		final Button pictureButton = (Button) findViewById(R.id.local_create_review_dialog_picture_button);
		final TextView countdownTextview
			= (TextView) findViewById(R.id.local_create_review_dialog_countdown);
		this.pictureCheckmark
			= (ImageView) findViewById(R.id.local_create_review_dialog_picture_checkmark);
		this.nicknameTextView
			= (TextView) findViewById(R.id.local_create_review_dialog_nickname);
		this.mailTextView
			= (TextView) findViewById(R.id.local_create_review_dialog_mail);
		this.commentTextView
			= (TextView) findViewById(R.id.local_create_review_dialog_comment);
		this.commentTextView.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s,
					                            int start,
					                            int before,
					                            int count) {}
			@Override public void beforeTextChanged(CharSequence s,
					                                int start,
					                                int count,
					                                int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Characters left = configured maximum minus the current length, for example 500 -
				// 120 = 380. The value turns negative once the text goes past the limit, because
				// nothing here stops further input.
				final int countdown = CreateReviewDialog
					                     .this
					                  	 .getContext()
					                  	 .getResources()
					                  	 .getInteger(R.integer.local_create_review_dialog_description_maxlength) - s
					                  	                                                                           .length();
				// afterTextChanged already runs on the UI thread, so posting only delays the label
				// update and adds no thread safety.
				activity.runOnUiThread(new Runnable() {
					
					/*
					 * (non-Javadoc)
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run() {
						countdownTextview.setText(Integer.toString(countdown));
					}
				});
			}
		});
		this.ratingBar
			= (RatingBar) findViewById(R.id.local_create_review_dialog_rating_bar);
		
		// Manage click on the submit button
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// submit runs only after validation passes, so every upload carries a non-empty
				// nickname and a well-formed e-mail address.
				if (validateForm()) {
					submit();
				}
			}
		});
		
		// Manage click on the picture button if a PicturePickerController has been set.
		pictureButton.setEnabled(this.picturePickerController != null);
		pictureButton.setOnClickListener(new View.OnClickListener() {
			/*
			 * (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				// Reaching this line with no controller set would throw. Only the disabled state
				// of the button, fixed in onCreate, keeps that from happening.
				CreateReviewDialog.this.picturePickerController.getPicture();
			}
		});
		// The checkmark starts hidden and is shown only from didPickPicture.
		this.pictureCheckmark.setVisibility(View.GONE);
	}
	
	/**
	 * Sends the filled mandatory fields to update the Reviewable object and creates a review which is attached to it.
	 */
	private final void submit() {
		// Field names are the keys of the server form. The model name of the reviewable object
		// becomes one more key, so it must not clash with the fixed keys set here.
		final Map<String, String> fields = new HashMap<String, String>();
		
		// add rating to the field list
		final double rating = FloatMath.ceil(this.ratingBar.getRating());
		// A zero rating means "not rated", so the key is left out entirely rather than sent as 0.
		// FloatMath.ceil rounds half stars up, for example 3.5 becomes 4.0, and the value is sent
		// as "4.0".
		if (rating != 0) {
			fields.put("rating", String.valueOf(rating));
		}
		
		// add nickname to the field list
		fields.put("username", this.nicknameTextView.getText().toString());
		
		// add mail to the field list
		fields.put("email", this.mailTextView.getText().toString());
		
		// add review
		if((this.commentTextView.getText() != null) && (this.commentTextView.length() > 0)) {
			// The comment is optional and is sent only when non-empty.
			fields.put("review", this.commentTextView.getText().toString());
		}
		
		// use the info from the reviewable object to add the object identifier
		fields.put(this.reviewableObject.getModelName(), this.reviewableObject.getModelIdentifier());
		
		// finally add the creation time
		fields.put("creation_time", String.valueOf(System.currentTimeMillis() / 1000L));
		
		// Show a loader
		final ProgressDialog progressDialog = ProgressDialog.show(this.getContext(),
                                                                  "",
                                                                  this.getContext().getString(R.string.local_create_review_dialog_upload_in_progress),
                                                                  false);
		
		// Upload the form
		this.reviewClient.createReview(fields,
				                               this.attachedPicture,
				                               new LocalClientCompletionBlock() {
			                                       // The callback may arrive on a background thread, so
			                                       // all UI work is posted through a view of this
			                                       // dialog.
			                                       @Override
			                                       public void onComplete(final Object result,
			                                    		                      final RippleError error) {
			                                    	   CreateReviewDialog.this
			                         		                             .commentTextView
			                         		                             .post(new Runnable() {
			                                               
			                                               @SuppressWarnings("synthetic-access")
			                                               @Override
			                                               public void run() {
			                                                   progressDialog.dismiss();
			                                                   // Success needs both a non-null result and a null
			                                                   // error. Any other combination shows the error
			                                                   // toast.
			                                                   if ((result != null) && (error == null)) {
			                                                       // Show an alert
			                                                       Toast.makeText(CreateReviewDialog.this.getContext(),
			                                                    		          CreateReviewDialog.this.getContext().getString(R.string.local_create_review_dialog_submit_success),
			                                                				      Toast.LENGTH_LONG).show();
			                                                   } else {
			                                                       // Show an error
			                                                       Toast.makeText(CreateReviewDialog.this.getContext(),
	                                                                                 CreateReviewDialog.this.getContext().getString(R.string.local_create_review_dialog_submit_error),
	                                                                                 Toast.LENGTH_LONG).show();
			                                                   }
			                                                   
			                         		                   // The dialog closes on both success and failure, so
			                         		                   // the typed input is lost when an upload fails.
			                         		                   CreateReviewDialog.this.dismiss();
			                         	                    }
			                         	               });
			                                       }
		                                           });
	}
	
	/**
	 * Checks the content of the comment fields : the nickname must be set and the mail address must be set and
	 * correspond to a well-formed string.
	 * @return True if the form is valid, false otherwise.
	 */
	private final boolean validateForm() {
		// Only the first failing check shows a toast. The e-mail checks run only once the nickname
		// is valid.
		boolean ret = true;
		
		// check if the nickname has been properly filled
		if ((this.nicknameTextView.getText() == null) || (this.nicknameTextView.getText().length() == 0)) {
			ret = false;
			Toast.makeText(this.getContext(),
					       this.getContext().getString(R.string.local_create_review_dialog_validation_error_nickname),
					       Toast.LENGTH_LONG).show();
		}
		
		// check if the mail address has been properly filled
		if (ret) {
			if ((this.mailTextView.getText() == null) || (this.mailTextView.getText().length() == 0)) {
				ret = false;
				Toast.makeText(this.getContext(),
						       this.getContext().getString(R.string.local_create_review_dialog_validation_error_email),
						       Toast.LENGTH_LONG).show();
			} else {
				// check if the mail address is well-formed
				if (!Patterns.EMAIL_ADDRESS.matcher(this.mailTextView.getText()).matches()) {
					ret = false;
					Toast.makeText(this.getContext(),
							       this.getContext().getString(R.string.local_create_review_dialog_validation_error_email_notvalid),
							       Toast.LENGTH_LONG).show();
				}
			}
		}
		
		
		return ret;
	}
	
	/**
	 * Inject a PicturePickerController instance in order to handle the picture picking operation. This dialog
	 * registers itself as the controller's callback, so its 'didPickPicture', 'didCancelPickPicture' and
	 * 'didFailToPickPicture' methods receive the results.<br />
	 * <br />
	 * If no PicturePickerController is provided, the picture button will not be active.
	 * @param newPicturePickerController PicturePickerController instance to handle the picture pick-up workflow.
	 */
	public final void setPicturePickerController(final PicturePickerController newPicturePickerController) {
		// Passing null clears the controller but leaves the earlier controller's callback pointing
		// at this dialog.
		this.picturePickerController = newPicturePickerController;
		
		if (this.picturePickerController != null) {
			// Registering this dialog means its didPickPicture, didCancelPickPicture and
			// didFailToPickPicture methods receive the picker's results.
			this.picturePickerController.setCallback(this);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see fr.elteren.localkit.common.pictures.PicturePickerController.PicturePickerHandler#didCancelPickPicture()
	 */
	@Override
	public final void didCancelPickPicture() {}
	
	/*
	 * (non-Javadoc)
	 * @see fr.elteren.localkit.common.pictures.PicturePickerController.PicturePickerHandler#didFailToPickPicture(java.lang.Exception)
	 */
	@Override
	public final void didFailToPickPicture(Exception exception) {
		// A failed pick keeps any previously attached picture and its checkmark.
		Toast.makeText(this.getContext(),
                       this.getContext()
								       .getString(R.string.local_create_review_dialog_picture_error),
                       Toast.LENGTH_LONG)
             .show();
	}
	
	/*
	 * (non-Javadoc)
	 * @see fr.elteren.localkit.common.pictures.PicturePickerController.PicturePickerHandler#didPickPicture(java.io.InputStream)
	 */
	@Override
	public final void didPickPicture(InputStream picture) {
		// A later pick replaces the earlier stream without closing it. This stream is the one
		// handed to createReview.
		this.attachedPicture = picture;
		
		// show the checkmark
		this.pictureCheckmark.setVisibility(View.VISIBLE);
		
		Toast.makeText(this.getContext(),
                       this.getContext()
								       .getString(R.string.local_create_review_dialog_picture_added),
                       Toast.LENGTH_LONG)
             .show();
	}
}
