/*
 * Builds and shows two modal dialogs: one with a scrolling block of styled text, one with an image
 * fetched from a URL. Both wrap a single view in a Dialog with the same theme, make it cancelable
 * and dismiss it when that view is tapped, so either Back or a tap closes it.
 */
package fr.elteren.localkit.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvara.logutils.Log;
import com.selvara.remoteimageloader.ImageLoader;

import fr.elteren.localkit.R;

/**
 * Utilitary class that gathered statics dialogs  
 *
 */
public final class DialogUtils {

	public static final void showLargeTextDialog(Context context, CharSequence text) {
		
		
		TextView fullDescription = new TextView(context);
		fullDescription.setText(text);
		fullDescription.setTextAppearance(context, R.style.description_header_content);
		// Padding is in raw pixels, not density-independent units.
		fullDescription.setPadding(20, 20, 20, 20);
		
		ScrollView scroll = new ScrollView(context);
		// Wrapping the text in a ScrollView lets long text scroll instead of being cut off.
		scroll.addView(fullDescription, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
		final Dialog dialog = new Dialog(context, R.style.description_dialog_theme);
		dialog.setContentView(scroll);
		dialog.setCancelable(true);
		// The dialog is final so this listener can close it.
		fullDescription.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		dialog.show();		
	}

	
	public static final void showPictureDialog(Context context, Drawable drawable, String url) {
		Log.v("ShowPicture", "url=" + url);
		
		ImageView imageView = new ImageView(context);
		// The given drawable is set before the loader call below is made for the URL.
		imageView.setImageDrawable(drawable);
		imageView.setPadding(20, 20, 20, 20);
		
		ImageLoader.getInstance().displayImage(url, imageView, R.drawable.placeholder_100x70);
		
		final Dialog dialog = new Dialog(context, R.style.description_dialog_theme);
		// Full-width layout params are passed here because the ImageView has no scroll parent to
		// size it.
		dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setCancelable(true);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		dialog.show();		
	}
	
	
}
