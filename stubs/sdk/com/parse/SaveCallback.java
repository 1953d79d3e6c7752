/*
 * Stand-in for the Parse SDK: callback of a save.
 */
package com.parse;

public interface SaveCallback {

    void done(ParseException e);
}
