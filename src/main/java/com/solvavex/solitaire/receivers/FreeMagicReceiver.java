/*
 * Posts a reminder notification when free magic can be claimed, and keeps a once-a-day alarm that
 * fires this same receiver. setupAlarm picks a random time between 10:00 and 19:59 and registers a
 * repeating broadcast for it. onReceive re-registers that alarm after boot; otherwise it asks
 * MagicHelper whether free magic is available before notifying. Tapping the notification opens
 * MainActivity with the ClaimDailyMagic notification type, and each display is logged to
 * analytics.
 */
package com.solvavex.solitaire.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.ui.MainActivity;

import java.util.Calendar;
import java.util.Random;

import net.zenvevik.android.utils.Logger;

public class FreeMagicReceiver extends BaseBroadcastReceiver
{
    public static final int NOTIFICATION_ID = 10011;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The boot broadcast only re-arms the alarm, because AlarmManager alarms are cleared on
        // reboot; it never shows a notification.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
            setupAlarm(context);
            return;
        }

        // When nothing is claimable, the alarm firing is simply dropped, and the repeating alarm
        // still fires again the next day.
        if (!MagicHelper.isFreeMagicAvailable(context))
        {
            return;
        }

        Intent i = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and delivers this intent
        // to it, rather than stacking a second copy.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra(EXTRA_NOTIFICATION_TYPE, "ClaimDailyMagic");

        PendingIntent contentIntent;
        // Using NOTIFICATION_ID as the request code keeps this PendingIntent apart from the other
        // receivers' intents. FLAG_IMMUTABLE exists only from API 23.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, i, PendingIntent.FLAG_IMMUTABLE);
        else
            contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context))
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_free_magic))
                .setAutoCancel(true);

        builder.setDefaults(Notification.DEFAULT_SOUND);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id makes a new reminder replace a previous one that is still showing, instead
        // of adding a second notification.
        nm.notify(NOTIFICATION_ID, builder.build());

        AnalyticsHelper.logEvent("notification_display", AnalyticsHelper.getNotificationParam("ClaimDailyMagic"));
    }

    /**
     * Sets up the alarm so this receiver is called at a random time each day.
     * Also called on device boot.
     */
    public static void setupAlarm(Context context)
    {
        // Request code 0 with the same explicit intent gives back the same PendingIntent on every
        // call, so the cancel below removes any alarm registered earlier.
        Intent i = new Intent(context, FreeMagicReceiver.class);
        PendingIntent pIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            pIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        else
            pIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();

        // nextInt(10) yields 0 to 9, so the hour is 10 to 19; the min/max clamps never change
        // these values. The minute and second likewise fall in 0 to 59.
        int hour = Math.min(19, Math.max(10 + new Random().nextInt(10), 10));     // between 10 and 19
        int minute = Math.min(59, Math.max(0, new Random().nextInt(60)));
        int second = Math.min(59, Math.max(0, new Random().nextInt(60)));

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);

        Logger.d("setupAlarm: " + cal.toString());

        // If the chosen time has already passed today, the first fire moves to tomorrow. For
        // example, at 20:30 with 14:05 picked, it fires tomorrow at 14:05; a past trigger would
        // otherwise fire immediately.
        if (System.currentTimeMillis() > cal.getTimeInMillis())
        {
            cal.add(Calendar.DATE, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pIntent);
        // RTC does not wake a sleeping device, so the alarm is delivered when the device next
        // wakes. It repeats every 24 hours from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
    }
}
