/*
 * Drives the notification receivers through broadcasts and through alarms fired on Robolectric's
 * shadow AlarmManager. It then checks the posted notifications' channel, text and tap intent, and
 * the times of the week-reset alarms. setUp starts StandIns, resumes TimeUtil and waits until
 * TimeUtil reports its NTP time updated before any test runs. The private helpers find an alarm by
 * receiver class, read a notification's text, and compare a trigger time with the stored reset
 * time.
 */
package com.solvavex.solitaire.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.StandIns;
import com.solvavex.solitaire.TestLooper;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.utils.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiversTest {
    /**
     * One hour in milliseconds, the unit of alarm trigger times.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        TimeUtil.onResume();
        TestLooper.idleUntil(TimeUtil::getNtpTimeUpdated);
    }

    @Test
    public void alarmsPostNotificationsOnTheChannelWhoseTapOpensMainActivity() {
        // after a boot the daily free-magic alarm is set again
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the boot broadcast, so the free-magic alarm exists before alarmFor looks
        // for it. alarmFor throws if it is missing.
        idle();
        alarms.fireAlarm(alarmFor(FreeMagicReceiver.class));
        // 10 * 60 * 60 is ten hours in seconds. This schedules the week-reset alarm that the next
        // line fires.
        WeekResetReceiver.checkRemaining(context, 10 * 60 * 60);
        alarms.fireAlarm(alarmFor(WeekResetReceiver.class));
        context.sendBroadcast(new Intent(context, TourneyReadyReceiver.class));
        idle();

        // The receivers create the channel; each notification below is then checked to be posted
        // on it.
        assertNotNull(notifications.getNotificationChannel(BaseBroadcastReceiver.CHANNEL_ID));
        assertTapOpens(FreeMagicReceiver.NOTIFICATION_ID, "ClaimDailyMagic");
        assertTapOpens(WeekResetReceiver.NOTIFICATION_ID, "ClaimDailyMagic");
        // its tap's type: see the next test
        assertEquals(BaseBroadcastReceiver.CHANNEL_ID,
                shadowOf(notifications).getNotification(TourneyReadyReceiver.NOTIFICATION_ID).getChannelId());
    }

    @Test
    public void tourneyReadyTapKeepsItsOwnTypeWhileDailyMagicIsShown() {
        // the receivers' tap intents differ only in their extras
        context.sendBroadcast(new Intent(context, FreeMagicReceiver.class));
        context.sendBroadcast(new Intent(context, TourneyReadyReceiver.class));
        idle();
        // The tourney notification's tap must still carry CoolDownFinished after the free-magic
        // one, with ClaimDailyMagic, was posted first. PendingIntents are matched without their
        // extras, so one tap could otherwise carry the other's type.
        assertTapOpens(TourneyReadyReceiver.NOTIFICATION_ID, "CoolDownFinished");
    }

    @Test
    public void weekResetWarnsOnTheLastDayThenInTheLastHours() {
        // more than a day left: the alarm wakes a day before the reset
        WeekResetReceiver.checkRemaining(context, 48 * 60 * 60);
        // With 48 hours left the trigger is the reset time minus 24 hours, with the one-second
        // slack allowed in assertTimeBeforeReset.
        assertTimeBeforeReset(24 * HOUR, alarmFor(WeekResetReceiver.class));
        context.sendBroadcast(new Intent(context, WeekResetReceiver.class));
        idle();
        // Delivering the receiver's broadcast with more than a day left posts nothing.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // last day: told so, and the next alarm wakes three hours before the reset
        WeekResetReceiver.setResetTime(context, 10 * 60 * 60);
        // Ten hours left is within the last day, so this broadcast posts the last-day text and
        // re-arms the alarm three hours before the reset.
        context.sendBroadcast(new Intent(context, WeekResetReceiver.class));
        idle();
        assertEquals(context.getString(R.string.leaderboard_notification_remaining_day), text());
        assertTimeBeforeReset(3 * HOUR, alarmFor(WeekResetReceiver.class));

        // under three hours: the hours left, rounded up
        WeekResetReceiver.setResetTime(context, 150 * 60);
        // 150 minutes is 2.5 hours, rounded up to 3. It is passed as the long 3L so the formatted
        // string matches the receiver's.
        context.sendBroadcast(new Intent(context, WeekResetReceiver.class));
        idle();
        assertEquals(context.getString(R.string.leaderboard_notification_remaining_hours, 3L), text());
    }

    /**
     * Gets the notification by id, checks its channel, then unpacks the intent saved in its
     * contentIntent. That intent must target MainActivity and carry the given notification type
     * extra.
     */
    private void assertTapOpens(int id, String type) {
        Notification notification = shadowOf(notifications).getNotification(id);
        assertEquals(BaseBroadcastReceiver.CHANNEL_ID, notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(type, tap.getStringExtra(BaseBroadcastReceiver.EXTRA_NOTIFICATION_TYPE));
    }

    /**
     * Reads the week-reset notification's EXTRA_TEXT. It throws if that notification was never
     * posted.
     */
    private String text() {
        Notification notification = shadowOf(notifications).getNotification(WeekResetReceiver.NOTIFICATION_ID);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * A 1000 ms delta is allowed because the expected time and the alarm's trigger are taken from
     * the clock at different moments.
     */
    private void assertTimeBeforeReset(long before, ScheduledAlarm alarm) {
        assertEquals(WeekResetReceiver.getResetTime(context) - before, alarm.getTriggerAtMs(), 1000);
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent targets the receiver class, skipping
     * intents with no component. It throws AssertionError when none matches.
     */
    private ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    /**
     * Runs all work queued on the main looper, which is where broadcast delivery happens.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
