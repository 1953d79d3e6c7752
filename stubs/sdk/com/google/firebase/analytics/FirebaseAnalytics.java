// Stand-in for Firebase Analytics (com.google.firebase.analytics): sends nothing anywhere. It
// keeps every event (name and a copy of its Bundle) and user property in memory, readable by a
// test, and logs each with android.util.Log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAn(stand-in)";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private static final List<Pair<String, Bundle>> events = new ArrayList<>();
    private static final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (FirebaseAnalytics.class) {
            events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        }
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        synchronized (FirebaseAnalytics.class) {
            userProperties.put(name, value);
        }
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    /** For tests: every event logged so far, oldest first, as (name, copy of the params). */
    public static synchronized List<Pair<String, Bundle>> getLoggedEventsForTest() {
        return new ArrayList<>(events);
    }

    /** For tests: the latest value of each user property. */
    public static synchronized Map<String, String> getUserPropertiesForTest() {
        return new HashMap<>(userProperties);
    }
}
