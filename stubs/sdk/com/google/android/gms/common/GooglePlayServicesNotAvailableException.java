/*
 * Stand-in for Google Play services (common): thrown when Play services are missing, as they are
 * for every stand-in.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
