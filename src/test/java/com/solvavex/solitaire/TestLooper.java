package com.solvavex.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Robolectric's main looper is paused: work posted to it runs when a test idles it, while HTTP
 * clients and AsyncTasks work on real background threads.
 */
public class TestLooper {

    /**
     * Idles the main looper, giving background threads time, until the condition holds; fails after
     * ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(50);
        }
    }
}
