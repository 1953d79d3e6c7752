/*
 * Stand-in for the Parse SDK: set-up. There is no Parse server; the stand-ins keep objects in
 * memory for the process. initialize marks the stand-in ready (before it there is no current
 * user).
 */
package com.parse;

import android.content.Context;
import android.util.Log;

public final class Parse {

    public static final int LOG_LEVEL_VERBOSE = 2; // stand-in value

    static final String TAG = "Parse";

    static boolean initialized;

    private Parse() {
    }

    /**
     * Ignored here; Parse would set its log level.
     */
    public static void setLogLevel(int logLevel) {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        initialized = true;
        Log.d(TAG, "in-memory stand-in ready, no server");
    }
}
