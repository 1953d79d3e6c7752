/*
 * Stand-in for Google Play services (common): the availability check. It answers as on a device
 * without Play services: SERVICE_MISSING, an error the user could recover from.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SERVICE_MISSING here; real Play services check the device.
        return ConnectionResult.SERVICE_MISSING;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }
}
