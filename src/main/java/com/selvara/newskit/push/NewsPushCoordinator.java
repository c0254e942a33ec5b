package com.selvara.newskit.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;
import com.selvara.newskit.NewsClient;

/**
 * This class coordinate all push notifications stuff
 */
public class NewsPushCoordinator {
	
	///////////////////////////////////////////////
	//
	// Internal stored key/values
	//
	///////////////////////////////////////////////
	
	private static final String NEWSKIT_PROPERTIES_PREFS_NAME = "NewsKitPropertiesPrefs";
	
	/**
	 * Stores the user's push choice; missing means enabled.
	 */
	private static final String NEWSKIT_PUSH_ENABLED_PROPERTY_FIELD = "NewsKitPushField";
		
	/**
	 * Stores the last registration id received from C2DM, used to sync with the NewsKit server.
	 */
	private static final String NEWSKIT_REGISTRATION_ID_PROPERTY_FIELD = "NewsKitRegistrationIdField";

	private static final String C2DM_SERVICE_PACKAGE = "com.google.android.gsf";
	
	///////////////////////////////////////////////
	//
	// Private properties
	//
	///////////////////////////////////////////////
	
	private Context applicationContext = null;
	
	private boolean pushEnabled = false;
	
	private String notificationSender = null;
	
	/**
	 * These two flags stop a late callback from one request from syncing while the opposite
	 * request is still pending.
	 */
	private boolean registrationInProgress = false;
	
	private boolean unregistrationInProgress = false;
	
	private NewsPushHandler notificationHandler = null;
	
	private NewsClient newsClient = null;
	
	private BroadcastReceiver connectivityReceiver = null;
	
	/**
	 * Set when a server sync was asked for offline; the connectivity receiver then replays
	 * lastDelayedRegistrationState.
	 */
	private boolean waitingForConnection = false;
	
	private boolean lastDelayedRegistrationState = false;
	
	///////////////////////////////////////////////
	//
	// Private methods
	//
	///////////////////////////////////////////////
	
	private NewsPushCoordinator() { }
	
	private static class SingletonHolder { 
        private final static NewsPushCoordinator instance = new NewsPushCoordinator();
	} 
    
	public final static NewsPushCoordinator getInstance() { 
        return SingletonHolder.instance; 
	}
	
	/**
	 * Must run before any other method: the context is needed by every registration and sync step.
	 * The receiver is registered on every call, so calling it twice registers it twice.
	 */
	public final void init(Context context, String notificatSender, NewsPushHandler notificatioHandler) {
		
		applicationContext = context;
		notificationSender = notificatSender;
		notificationHandler = notificatioHandler;
		
		// Create the receiver in order to catch connectivity changes
		applicationContext.registerReceiver(getConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		// Creating the news client
		newsClient = new NewsClient(null);
		
		// Retreiving the preferences for the notifications
		SharedPreferences pref = context.getSharedPreferences(NEWSKIT_PROPERTIES_PREFS_NAME, Context.MODE_PRIVATE);		
		
		// Retreiving if push should be enabled
		// By default we enable push
		pushEnabled = pref.getBoolean(NEWSKIT_PUSH_ENABLED_PROPERTY_FIELD, true);
		
		// Each start re-sends the stored choice to C2DM so the server state follows the
		// preference.
		if (pushEnabled) {
			register();
		}
		else {
			unregister();
		}
	}
	
	///////////////////////////////////////////////
	//
	// Registration methods
	//
	///////////////////////////////////////////////
	
	private final void register() {
		
		Log.d(NewsPushCoordinator.class.getName(), "register");
		
		if (applicationContext != null) {
			// Registration is asynchronous; the id arrives later through handleOnRegistration.
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			// The C2DM service lives in the Google services framework; an implicit service intent is refused.
			registrationIntent.setPackage(C2DM_SERVICE_PACKAGE);

			// sets the app name in the intent
			
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(applicationContext, 0, new Intent(), 0));

			registrationIntent.putExtra("sender", notificationSender);

			applicationContext.startService(registrationIntent);
			
			registrationInProgress = true;
		}
	}
	
	private final void unregister() {
		
		Log.d(NewsPushCoordinator.class.getName(), "unregister");
		
		if (applicationContext != null) {
			Intent unregistrationIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
			unregistrationIntent.setPackage(C2DM_SERVICE_PACKAGE);
			
			// sets the app name in the intent
			
			unregistrationIntent.putExtra("app", PendingIntent.getBroadcast(applicationContext, 0, new Intent(), 0));
			
			applicationContext.startService(unregistrationIntent);
			
			unregistrationInProgress = true;
		}
	}
	
	///////////////////////////////////////////////
	//
	// Enable / Disable remote sync
	//
	///////////////////////////////////////////////
	
	private final BroadcastReceiver getConnectivityReceiver() {
		
		if (connectivityReceiver == null) {
			connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					 
					boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);  
					
					if (!noConnectivity) {
						
						if (waitingForConnection) {
							// Only the most recent delayed state is replayed; earlier delayed
							// requests are overwritten.
							syncWithRemoteServer(lastDelayedRegistrationState);
						}
					}
				}
			};
		}
		
		return connectivityReceiver;
	}
	
	private final void syncWithRemoteServer(boolean registered) {
		
		ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
		// Without a connection, the sync is delayed until connectivity comes back
		if ( (cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable()) ) {
			waitingForConnection = false;
			
			doSyncWithRemoteServer(registered);
		}
		else {
			waitingForConnection = true;
			lastDelayedRegistrationState = registered;
		}
	}
	
	private final void doSyncWithRemoteServer(final boolean registered) {
		
		SharedPreferences pref = applicationContext.getSharedPreferences(NEWSKIT_PROPERTIES_PREFS_NAME, Context.MODE_PRIVATE);
		
		// We get notification registration id
		final String registrationId = pref.getString(NEWSKIT_REGISTRATION_ID_PROPERTY_FIELD, null);
		
		// Without a stored registration id the server is never contacted, neither for register nor
		// for unregister.
		if (registrationId != null) {
			if (registered) {
				
				newsClient.registerForNotifications(registrationId, new LocalClientCompletionBlock() {
					
					@Override
					public void onComplete(Object result, RippleError error) {
						if (error != null) {
							// Failures are only logged; no retry is scheduled.
							Log.e(NewsPushCoordinator.class.getName(), "error during push notification registration remote sync : " + error.getReadableErrorMessage());
						}
					}				
				});
			}
			else {
				newsClient.unregisterForNotifications(registrationId, new LocalClientCompletionBlock() {
					
					@Override
					public void onComplete(Object result, RippleError error) {
						if (error != null) {
							Log.e(NewsPushCoordinator.class.getName(), "error during push notification registration remote sync : " + error.getReadableErrorMessage());
						}
					}
				});
			}
		}
	}
	
	///////////////////////////////////////////////
	//
	// Client handlers
	//
	///////////////////////////////////////////////
	
	public final void handleOnRegistration(Context context, String registrationId) {
		
		// We trace the new registration id
		Log.d(NewsPushCoordinator.class.getName(), "handleOnRegistration : " + registrationId);
		
		registrationInProgress = false;
		
		// Ignored while an unregister is pending, so a late registration reply does not re-enable
		// push on the server.
		if (!unregistrationInProgress) {
			// A null id skips the store, and the sync then uses any id saved earlier.
			if (registrationId != null) {
				// We store the new registration id
				SharedPreferences pref = applicationContext.getSharedPreferences(NEWSKIT_PROPERTIES_PREFS_NAME, Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(NEWSKIT_REGISTRATION_ID_PROPERTY_FIELD, registrationId);
				// commit writes synchronously so the id is on disk before the sync reads it back.
				editor.commit();
			}
			
			// We store also in remote server that it is activated
			syncWithRemoteServer(true);
		}
	}
	
	public final void handleOnUnregistration(Context context) {
		
		// We trace the unregistration
		Log.d(NewsPushCoordinator.class.getName(), "handleOnUnregistration");
		
		unregistrationInProgress = false;
		
		// Ignored while a register is pending, for the same reason as in handleOnRegistration.
		if (!registrationInProgress) {
			
			// We store also in remote server that it is deactivated
			syncWithRemoteServer(false);
		}
	}
	
	/**
	 * Logged, and the in-progress flags are cleared so a following reply is synced.
	 */
	public final void handleOnError(Context context, String errorId) {
		
		// We trace the error
		Log.e(NewsPushCoordinator.class.getName(), "handleOnError");
		
		registrationInProgress = false;
		unregistrationInProgress = false;
	}
	
	public final void handleOnMessageReceived(Context context, Intent intent) {

		Log.d(NewsPushCoordinator.class.getName(), "handleOnMessageReceived");
		
		// Messages received before init set a handler are dropped.
		if (notificationHandler != null) {
			notificationHandler.createNotification(context, intent);
		}
	}
	
	///////////////////////////////////////////////
	//
	// Public tools methods
	//
	///////////////////////////////////////////////

	/**
	 * Enable the push notifications
	 * This method store in shared preferences the state of the push and also
	 * enable/disable the current instance
	 * @param push
	 */
	public final void enablePushNotifications(boolean push) {
		
		// Does nothing before init, and nothing when the state is unchanged, so repeated calls
		// send no extra requests.
		if (applicationContext != null) {
			if (pushEnabled != push) {
				pushEnabled = push;
		
				// Saving the preference in the shared preferences
				SharedPreferences pref = applicationContext.getSharedPreferences(NEWSKIT_PROPERTIES_PREFS_NAME, Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(NEWSKIT_PUSH_ENABLED_PROPERTY_FIELD, pushEnabled);
				// The choice is persisted before registering so the next init applies it.
				editor.commit();
				
				if (pushEnabled) {
					register();
				}
				else {
					unregister();
				}
			}
		}
	}

	/**
	 * Indicates if push notifications are enabled or not
	 * @return true if push notifications are enabled
	 */
	public final boolean isPushEnabled() {
		
		return pushEnabled;
	}
}
