/*
 * Stand-in for the Parse SDK: cloud functions. The game's server code is not there, so every call
 * answers (posted on the main looper) done(null, ParseException(100, ...)).
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public final class ParseCloud {

    private ParseCloud() {
    }

    public static <T> void callFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        Log.d(Parse.TAG, "cloud function " + name + " not available");
        new Handler(Looper.getMainLooper()).post(() -> callback.done(null,
                new ParseException(ParseException.CONNECTION_FAILED, "cloud functions are not available")));
    }
}
