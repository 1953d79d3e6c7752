/*
 * Checks how the receivers react to two system broadcasts. ACTION_TIME_CHANGED sends a date_change
 * analytics event whose cooldown field is "false" with no next tourney stored and "true" once the
 * stored next tourney is an hour ahead. ACTION_BOOT_COMPLETED re-arms the week-reset alarm without
 * posting a notification. The first test reads the event from requests recorded by the
 * StandInServer that StandIns.start returns, using dateChange.
 */
package com.solvavex.solitaire.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solvavex.solitaire.StandIns;
import com.solvavex.solitaire.TestLooper;
import com.solvavex.solitaire.analytics.TwiggyHelper;
import com.solvavex.solitaire.tourney.TourneyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TimeAndBootReceiversTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void timeChangeIsLoggedWithWhetherTheTourneyWaitOutlastsACooldown() throws Exception {
        StandInServer server = StandIns.start();
        // Earlier requests are cleared so only events from this test are searched.
        server.clearRequests();
        TwiggyHelper.Init(context);

        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // TestLooper.idleUntil is looped on until a recorded date_change event carries
        // cooldown=false.
        TestLooper.idleUntil(() -> "false".equals(dateChange(server)));

        // The clock was put back: the stored next tourney is more than a cooldown away.
        server.clearRequests();
        // Stores the next tourney one hour ahead, in milliseconds. commit() writes synchronously,
        // so the value is on disk before the broadcast is sent.
        context.getSharedPreferences(TourneyHelper.PREFS_TOURNEY, Context.MODE_PRIVATE).edit()
                .putLong(TourneyHelper.PREF_NEXT_TOURNEY, System.currentTimeMillis() + 60 * 60 * 1000).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        TestLooper.idleUntil(() -> "true".equals(dateChange(server)));
    }

    @Test
    public void bootSetsTheWeekResetAlarmAgainWithoutNotifying() {
        // Ten hours in seconds until the reset.
        WeekResetReceiver.setResetTime(context, 10 * 60 * 60);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the boot broadcast so its alarm is scheduled before the search.
        shadowOf(Looper.getMainLooper()).idle();

        // The loop keeps the last matching alarm. If none matches, alarm stays null and the next
        // line throws NullPointerException.
        ScheduledAlarm alarm = null;
        for (ScheduledAlarm scheduled : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(WeekResetReceiver.class.getName())) {
                alarm = scheduled;
            }
        }
        // The trigger should be DELAY_MS_HOURS before the reset, within one second.
        assertEquals(WeekResetReceiver.getResetTime(context) - WeekResetReceiver.DELAY_MS_HOURS, alarm.getTriggerAtMs(), 1000);
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /** The cooldown flag of the date change event the analytics transport sent, or null. */
    private static String dateChange(StandInServer server) {
        // Takes the first /analytics request whose body has action=date_change and splits its
        // form-encoded body on "&". substring(9) drops the nine characters of "cooldown=" before
        // URL-decoding the value.
        for (StandInServer.Request request : server.getRequests()) {
            if (request.path.equals("/analytics") && request.body.contains("action=date_change")) {
                for (String pair : request.body.split("&")) {
                    if (pair.startsWith("cooldown=")) {
                        return URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
                    }
                }
            }
        }
        return null;
    }
}
