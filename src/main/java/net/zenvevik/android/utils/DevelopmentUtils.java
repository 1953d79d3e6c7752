/*
 * Wakes an activity's window over the lock screen for development use, optionally keeping the
 * screen on, but acts only when isInDebugMode reports true.
 */
package net.zenvevik.android.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class DevelopmentUtils {
    public static void turnScreenOn(Activity activity, boolean keepScreenOn) {
        if (!isInDebugMode()) {
            return;
        }

        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // FLAG_KEEP_SCREEN_ON is added separately, so callers can wake the device without holding
        // the screen on.
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isInDebugMode() {
        return false;
    }
}
