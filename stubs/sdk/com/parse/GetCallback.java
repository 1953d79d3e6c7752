/*
 * Stand-in for the Parse SDK: callback of a fetch.
 */
package com.parse;

public interface GetCallback<T extends ParseObject> {

    void done(T object, ParseException e);
}
