package fr.elteren.localkit.common.pictures;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvara.logutils.Log;

import fr.elteren.localkit.common.utils.PhotoPickerActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Lets the user pick a picture with PhotoPickerActivity and hands it to a callback as a stream.
 * The activity must forward its onActivityResult calls to handleOnActivityResult.
 */
public final class PicturePickerController {

	/**
	 * Receives the outcome of a picture pick.
	 */
	public interface PicturePickerHandler {
		/**
		 * The receiver gets the open stream and is responsible for closing it.
		 */
		public void didPickPicture(InputStream picture);

		public void didCancelPickPicture();

		public void didFailToPickPicture(Exception exception);
	}

	private static final String TAG = "PicturePickerController";

	/**
	 * Request code of the picker, distinct from the contribution form's one (39321).
	 */
	private static final int PICK_PICTURE_REQUEST = 39322;

	/**
	 * The activity that starts the picker and receives its result
	 */
	private final Activity activity;

	/**
	 * The callback
	 */
	private PicturePickerHandler callback = null;

	/**
	 * Default constructor
	 * 
	 * @param activity
	 */
	public PicturePickerController(final Activity activity) {
		this.activity = activity;
	}

	public final void setCallback(final PicturePickerHandler callback) {
		this.callback = callback;
	}

	/**
	 * Opens the picker (camera or gallery).
	 */
	public final void getPicture() {
		Intent intent = new Intent(this.activity, PhotoPickerActivity.class);
		// The result comes back through the activity's onActivityResult with this request code.
		this.activity.startActivityForResult(intent, PICK_PICTURE_REQUEST);
	}

	/**
	 * Reads the picker result; results of other requests are ignored.
	 */
	public final void handleOnActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// With no callback set, the result is dropped and not kept for later.
		if ((requestCode != PICK_PICTURE_REQUEST) || (this.callback == null)) {
			return;
		}

		String uri = null;
		// The picker answers SUCCESS even when nothing was picked; a null uri is then a cancel.
		if ((resultCode == PhotoPickerActivity.SUCCESS) && (data != null)) {
			Bundle b = data.getExtras();
			if (b != null) {
				uri = b.getString(PhotoPickerActivity.EXTRA_URI);
			}
		}

		// A result code other than SUCCESS, no data, no extras or no uri all count as a cancel.
		if (uri == null) {
			this.callback.didCancelPickPicture();
			return;
		}

		// The uri is a file path, as in the contribution form.
		InputStream is = null;
		// If the file opens, the stream passes to the callback and nothing here closes it.
		try {
			is = new FileInputStream(uri);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "cannot open picked picture " + uri + " : " + e.getLocalizedMessage());
			// Only a missing or unopenable file counts as a failure; the callback receives the
			// exception.
			this.callback.didFailToPickPicture(e);
			return;
		}
		Log.d(TAG, "picked picture " + uri);
		this.callback.didPickPicture(is);
	}
}
