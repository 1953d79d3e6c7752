package com.solvavex.solitaire.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Count down timer on the main thread that keeps the remaining time when paused. Like
 * android.os.CountDownTimer, cancel() called from onTick stops further ticks.
 */
public abstract class PausableTimer {
    /**
     * Callbacks run on the main looper whichever thread made the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private long remaining;
    private long finishAt;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Uptime stops during deep sleep, so sleep does not count down.
            long left = finishAt - SystemClock.uptimeMillis();
            if (left <= 0) {
                running = false;
                // remaining is 0 after finishing, so a later start finishes at once.
                remaining = 0;
                onFinish();
                return;
            }
            onTick(left);
            // Checked after onTick so a cancel inside it stops the next tick.
            if (running) {
                // The delay is capped at the time left, so the last tick lands on the finish:
                // interval 1000 with 350 left waits 350.
                handler.postDelayed(this, Math.min(interval, left));
            }
        }
    };

    public PausableTimer(long millisInFuture, long interval) {
        this.remaining = millisInFuture;
        this.interval = interval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        // start while running is ignored and does not restart from the full time.
        if (running) {
            return;
        }
        running = true;
        // Based on remaining, so resume continues from the pause.
        finishAt = SystemClock.uptimeMillis() + remaining;
        handler.post(tick);
    }

    public void cancel() {
        // remaining is not updated here. A later start uses the value from the last pause or from
        // construction.
        running = false;
        handler.removeCallbacks(tick);
    }

    public void pause() {
        if (running) {
            // Read before cancel, because getRemaining depends on running.
            remaining = getRemaining();
            cancel();
        }
    }

    /**
     * The time left: while running until the finish, while paused what was left at the pause.
     */
    public long getRemaining() {
        return running ? Math.max(0, finishAt - SystemClock.uptimeMillis()) : remaining;
    }

    public void resume() {
        start();
    }
}
