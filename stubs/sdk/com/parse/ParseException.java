/*
 * Stand-in for the Parse SDK: a failed Parse call, with its code (100 for every cloud function,
 * 101 when fetching an object never saved).
 */
package com.parse;

public class ParseException extends Exception {

    public static final int CONNECTION_FAILED = 100;
    public static final int OBJECT_NOT_FOUND = 101;

    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
