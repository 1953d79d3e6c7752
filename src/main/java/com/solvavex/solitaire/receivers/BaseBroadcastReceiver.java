package com.solvavex.solitaire.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Key for the extra that tells MainActivity which notification opened it.
     */
    public static String EXTRA_NOTIFICATION_TYPE = "notification";

    @Override
    public void onReceive(Context context, Intent intent)
    {

    }
}
