/*
 * Turns a received push intent into a single system notification. Subclasses supply the icon,
 * title and target activity, and the text comes from the intent's "message" extra. Tapping the
 * notification opens that activity with EXTRA_NEWSKIT set to true.
 */
package com.selvara.newskit.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selvara.logutils.Log;

public abstract class BaseNewsPushHandler implements NewsPushHandler {

    /**
     * These three hooks are called on every createNotification call and receive the same push
     * intent.
     */
    public abstract int getNotificationIconResource(Context context, Intent intent);

    public abstract Class<?> getNotificationActivityToStart(Context context, Intent intent);

    public abstract String getNotificationTitle(Context context, Intent intent);

    @Override
    public final void createNotification(Context context, Intent intent) {
        Log.d(BaseNewsPushHandler.class.getName(), "createNotification");

        // The message serves as both the ticker text and the content text, and it is null if the
        // extra is absent.
        final String message = intent.getStringExtra("message");
        final String title = getNotificationTitle(context, intent);
        final int iconId = getNotificationIconResource(context, intent);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final Notification notification = new Notification(iconId, message, System.currentTimeMillis());

        // DEFAULT_ALL turns on the default sound, vibration and lights.
        notification.defaults |= Notification.DEFAULT_ALL;

        final Intent notifIntent = new Intent(context.getApplicationContext(), getNotificationActivityToStart(context, intent));
        notifIntent.putExtra(EXTRA_NEWSKIT, true);
        // With these flags, a running instance of the activity is brought to the front and
        // receives the intent instead of a new instance being stacked.
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifIntent, 0);
        notification.setLatestEventInfo(context, title, message, contentIntent);
        // AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // We only use a single notification at a time
        notificationManager.notify(1, notification);
    }
}
