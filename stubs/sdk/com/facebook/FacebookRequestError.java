/*
 * Stand-in for the Facebook SDK (core): the error of a Graph response. The stand-in GraphRequest
 * answers every request without a test reply with one of these (no Graph service).
 */
package com.facebook;

public class FacebookRequestError {

    private final int errorCode;
    private final String errorMessage;
    private final FacebookException exception;

    FacebookRequestError(int errorCode, String errorMessage, FacebookException exception) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.exception = exception;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public FacebookException getException() {
        return exception;
    }
}
