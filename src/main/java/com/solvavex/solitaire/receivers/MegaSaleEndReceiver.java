/*
 * On any broadcast, posts a MegaSaleEvent with a false flag to the global event bus, leaving it to
 * the bus's listeners to react.
 */
package com.solvavex.solitaire.receivers;

import android.content.Context;
import android.content.Intent;

import com.solvavex.solitaire.events.MegaSaleEvent;
import com.solvavex.solitaire.utils.GlobalEventBus;

public class MegaSaleEndReceiver extends BaseBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        GlobalEventBus.get().post(new MegaSaleEvent(this, false));
    }
}
