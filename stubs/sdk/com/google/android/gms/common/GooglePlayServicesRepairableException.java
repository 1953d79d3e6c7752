/*
 * Stand-in for Google Play services (common): a Play services error the user could repair. The
 * stand-ins never throw it (Play services are missing, not broken).
 */
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        // The code and intent are dropped; the real exception keeps both.
        super(message);
    }
}
