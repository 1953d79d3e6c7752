/*
 * Turns each broadcast it receives into a date_change analytics event. The event's flag is
 * computed from the next_tourney time stored in the tourney preferences file.
 */
package com.solvavex.solitaire.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solvavex.solitaire.analytics.AnalyticsHelper;

import net.zenvevik.android.utils.Logger;

/**
 * Logs a time change, noting whether the next tourney is more than 15 minutes away.
 */
public class TimeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.d("onReceive " + intent);
        long next = getTourneyWait(context);

        // The threshold is 15 * 60 * 1000 = 900,000 ms. A missing next_tourney defaults to 0,
        // which gives a negative wait and so a false flag.
        AnalyticsHelper.logEvent("date_change", AnalyticsHelper.getTimeChange(next > 15 * 60 * 1000));
    }

    /**
     * Returns the milliseconds until the stored next_tourney time; the result turns negative once
     * that time has passed.
     */
    private long getTourneyWait(Context context)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getLong("next_tourney", 0) - System.currentTimeMillis();
    }

    private void setTourneyWait(Context context, long next)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putLong("next_tourney", System.currentTimeMillis() + next).apply();
    }

    private SharedPreferences getSharedPreferences(Context context)
    {
        return context.getSharedPreferences("tourney", 0);
    }
}
