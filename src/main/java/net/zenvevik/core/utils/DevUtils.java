/*
 * Reports whether the running app is a debug build, and adds window flags that wake the screen and
 * show an activity over the lock screen. The debug check reads the DEBUG field of the BuildConfig
 * class in the app's package through reflection, and keeps the answer in a static field.
 */
package net.zenvevik.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

@SuppressWarnings("unused")
public class DevUtils {

	/**
	 * Stays null until the first isDebugBuild call, then holds the result, so later calls skip
	 * reflection.
	 */
	private static Boolean debugBuild;

	public static boolean isDebugBuild(Context context) {
		if (debugBuild != null)
			return debugBuild;

		try {
			Class<?> buildConfigClass = Class.forName(context.getPackageName() + ".BuildConfig");
			Field buildConfigDebugField = buildConfigClass.getDeclaredField("DEBUG");
			buildConfigDebugField.setAccessible(true);
			// Comparing with equals(true) boxes true, so the answer is true only when the field
			// holds a Boolean true.
			debugBuild = buildConfigDebugField.get(null).equals(true);
		} catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
			Logger.v(e);
			// A failed lookup is also cached as false, so it is never tried again.
			debugBuild = false;
		}

		return debugBuild;
	}

	public static void turnScreenOn(Activity activity) {
		turnScreenOn(activity, false);
	}

	public static void turnScreenOn(Activity activity, boolean keepScreenOn) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		if (keepScreenOn)
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
