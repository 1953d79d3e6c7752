// Stand-in for ironSource's SupersonicConfig: logs the client-side-callbacks setting; the
// stand-in IronSource always answers on the client.
package com.ironsource.adapters.supersonicads;

import android.util.Log;

public final class SupersonicConfig {
    private static final SupersonicConfig CONFIG = new SupersonicConfig();

    private SupersonicConfig() {
    }

    public static SupersonicConfig getConfigObj() {
        return CONFIG;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        Log.i("SupersonicCfg(stand-in)", "setClientSideCallbacks " + clientSideCallbacks);
    }
}
