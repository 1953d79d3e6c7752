/*
 * Posts a tourney-ready notification whenever its broadcast arrives, without checking any
 * condition. Tapping it brings MainActivity forward with the CoolDownFinished notification type,
 * and each display is logged to analytics under the same type.
 */
package com.solvavex.solitaire.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.ui.MainActivity;

import net.zenvevik.android.utils.Logger;

public class TourneyReadyReceiver extends BaseBroadcastReceiver
{
    public static final int NOTIFICATION_ID = 10001;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("Tourney ready");

        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra(EXTRA_NOTIFICATION_TYPE, "CoolDownFinished");
        PendingIntent contentIntent;

        // Using NOTIFICATION_ID as the request code keeps this PendingIntent apart from those of
        // other notifications. FLAG_IMMUTABLE is available only from API 23 (M).
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, i, PendingIntent.FLAG_IMMUTABLE);
        else
            contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context, getChannelId(context))
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_tourney_ready))
                .setAutoCancel(true);

        // Only the default sound is requested; vibration and lights are not.
        builder.setDefaults(Notification.DEFAULT_SOUND);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id means a newer tourney notification replaces an older one that is still
        // showing.
        nm.notify(NOTIFICATION_ID, builder.build());

        AnalyticsHelper.logEvent("notification_display", AnalyticsHelper.getNotificationParam("CoolDownFinished"));
    }
}
