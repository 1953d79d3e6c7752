package com.solvavex.solitaire.utils;

import android.os.SystemClock;

/**
 * Counts the time spent in foreground, from construction, between onPause and onResume calls.
 */
public class ForegroundTimeTracker {
    private long elapsed;
    // -1 while paused
    private long resumedAt;

    public ForegroundTimeTracker() {
        // Counting starts at construction, as if resumed.
        resumedAt = SystemClock.elapsedRealtime();
    }

    public void onPause() {
        // Repeated onPause calls add nothing twice.
        if (resumedAt >= 0) {
            elapsed += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1;
        }
    }

    public void onResume() {
        // onResume while already running keeps the original start.
        if (resumedAt < 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    public long getElapsedTimeMs() {
        // Includes the stretch since the last resume while not paused.
        return elapsed + (resumedAt < 0 ? 0 : SystemClock.elapsedRealtime() - resumedAt);
    }
}
