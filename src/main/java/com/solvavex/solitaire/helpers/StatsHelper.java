/*
 * Persists app-wide statistics and flags in the private "stats" preferences file: first and last
 * launch times in epoch milliseconds, whether terms were shown, the last launched version code and
 * rate-prompt state. setAppLaunch writes the launch times, and the install-time getters derive
 * seconds from the first one.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavex.solitaire.utils.TimeUtil;

import net.zenvevik.android.utils.PlatformUtils;

public class StatsHelper {
	private static final String PREFS_STATS = "stats";

	// user stats prefs
	private static final String PREF_MILIS_FIRST_APP_LAUNCH = "first_app_launch_milis_sales"; // indicates when the player installs the app, milis;
	private static final String PREF_MILIS_LAST_APP_LAUNCH = "last_app_launch_milis_sales"; // indicates when the player last launched the app, milis;

	/* flags*/
	private static final String PREF_LAST_LAUNCHED_VERSION = "last_launch_version";
	private static final String PREF_IS_SHOWN_TERMS = "is_shown_terms_to_player";
	private static final String PREF_APP_RATED = "app_rated";
	private static final String PREF_NEXT_RATE_PROMPT = "next_rate_prompt";

	/**
	 * Returns -1 when the context is null or no launch was ever recorded, and callers treat any
	 * negative value as unknown.
	 */
	public static long getPrefMilisFirstAppLaunch (final Context context) {
		if (context == null) {
			return -1;
		}
		SharedPreferences prefs = getSharedPrefs(context);
		return prefs.getLong(PREF_MILIS_FIRST_APP_LAUNCH, -1);
	}

	/**
	 * An unknown first launch gives 0 rather than a negative number of seconds.
	 */
	public static long getAppInstallUtcTimeSeconds (final Context context) {
		final long first = getPrefMilisFirstAppLaunch(context);
		if (first < 0) {
			return 0;
		}
		return TimeUtil.msToSeconds(first);
	}

	private static void setPrefMiliFirstAppLaunch (final long app_launch_time, final Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences prefs = getSharedPrefs(context);
		prefs.edit().putLong(PREF_MILIS_FIRST_APP_LAUNCH, app_launch_time).apply();
	}

	private static void setPrefMiliLastAppLaunch (final long app_launch_time, final Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences prefs = getSharedPrefs(context);
		prefs.edit().putLong(PREF_MILIS_LAST_APP_LAUNCH, app_launch_time).apply();
	}

	public static long getPrefMilisLastAppLaunch (final Context context) {
		if (context == null) {
			return -1;
		}
		SharedPreferences prefs = getSharedPrefs(context);
		return prefs.getLong(PREF_MILIS_LAST_APP_LAUNCH, -1);
	}

	/**
	 * Unlike the launch-time accessors, the flag methods need a non-null context.
	 */
	public static boolean isTermsShownToPlayer (final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_STATS, Context.MODE_PRIVATE);
		return prefs.getBoolean(PREF_IS_SHOWN_TERMS, false);
	}

	public static void setTermsShownToPlayer (final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_STATS, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(PREF_IS_SHOWN_TERMS, true).apply();
	}

	/**
	 * The first-launch value is written only while it still reads -1, so the earliest call wins,
	 * while the last-launch value is overwritten each time. Example: calls with 1000 then 5000
	 * leave first at 1000 and last at 5000.
	 */
	public static void setAppLaunch (final long app_launch_time, final Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences prefs = getSharedPrefs(context);

		long prefs_time = getPrefMilisFirstAppLaunch(context);
		if (prefs_time < 0) {
			setPrefMiliFirstAppLaunch(app_launch_time, context);
		}
		setPrefMiliLastAppLaunch(app_launch_time, context);
	}

	public static long getSecondsSinceInstall (final Context context) {
		final long pref_time = getPrefMilisFirstAppLaunch(context);
		// With nothing recorded, pref_time is -1 and the result is 0.
		if (pref_time < 0) {
			return 0;
		}
		long delta = System.currentTimeMillis() - pref_time;
		// A first launch later than now, for example after the clock was set back, gives a
		// negative delta, which is clamped to 0.
		if (delta < 0) {
			return 0;
		}
		return TimeUtil.msToSeconds(delta);
	}

	private static SharedPreferences getSharedPrefs (final Context context) {
		return context.getSharedPreferences(PREFS_STATS, Context.MODE_PRIVATE);
	}


	/**
	 * True until setLastLaunchedVersion first stores a version code, because the 0 default marks
	 * that nothing was stored.
	 */
	public static boolean isFirstRun (final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_STATS, Context.MODE_PRIVATE);
		final int last = prefs.getInt(PREF_LAST_LAUNCHED_VERSION, 0);
		return last == 0;
	}

	public static void setLastLaunchedVersion (final Context context) {
		final int versionCode = PlatformUtils.getApplicationVersionCode(context);
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_STATS, Context.MODE_PRIVATE);
		prefs.edit().putInt(PREF_LAST_LAUNCHED_VERSION, versionCode).apply();
	}

	/**
	 * Reads the key that setLastLaunchedVersion overwrites, so it returns the latest stored
	 * version code, or 0 if none.
	 */
	public static int getFirstLaunchVersionCode (final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_STATS, Context.MODE_PRIVATE);
		return prefs.getInt(PREF_LAST_LAUNCHED_VERSION, 0);
	}

	/*
	* Rate app
	* */
	public static boolean shouldShowRateDialog (final Context context) {
		// Each call decrements and saves a countdown whose absent value is 1. The first call goes
		// to 0, resets to 5 and returns true; the next four store 4, 3, 2, 1 and return false; the
		// fifth resets to 5 and returns true again. Once setAppRated(true) is stored, it returns
		// false without touching the countdown.
		if (context == null) {
			return false;
		}

		final SharedPreferences prefs = context.getSharedPreferences(PREFS_STATS, Context.MODE_PRIVATE);
		final boolean alreadyRated = prefs.getBoolean(PREF_APP_RATED, false);
		if (alreadyRated) {
			return false;
		}

		final int nextCountdown = 5;

		int nextPrompt = prefs.getInt(PREF_NEXT_RATE_PROMPT, 1);
		--nextPrompt;
		if (nextPrompt <= 0) {
			nextPrompt = nextCountdown;
		}

		prefs.edit().putInt(PREF_NEXT_RATE_PROMPT, nextPrompt).apply();
		return nextPrompt == nextCountdown;
	}

	public static void setAppRated (final Context context, final boolean rated) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_STATS, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(PREF_APP_RATED, rated).apply();
	}
}
