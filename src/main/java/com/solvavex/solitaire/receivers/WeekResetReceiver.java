/*
 * Warns the player ahead of a leaderboard reset using a single one-shot alarm that it re-arms from
 * its own broadcast. checkRemaining turns a seconds count into an absolute reset time in the
 * WeekReset preferences. setupAlarm then schedules the first warning 24 hours before the reset, or
 * 3 hours before if less than a day remains. When the alarm fires, onReceive either shows the
 * one-day warning and schedules the 3-hour one, or shows the hours-left warning and stops. After
 * boot, the chain is rebuilt from the stored reset time.
 */
package com.solvavex.solitaire.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.ui.MainActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public class WeekResetReceiver extends BaseBroadcastReceiver
{
    /**
     * 3 hours is 10,800,000 ms and 24 hours is 86,400,000 ms; both fit in int before being widened
     * to long.
     */
    public static final long DELAY_MS_HOURS = 3 * 60 * 60 * 1000;
    public static final long DELAY_MS_DAY = 24 * 60 * 60 * 1000;
    public static final String PREF_FILE = "WeekReset";
    /**
     * The value stored under this key is the absolute reset time in epoch milliseconds, not a
     * duration.
     */
    public static final String PREF_REMAINING = "remaining";

    public static final int NOTIFICATION_ID = 10012;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
            setupAlarm(context);
            return;
        }

        long remaining = getRemainingMs(context);
        Logger.d("remaining " + Utils.formatRemainingTime(context, remaining / 1000));
        // Conversion truncates, so 2h59m gives 2 and anything under an hour gives 0.
        long remainingHours = TimeUnit.MILLISECONDS.toHours(remaining);

        // A notice is shown only when the time left is strictly between 3 and 24 hours, or is
        // positive and under 3 hours. At 24 hours or more, or exactly 3 hours, nothing is shown.
        if (isRemainingDay(remaining))
        {
            doNotify(context, context.getString(R.string.leaderboard_notification_remaining_day));
            // The next alarm lands 3 hours before the reset; for example, with 23 hours left it
            // fires 20 hours from now.
            scheduleAlarm(context, System.currentTimeMillis() + remaining - DELAY_MS_HOURS);
        }
        else if (isRemainingHours(remaining, 3))
        {
            // Hours are rounded up for display, so 2h10m truncates to 2 and shows 3. Under one
            // hour, the singular message is used instead. No further alarm is scheduled from this
            // branch.
            doNotify(context, remainingHours < 1
                            ? context.getString(R.string.leaderboard_notification_remaining_hour)
                            : context.getString(R.string.leaderboard_notification_remaining_hours, remainingHours + 1)
            );
        }
    }

    private void doNotify(Context context, String message)
    {
        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra(EXTRA_NOTIFICATION_TYPE, "ClaimDailyMagic");

        PendingIntent contentIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, i, PendingIntent.FLAG_IMMUTABLE);
        else
            contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context))
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true);

        builder.setDefaults(Notification.DEFAULT_SOUND);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shared id means the 3-hour warning replaces a one-day warning that is still showing.
        nm.notify(NOTIFICATION_ID, builder.build());

        AnalyticsHelper.logEvent("notification_display", AnalyticsHelper.getNotificationParam("ClaimDailyMagic"));
    }

    /**
     * Sets up the alarm
     */
    public static void setupAlarm(Context context)
    {
        long remaining = getRemainingMs(context);
        // A reset time already in the past schedules nothing; this includes the default 0 when
        // nothing is stored.
        if (remaining < 0)
        {
            Logger.d("resetDate is behind " + remaining);
            return;
        }

        Logger.d("remaining " + Utils.formatRemainingTime(context, remaining / 1000));

        // With 30 hours left, the alarm is set 6 hours from now, one day before the reset. With 10
        // hours left, it is set 7 hours from now, 3 hours before. With 3 hours or less, no alarm
        // is set.
        if (remaining > DELAY_MS_DAY)
            scheduleAlarm(context, System.currentTimeMillis() + remaining - DELAY_MS_DAY);
        else if (remaining > DELAY_MS_HOURS)
            scheduleAlarm(context, System.currentTimeMillis() + remaining - DELAY_MS_HOURS);
    }

    public static long getResetTime(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return prefs.getLong(PREF_REMAINING, 0);
    }

    /**
     * remaining is in seconds. It is stored as an absolute millisecond time so that later reads
     * simply subtract the current clock.
     */
    public static void setResetTime(Context context, int remaining)
    {
        Logger.d("remaining " + Utils.formatRemainingTime(context, remaining));

        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        long targetTime = System.currentTimeMillis() + remaining * 1000;
        prefs.edit().putLong(PREF_REMAINING, targetTime).apply();
    }

    public static long getRemainingMs(Context context)
    {
        return getResetTime(context) - System.currentTimeMillis();
    }

    /**
     * Takes the reset countdown as an untyped value and ignores anything that is not an Integer.
     * An Integer is stored as the reset time and the alarm is then re-armed.
     */
    public static void checkRemaining(Context context, Object remaining)
    {
        if (context == null || remaining == null || !(remaining instanceof Integer))
            return;

        setResetTime(context, (Integer) remaining);
        setupAlarm(context);
    }

    public static void scheduleAlarm(Context context, long ms)
    {
        Intent i = new Intent(context, WeekResetReceiver.class);
        PendingIntent pIntent;

        // Request code 0 with the same explicit intent gives the same PendingIntent each time, so
        // the cancel below drops any pending warning before the new one is set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            pIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        else
            pIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ms);

        Logger.d("setupAlarm: " + cal.toString());

        Logger.d("alarm in " + Utils.formatRemainingTime(context, (ms - System.currentTimeMillis()) / 1000));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pIntent);
        // This is a one-shot RTC alarm that does not wake the device; onReceive chains the next
        // one when it fires.
        alarmManager.set(AlarmManager.RTC, ms, pIntent);
    }

    /**
     * True only when strictly between 3 and 24 hours remain.
     */
    private boolean isRemainingDay(long remaining)
    {
        return remaining > 0 && remaining < DELAY_MS_DAY && remaining > DELAY_MS_HOURS;
    }

    /**
     * True for any positive wait under 3 hours.
     */
    private boolean isRemainingHours(long remaining, int t)
    {
        return remaining > 0 && remaining < DELAY_MS_HOURS;
    }
}
