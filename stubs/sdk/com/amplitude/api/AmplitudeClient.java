// Stand-in for Amplitude's AmplitudeClient: sends nothing anywhere. It keeps the user id, user
// properties, revenues and events in memory, readable by a test, and logs each with
// android.util.Log.
package com.amplitude.api;

import android.util.Log;
import android.util.Pair;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AmplitudeClient {
    private static final String TAG = "Amplitude(stand-in)";

    private static String userId;
    private static JSONObject userProperties;
    private static final List<Revenue> revenues = new ArrayList<>();
    private static final List<Pair<String, JSONObject>> events = new ArrayList<>();

    AmplitudeClient() {
    }

    public void setUserId(String id) {
        synchronized (AmplitudeClient.class) {
            userId = id;
        }
        Log.i(TAG, "setUserId " + id);
    }

    /**
     * This keeps only the last object, unlike Amplitude, which merges each call's properties into
     * the user's.
     */
    public void setUserProperties(JSONObject properties) {
        synchronized (AmplitudeClient.class) {
            userProperties = properties;
        }
        Log.i(TAG, "setUserProperties " + properties);
    }

    public void logRevenueV2(Revenue revenue) {
        synchronized (AmplitudeClient.class) {
            revenues.add(revenue);
        }
        Log.i(TAG, "logRevenueV2 " + revenue);
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
        synchronized (AmplitudeClient.class) {
            events.add(new Pair<>(eventType, eventProperties));
        }
        Log.i(TAG, "logEvent " + eventType + " " + eventProperties);
    }

    /** For tests: the user id last set, or null. */
    public static synchronized String getUserIdForTest() {
        return userId;
    }

    /** For tests: the user properties last set, or null. */
    public static synchronized JSONObject getUserPropertiesForTest() {
        return userProperties;
    }

    /** For tests: every revenue logged so far, oldest first. */
    public static synchronized List<Revenue> getRevenuesForTest() {
        return new ArrayList<>(revenues);
    }

    /** For tests: every event logged so far, oldest first, as (event type, properties). */
    public static synchronized List<Pair<String, JSONObject>> getEventsForTest() {
        return new ArrayList<>(events);
    }
}
