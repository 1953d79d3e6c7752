// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): reports nothing anywhere.
// It keeps every recorded exception and the user id in memory, readable by a test, and logs
// each with android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics(stand-in)";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private static final List<Throwable> exceptions = new ArrayList<>();
    private static String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        synchronized (FirebaseCrashlytics.class) {
            exceptions.add(throwable);
        }
        Log.w(TAG, "recordException", throwable);
    }

    public void setUserId(String id) {
        synchronized (FirebaseCrashlytics.class) {
            userId = id;
        }
        Log.i(TAG, "setUserId " + id);
    }

    /** For tests: every exception recorded so far, oldest first. */
    public static synchronized List<Throwable> getRecordedExceptionsForTest() {
        return new ArrayList<>(exceptions);
    }

    /** For tests: the user id last set, or null. */
    public static synchronized String getUserIdForTest() {
        return userId;
    }
}
