package com.solvavex.solitaire.helpers.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Helper class allowing storing state across app restarts and use it in a scope of a module.
 * Offers additional benefit of having a cooldown tracking functionality
 */
public class CooldownHelper {
	public static final long COOLDOWN_DAY = TimeUnit.DAYS.toMillis(1);
	public static final long COOLDOWN_WEEK = TimeUnit.DAYS.toMillis(7);

	private final String fileName;
	private final String prefName;

	public CooldownHelper(final String fileName, final String prefName) {
		this.fileName = fileName;
		this.prefName = prefName;
	}

	/**
	 * duration is added to the current time, so it must be a length such as COOLDOWN_DAY, not an
	 * absolute timestamp.
	 */
	public void start (final Context context, final long duration) {
		final long time = System.currentTimeMillis() + duration;
		setEndTime(context, time);
	}

	public void start (final Context context) {
		// Starts a cooldown of the default length of one day.
		start(context, COOLDOWN_DAY);
	}

	public boolean isExpired (final Context context) {
		final long endTime = getEndTime(context);
		// With no stored value the end time is 0, so a cooldown that was never started already
		// counts as expired.
		return System.currentTimeMillis() > endTime;
	}

	private long getEndTime (final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return prefs.getLong(prefName+"_end", 0);
	}

	private void setEndTime (final Context context, final long time) {
		final SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		prefs.edit().putLong(prefName+"_end", time).apply();
	}

	public void clear (final Context context) {
		// Sets the end to now; isExpired uses a strict comparison, so it turns true from the next
		// millisecond on.
		setEndTime(context, System.currentTimeMillis());
	}
}
