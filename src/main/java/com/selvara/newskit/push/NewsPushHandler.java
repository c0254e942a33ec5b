package com.selvara.newskit.push;

import android.content.Context;
import android.content.Intent;

/**
 * The callback interface implemented by other classes to receive news push
 * and display them in the way they want.
 */
public interface NewsPushHandler {

    ///////////////////////////////////////////////
    //
    // Stored values
    //
    ///////////////////////////////////////////////

    public final static String EXTRA_NEWSKIT = "com.selvara.newskit.push.NewsPushHandler.NewsKit";


    ///////////////////////////////////////////////
    //
    // Public Methods
    //
    ///////////////////////////////////////////////

    /**
     * This method is called when a new notification is received.
     * It's up to the implementation to transform the arrived intent to
     * a formatted notification
     *
     * @param context The current application context
     * @param intent  The received intent with all the parameters
     */
    public void createNotification(Context context, android.content.Intent intent);

}
