/*
 * Sends a Shareable item to Twitter, Facebook, SMS or mail by building an ACTION_SEND intent from
 * the item's caption, link URL and model name. shareObject picks one private helper by
 * SharingType. The Twitter, Facebook and SMS helpers ask the package manager which activities
 * accept the intent and launch only the one whose class name matches a fixed value. The mail
 * helper lets the user choose an app through a chooser. The model name picks both an optional
 * string resource, shareable_<model>_name, that can prefix the text, and the share-sms-<model> or
 * share-mail-<model> message template. Each helper shows a short toast when nothing was launched.
 */
package fr.elteren.localkit.common.sharing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Html;
import android.widget.Toast;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.utils.TemplateUtils;
import fr.elteren.localservices.models.common.Shareable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @brief This class contains helpers to share objects.
 *
 */
public final class SharingUtils {
	// Constants ------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * @brief Maximum length for Twitter messages (including URL).
	 */
	
	private static final int TWITTER_MESSAGE_MAX_LENGTH = 140;

	// Enumerations.
	
	public enum SharingType {
		FACEBOOK,
		TWITTER,
		MAIL,
		SMS,
	}
	
	// Public methods -------------------------------------------------------------------------------------------------------------------
	
	public static final void shareObject(Activity fromActivity, Shareable shareableObject, SharingType sharingType) {
		
		// Share the object given its type.
		
		if (sharingType == SharingType.MAIL) {
			// The branches compare with ==, so a null sharingType matches none of them and the
			// call shares nothing and shows no toast.
			shareMail(fromActivity, shareableObject);
		}
		else if (sharingType == SharingType.SMS) {
			shareSMS(fromActivity, shareableObject);
		}
		else if (sharingType == SharingType.FACEBOOK) {
			shareFacebook(fromActivity, shareableObject);
		}
		else if (sharingType == SharingType.TWITTER) {
			shareTwitter(fromActivity, shareableObject);
		}
	}
	
	// Private static methods -----------------------------------------------------------------------------------------------------------
	
	private final static void shareTwitter(Activity fromActivity, Shareable shareableObject) {
		// Variables.
		
		boolean intentSuccess = false;
		// Builds a plain-text message of at most TWITTER_MESSAGE_MAX_LENGTH characters, then
		// launches it only through the activity named com.twitter.android.PostActivity.
		Intent intent = new Intent(Intent.ACTION_SEND);
    	
		// Share via Twitter social network app.
		
    	intent.setType("text/plain");
    	
    	// - Get the message to share.
    	
    	String message = shareableObject.getSharedItemLinkUrl();

    	// The link alone is preferred. When it is null or longer than 140 characters, the text is
    	// rebuilt from the model's localized name and the caption, and the link is dropped.
    	if (message == null || message.length() > TWITTER_MESSAGE_MAX_LENGTH) {
    		int modelNameStringId = fromActivity.getResources().getIdentifier("shareable_" + shareableObject.getSharedItemModelName() + "_name", "string", fromActivity.getPackageName());
    		message = "";
    		
    		// getIdentifier returns 0 when no string named shareable_<model>_name exists, so the
    		// caption is then sent without a prefix.
    		if (modelNameStringId != 0) {
    			message = fromActivity.getResources().getString(modelNameStringId) + " ";
    		}
    		
    		message += shareableObject.getSharedItemCaption();
    	}

    	
    	// This also limits the fallback text. For example, a 150-character name-plus-caption is
    	// cut to its first 140 characters.
    	if (message.length() > TWITTER_MESSAGE_MAX_LENGTH) {
    		message = message.substring(0, TWITTER_MESSAGE_MAX_LENGTH);
    	}
    	
    	intent.putExtra(Intent.EXTRA_TEXT, message);
    	
    	// - Try to send.
    	
		try {
			// -- We have to search for the activity.
			
			List<ResolveInfo> resolvedInfoActivities = fromActivity.getPackageManager().queryIntentActivities(intent, 0);

			// The loop sends only when an activity with that exact class name is among the
			// handlers found. If none is found, nothing starts and intentSuccess stays false.
			for (ResolveInfo activity : resolvedInfoActivities) {
				if ("com.twitter.android.PostActivity".equals(activity.activityInfo.name)) {
					ComponentName componentName = new ComponentName(activity.activityInfo.applicationInfo.packageName, activity.activityInfo.name);
					
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setComponent(componentName);
					// intentSuccess is set only after startActivity returns. If the launch throws
					// ActivityNotFoundException, the flag stays false and the error toast below is
					// shown.
					fromActivity.startActivity(intent);
					intentSuccess = true;
					break;
				}
			}
		}
		catch (ActivityNotFoundException anf) {
			
		}

		if (!intentSuccess) {
			Toast.makeText(fromActivity, fromActivity.getResources().getString(R.string.sharing_send_twitter_error), Toast.LENGTH_SHORT).show();
		}	
	}
	
	/**
	 * Sends the model name prefix, the caption, a blank line and the link URL with no length
	 * limit. It launches only the activity named com.facebook.katana.ShareLinkActivity and shows a
	 * toast if that activity is not found or fails to start.
	 */
	private final static void shareFacebook(Activity fromActivity, Shareable shareableObject) {
		// Variables.
		
		boolean intentSuccess = false;
		Intent intent = new Intent(Intent.ACTION_SEND);
    	
		// Share via Facebook social network app.
		
    	intent.setType("text/plain");
    	
    	// - Get the message to share.
    	
		int modelNameStringId = fromActivity.getResources().getIdentifier("shareable_" + shareableObject.getSharedItemModelName() + "_name", "string", fromActivity.getPackageName());
		String message = "";
		
		if (modelNameStringId != 0) {
			message = fromActivity.getResources().getString(modelNameStringId) + " ";
		}
		
		// For example, with a prefix resource this gives "<name> <caption>", then an empty line,
		// then the URL.
		message += shareableObject.getSharedItemCaption() + "\n\n" + shareableObject.getSharedItemLinkUrl();
  	
    	intent.putExtra(Intent.EXTRA_TEXT, message);
    	
    	// - Try to send.
    	
		try {
			// -- We have to search for the activity.
			
			List<ResolveInfo> resolvedInfoActivities = fromActivity.getPackageManager().queryIntentActivities(intent, 0);

			for (ResolveInfo activity : resolvedInfoActivities) {
				if ("com.facebook.katana.ShareLinkActivity".equals(activity.activityInfo.name)) {
					ComponentName componentName = new ComponentName(activity.activityInfo.applicationInfo.packageName, activity.activityInfo.name);
					
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setComponent(componentName);
					fromActivity.startActivity(intent);
					intentSuccess = true;
					break;
				}
			}
		}
		catch (ActivityNotFoundException anf) {
			
		}

		if (!intentSuccess) {
			Toast.makeText(fromActivity, fromActivity.getResources().getString(R.string.sharing_send_facebook_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fills the SMS template for the model with the link and launches only
	 * com.android.mms.ui.ComposeMessageActivity. A toast is shown when that activity is not found
	 * or fails to start.
	 */
	private final static void shareSMS(Activity fromActivity, Shareable shareableObject) {
		// Variables.
		
		boolean intentSuccess = false;
		Intent intent = new Intent(Intent.ACTION_SEND);
    	
		// Share via SMS app.
		
    	intent.setType("text/plain");
	
    	// - Get the message to share.
    	
    	Map<String, String> parameters = new HashMap<String, String>();
    	
    	parameters.put("link", shareableObject.getSharedItemLinkUrl());
    	
    	// Each model needs its own share-sms-<model>.html.tmpl. When TemplateUtils returns null,
    	// the intent is still sent, but it has no EXTRA_TEXT.
    	String messageTemplatePath = "share-sms-" + shareableObject.getSharedItemModelName() + ".html.tmpl";
    	String message = TemplateUtils.getTemplatedContent(fromActivity, messageTemplatePath, parameters);

    	// - Only set the message if a template was found.
    	
    	if (message != null) {
    		// -- Remove HTML.
    		
    		message = Html.fromHtml(message).toString().trim();
    		
    		// -- Add the message.
    		
    		intent.putExtra(Intent.EXTRA_TEXT, message);
    	}

    	// - Try to send.
    	
		try { 
			// -- We have to search for the activity.
			
			List<ResolveInfo> resolvedInfoActivities = fromActivity.getPackageManager().queryIntentActivities(intent, 0);

			for (ResolveInfo activity : resolvedInfoActivities) {
				if ("com.android.mms.ui.ComposeMessageActivity".equals(activity.activityInfo.name)) {
					ComponentName componentName = new ComponentName(activity.activityInfo.applicationInfo.packageName, activity.activityInfo.name);
					
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setComponent(componentName);
					fromActivity.startActivity(intent);
					intentSuccess = true;
					break;
				}
			}
		}
		catch (ActivityNotFoundException anf) {
			
		}

		if (!intentSuccess) {
			Toast.makeText(fromActivity, fromActivity.getResources().getString(R.string.sharing_send_sms_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends a text/html intent with the caption as the subject. The body comes from the
	 * share-mail-<model>.html.tmpl template, filled with the link.
	 */
	private final static void shareMail(Activity fromActivity, Shareable shareableObject) {
		// Variables.
		
		Intent intent = new Intent(Intent.ACTION_SEND);
    	
		// Share via mail.
		
    	intent.setType("text/html");
    	intent.putExtra(Intent.EXTRA_SUBJECT, shareableObject.getSharedItemCaption());
     	
    	Map<String, String> parameters = new HashMap<String, String>();
    	
    	parameters.put("link", shareableObject.getSharedItemLinkUrl());
    	
    	String messageTemplatePath = "share-mail-" + shareableObject.getSharedItemModelName() + ".html.tmpl";
    	String message = TemplateUtils.getTemplatedContent(fromActivity, messageTemplatePath, parameters);

    	// - Only set the message if a template was found.
    	
    	if (message != null) {
    		// The body is passed as the Spanned result of Html.fromHtml, not as a String, so the
    		// receiving app gets styled text instead of raw tags.
    		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
    	}
    	
    	// - Try to send.
    	
		try {
			// The chooser lets the user pick any app that handles the intent. No class-name filter
			// is applied here, unlike the other three helpers.
			fromActivity.startActivity(Intent.createChooser(intent, fromActivity.getResources().getString(R.string.menu_share_mail)));
		}
		catch (ActivityNotFoundException anf) {
			Toast.makeText(fromActivity, fromActivity.getResources().getString(R.string.sharing_send_mail_error), Toast.LENGTH_SHORT).show();
		}
	}
}
