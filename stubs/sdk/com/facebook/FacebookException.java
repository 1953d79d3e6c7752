/*
 * Stand-in for the Facebook SDK (core): the SDK's exception. The stand-in GraphRequest gives one
 * whose cause is a java.net.ConnectException (there is no Graph server).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
