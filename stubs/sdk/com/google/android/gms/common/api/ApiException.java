/*
 * Stand-in for Google Play services (common): the failure of a Play services call, with its
 * status code (the stand-ins use 4 = sign-in required and 12501 = sign-in cancelled).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    /**
     * Takes a bare code; the real ApiException takes a Status.
     */
    public ApiException(int statusCode) {
        super("status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
