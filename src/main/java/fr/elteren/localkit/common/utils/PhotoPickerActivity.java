package fr.elteren.localkit.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvara.logutils.Log;

import fr.elteren.localkit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class allows pick a photo from Camera or Galery using an alert dialog
 * allows user to choose. An intent is set with result \<code\>SUCCESS\</code\>
 * containing the picker type in \<code\>EXTRA_TYPE\</code\>
 * and the image, if one picked, containing the image name
 * (to be used for upload or check) in \<code\>EXTRA_NAME\</code\> and the path of 
 * the image file in \<code\>EXTRA_URI\</code\>  
 *
 */
public class PhotoPickerActivity extends Activity implements DialogInterface.OnDismissListener {

	
	public static final int CANCEL = RESULT_CANCELED; 
	public static final int SUCCESS = 1; 
	
	protected static final String LOG = "PhotoPickerActivity";
	public static enum PhotoPickerType 
	{
	    CAMERA(0), GALLERY(1); 
	    
	    private final int value;

	    private PhotoPickerType(int value) {
	        this.value = value;
	    }

	    public int getValue() {
	        return value;
	    }

	    /**
	     * Any value other than 0 or 1 falls back to CAMERA.
	     */
	    public static PhotoPickerType getValue(int value) {
	        PhotoPickerType v = CAMERA;
	        switch (value) {
			case 0:
				v = CAMERA;
				break;
			case 1:
				v = GALLERY;
				break;
			default:
				break;
			}
	        return v;
	    }
	}

	public static final String EXTRA_TYPE = "photopicker.type";
	public static final String EXTRA_NAME = "photopicker.name";
	public static final String EXTRA_URI = "photopicker.uri";


	private PhotoPickerType pickerChoice = null; 
	private AlertDialog dialog = null;
	private String returnedUri = null;
	private String returnedName = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(android.R.drawable.ic_menu_help);
		alt_bld.setTitle(R.string.photo_picker_title);
		
    	// Themed context so the list uses Theme_Light, not the current theme of the activity
    	Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		LayoutInflater dialogInflater = LayoutInflater.from(dialogContext);
        String[] choices = getResources().getStringArray(R.array.photo_picker_choices); // This gets the values of R.array.photo_picker_choices
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogContext, R.layout.picture_list_item_1, choices){
        	@Override
			public View getView(int position, View v, ViewGroup parent) {
        		View convertView = v;
        	    if (convertView == null) {
        	        convertView = dialogInflater.inflate(R.layout.picture_list_item_1, parent, false);
        	    }
        		TextView title = (TextView) convertView.findViewById(R.id.text1);
        		title.setText(choices[position]);
        		ImageView icon = (ImageView) convertView.findViewById(R.id.image1);
        		// The icon depends on the row position matching the enum value, so the order of
        		// photo_picker_choices must stay camera first, gallery second.
        		if(position == PhotoPickerType.CAMERA.getValue()) {
        			icon.setImageResource(android.R.drawable.ic_menu_camera);
        		}
        		else {
        			icon.setImageResource(android.R.drawable.ic_menu_gallery);
        		}
        		return convertView;
        	}
        };

		// No item checked initially
		alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
		    
			/**
			 * Manage a click on a row
			 * chosen type is stored in local attribute pickerChoice
			 * corresponding android intent is run
			 */
			public void onClick(DialogInterface dialog, int item) {
		    	
		    	// The clicked row index doubles as the picker type and later as the request code.
		    	switch (PhotoPickerType.getValue(item)) {
				case CAMERA:
					// Launch camera
					Log.d(LOG, "Click on Camera");
					pickerChoice = PhotoPickerType.CAMERA;
					Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
					startActivityForResult(camIntent, PhotoPickerType.CAMERA.getValue());
					break;

				case GALLERY:
					// Launch gallery
					Log.d(LOG, "Click on Gallery");
					pickerChoice = PhotoPickerType.GALLERY;
					Intent gallIntent = new Intent(Intent.ACTION_GET_CONTENT); 
					gallIntent.setType("image/*"); 
					startActivityForResult(gallIntent, PhotoPickerType.GALLERY.getValue());
					break;

				default:
					break;
				}
			}
		});
		
		/**
		 * When cancelled, just return back CANCEL
		 */
		alt_bld.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d(LOG, "onCancel");
				Intent returnIntent = new Intent();
				// The cancel path finishes with CANCEL before onDismiss sets SUCCESS; both
				// listeners run on dismissal through cancel.
				setResult(CANCEL, returnIntent);
				finish();
			}
		});
		
		dialog = alt_bld.create();
		// Every dismissal, including the one after a picked image, goes through onDismiss, which
		// reports the result.
		dialog.setOnDismissListener(this);
		dialog.show();

		
    }

	/**
	 * Called when dialog is dismissed to 
	 * Build the result paramaters and set result back to the calling activity
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.d(LOG, "onDismiss");
		Intent returnIntent = new Intent();
		// Without a choice, no type extra is set and uri and name stay null.
		if(pickerChoice != null) {
			switch (pickerChoice) {
			case CAMERA:
				returnIntent.putExtra(EXTRA_TYPE, PhotoPickerType.CAMERA);
				break;
			case GALLERY:
				returnIntent.putExtra(EXTRA_TYPE, PhotoPickerType.GALLERY);
				break;
			}
		}
		returnIntent.putExtra(EXTRA_URI, returnedUri);
		returnIntent.putExtra(EXTRA_NAME, returnedName);
		// SUCCESS is set even when no image came back; callers must check EXTRA_URI for null.
		setResult(SUCCESS, returnIntent);
		finish();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		try {
			
			/**
			 * After camera, save image to a local temp file and get back uri and name of this file
			 */
			if (requestCode == PhotoPickerType.CAMERA.getValue()
					&& resultCode == RESULT_OK) {
				
				// A single fixed file in the cache, so each capture overwrites the previous one.
				File file = new File(getCacheDir(), "temp" + ".jpg");
		        try {
		             // The camera intent has no output uri, so only the small thumbnail bitmap in
		             // the "data" extra comes back.
		             Bitmap bmp = (Bitmap) data.getExtras().get("data");
		             FileOutputStream fos = new FileOutputStream(file);
		             bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		             fos.flush();
		             fos.close();
		           } catch (IOException e) {
		             e.printStackTrace();
		             // A null file marks the save as failed, so no uri or name is returned.
		             file = null;
		           }
		        if(file != null) {
		        	// image saved to cahche
					Uri tempUri = Uri.fromFile( file ); 
					
					// Only the encoded path of the file uri is kept, not the full uri with scheme.
					returnedUri = tempUri.getEncodedPath();
					returnedName = "temp.jpg";
		        }
			}

			/**
			 * After gallery, get back uri of saved image and name
			 */
			if (requestCode == PhotoPickerType.GALLERY.getValue()
					&& resultCode == RESULT_OK) {
				
				Uri selectedImageUri = data.getData();
				returnedUri = getRealPathFromUri(selectedImageUri);
				// The name starts as the full path and is cut to what follows the last separator.
				returnedName = returnedUri;
				
				if(returnedName != null) {
					int i = returnedName.lastIndexOf('\\');
					// A separator as the last character is left as is, so the name is not emptied.
					if(i>=0 && i < returnedName.length()-1) {
						returnedName = returnedName.substring(i+1);
					}
				}
				
				if(returnedName != null) {
					int i = returnedName.lastIndexOf('/');
					if(i>=0 && i < returnedName.length()-1) {
						returnedName = returnedName.substring(i+1);
					}
				}
			}
		} finally {
			// Dismissing here triggers onDismiss, which sends the result and finishes, whatever
			// the outcome of the pick.
			if(dialog != null) {
				dialog.dismiss();;
			}
		}
	}
	 
	/**
	 * Helper method to get full file path from Uri in a photo result
	 * @param contentUri content Uri of the picked image
	 * @return the file path read from the data column, or null when the provider has none
	 */
	public String getRealPathFromUri(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    // The query asks only for the data column; the first row holds the file path.
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    if (cursor == null) {
	        return null;
	    }
	    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	    if (column_index < 0) {
	        return null;
	    }
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}

	
}
