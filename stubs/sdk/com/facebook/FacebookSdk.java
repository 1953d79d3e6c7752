/*
 * Stand-in for the Facebook SDK (core): SDK set-up. It keeps the application id and does nothing
 * else; there is no Facebook service behind the stand-ins.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setLegacyTokenUpgradeSupported(boolean supported) {
    }

    public static void sdkInitialize(Context context) {
    }
}
