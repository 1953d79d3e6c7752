/*
 * Tracks the tourney cooldown and tourney statistics in the private tourney preferences file, and
 * schedules the alarm that fires TourneyReadyReceiver when the cooldown ends. The next_tourney
 * value is 0 when no wait is set and -1 when a wait was requested before the NTP-based server time
 * was available. Otherwise it holds the server time in milliseconds at which the next tourney
 * opens. startTourneyWait writes it, isTourneyAvailable and getTourneyWaitTime compare it with
 * TimeUtil.getServerTime, and setupNotification turns the remaining time into an alarm.
 */
package com.solvavex.solitaire.tourney;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.solvavex.solitaire.receivers.TourneyReadyReceiver;
import com.solvavex.solitaire.utils.TimeUtil;

import net.zenvevik.android.utils.Logger;

public class TourneyHelper {
    public static final String GAMES_WON = "games_won";
    public static final String GAMES_PLAYED = "games_played";
    public static final String PREFS_TOURNEY = "tourney";
    public static final String PREF_NEXT_TOURNEY = "next_tourney";
    private static final String PREF_SKIP_COOLDOWN = "skipCooldown";
    private static final String PREF_TOURNEY_WON = "tourney_won";

    public static final int TOURNEY_WAIT_MS = 15 * 60 * 1000; //15 minutes between runs
    private static final int TOURNEY_WAIT_MS_DEFAULT = TOURNEY_WAIT_MS; //15 minutes between runs
    private static final int TOURNEY_WAIT_MS_DEBUG = 20 * 1000; //20 seconds between runs
    private static final String PREF_TOURNEY_WINS = "tourney_wins";
    private static final String PREF_TOURNEY_PLAYED  = "tourneys_played";

    private Context context;

    public TourneyHelper(Context context) {
        this.context = context;
    }

    private SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences(PREFS_TOURNEY, Context.MODE_PRIVATE);
    }

    public boolean isTourneyAvailable() {
        // The skip flag defaults to true when never written, so there is no cooldown until
        // setCooldownSkip(false) is called.
        if (getCooldownSkip()) {
            return true;
        }

        if (!TimeUtil.getNtpTimeUpdated()) {
            return false;
        }

        // A stored -1 never counts as available; after startTourneyWait at server time T, this
        // becomes true once server time passes T + 900000.
        long prevMilis = getSharedPrefs().getLong(PREF_NEXT_TOURNEY, 0);
        return prevMilis >= 0 && prevMilis < TimeUtil.getServerTime();
    }

    public void setTourneyWon(boolean won) {
        getSharedPrefs().edit()
                        .putBoolean(PREF_TOURNEY_WON, won)
                        .apply();
    }

    public boolean isTourneyWon() {
        // Defaults to true when no result has been stored.
        return getSharedPrefs().getBoolean(PREF_TOURNEY_WON, true);
    }

    public void startTourneyWait() {
        // Without synced time no deadline can be computed, so -1 is stored as a marker instead.
        if (!TimeUtil.getNtpTimeUpdated()) {
            pendingTourneyWait();
            return;
        }

        getSharedPrefs().edit()
                        .putLong(PREF_NEXT_TOURNEY, TimeUtil.getServerTime() + TOURNEY_WAIT_MS)
                        .apply();
    }

    public void pendingTourneyWait() {
        getSharedPrefs().edit()
                        .putLong(PREF_NEXT_TOURNEY, -1)
                        .apply();
    }

    public boolean isTourneyWaitTimeSynced() {
        return TimeUtil.getNtpTimeUpdated();
    }

    public void clearWait() {
        getSharedPrefs().edit()
                        .putLong(PREF_NEXT_TOURNEY, 0)
                        .apply();
        // Both the shown notification and the scheduled alarm are removed, so no reminder fires
        // for a wait that was cleared.
        clearNotification();
        cancelNotification();
    }

    public long getTourneyWaitTime() {
        if (!isTourneyWaitTimeSynced()){
            // Unsynced time reports the full 15-minute default rather than the time remaining.
            return TOURNEY_WAIT_MS_DEFAULT;
        }

        long prevMilis = getSharedPrefs().getLong(PREF_NEXT_TOURNEY, 0);
        // Comes out negative once the deadline has passed.
        return prevMilis - TimeUtil.getServerTime();
    }

    public int getTotalTourneyWins() {
        return getSharedPrefs().getInt(PREF_TOURNEY_WINS, 0);
    }

    public int getTotalTourneyPlayed() {
        return getSharedPrefs().getInt(PREF_TOURNEY_PLAYED, 0);
    }

    public boolean waitingStarted() {
        // Only a real deadline counts; the cleared value 0 and the pending marker -1 do not.
        return getSharedPrefs().getLong(PREF_NEXT_TOURNEY, 0) > 0;
    }

    public void setTotalTourneyPlayed(int total) {
        getSharedPrefs().edit()
                .putInt(PREF_TOURNEY_PLAYED, total)
                .apply();
    }

    public void setTotalTourneyWins(int total) {
        getSharedPrefs().edit()
                .putInt(PREF_TOURNEY_WINS, total)
                .apply();
    }

    //toggle playing tourney without waiting for cooldown period.
    public void setCooldownSkip(boolean bool) {
        getSharedPrefs().edit()
                        .putBoolean(PREF_SKIP_COOLDOWN, bool)
                        .apply();
    }


    public boolean getCooldownSkip() {
        return getSharedPrefs().getBoolean(PREF_SKIP_COOLDOWN, true);
    }


    private PendingIntent getAlarmPendingIntent(){
        Intent intent = new Intent(context, TourneyReadyReceiver.class);
        PendingIntent pendingIntent;
        // Request code 0 and the same explicit intent make every call return a matching
        // PendingIntent, so cancelNotification removes the alarm set by setupNotification.
        // FLAG_IMMUTABLE is used from API 23, where it became available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }


    public void setupNotification(){
        long durationMS = getTourneyWaitTime();
        if (durationMS < 0) return; //nothing left to wait for
        Logger.i("Setting up notification", durationMS);


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        int type = AlarmManager.RTC;
        // The remaining duration comes from server time but is added to the device clock, because
        // the alarm fires on device wall-clock time; RTC does not wake a sleeping device. When
        // time is unsynced, this schedules the 15-minute default.
        long triggerAtMillis =  System.currentTimeMillis() + durationMS;

        alarmManager.set(type, triggerAtMillis, getAlarmPendingIntent());
    }

    public void cancelNotification(){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmPendingIntent());
    }

    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(TourneyReadyReceiver.NOTIFICATION_ID);
    }

    public void setGamesWins(int wins) {
        getSharedPrefs().edit()
                .putInt(GAMES_WON, wins)
                .apply();
    }

    public int getGamesWins() {
        return getSharedPrefs().getInt(GAMES_WON, 0);
    }


    public void setGamesPlayed(int played) {
        getSharedPrefs().edit()
                .putInt(GAMES_PLAYED, played)
                .apply();
    }

    public int getGamesPlayed() {
        return getSharedPrefs().getInt(GAMES_PLAYED, 0);
    }
}
