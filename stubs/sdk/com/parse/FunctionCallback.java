/*
 * Stand-in for the Parse SDK: callback of a cloud function.
 */
package com.parse;

public interface FunctionCallback<T> {

    void done(T object, ParseException e);
}
