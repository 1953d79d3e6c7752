/*
 * Base class for the app's notification receivers. It holds the intent extra key that tells the
 * main screen which notification opened it, and it registers the shared channel before each
 * notification is built. Its own onReceive does nothing.
 */
package com.solvavex.solitaire.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solvavex.solitaire.R;

public class BaseBroadcastReceiver extends BroadcastReceiver
{
    public static String EXTRA_NOTIFICATION_TYPE = "notification";

    public static final String CHANNEL_ID = "notifications";

    /**
     * Creates the app's one notification channel (Android 8+) and returns its id.
     */
    public static String getChannelId(Context context)
    {
        // This runs before every notification is built. Creating a channel whose id already exists
        // only updates it, so calling this again each time is harmless.
        NotificationManagerCompat.from(context).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(context.getString(R.string.app_name)).build());
        return CHANNEL_ID;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

    }
}
