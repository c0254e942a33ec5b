/*
 * Routes the platform's C2DM broadcasts to the NewsPushCoordinator singleton: registration answers
 * become an error, unregistration or new-id call, and received messages are passed on with their
 * whole intent.
 */
package com.selvara.newskit.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the C2DM intents of the platform to the NewsPushCoordinator.
 */
public final class C2DMReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		NewsPushCoordinator coordinator = NewsPushCoordinator.getInstance();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			// The extras are checked in this order, so an error wins over the others, and a
			// registration intent with none of the three extras is dropped.
			if (intent.getStringExtra("error") != null) {
				coordinator.handleOnError(context, intent.getStringExtra("error"));
			} else if (intent.getStringExtra("unregistered") != null) {
				coordinator.handleOnUnregistration(context);
			} else if (intent.getStringExtra("registration_id") != null) {
				coordinator.handleOnRegistration(context, intent.getStringExtra("registration_id"));
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			coordinator.handleOnMessageReceived(context, intent);
		}
	}
}
