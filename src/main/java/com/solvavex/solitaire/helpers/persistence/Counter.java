/*
 * Keeps an int count under one key of a private preferences file and reports when the count is
 * first touched or wraps around. The file name is read from a SharedPreferencesHelper once at
 * construction, or given directly, and defaultValue is both the starting count and the value
 * restored on wrap.
 */
package com.solvavex.solitaire.helpers.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class Counter {
	private final String fileName;
	private final String prefName;
	private final int defaultValue;
	private final int resetValue;

	public Counter(SharedPreferencesHelper sharedPrefs, String prefName, int defaultValue, int resetValue) {
		this.fileName = sharedPrefs.getFile();
		this.prefName = prefName;
		this.defaultValue = defaultValue;
		this.resetValue = resetValue;
	}

	public Counter(SharedPreferencesHelper sharedPrefs, String prefName, int resetValue) {
		this.fileName = sharedPrefs.getFile();
		this.prefName = prefName;
		this.defaultValue = 0;
		this.resetValue = resetValue;
	}

	public Counter(String fileName, String prefName, int defaultValue, int resetValue) {
		this.fileName = fileName;
		this.prefName = prefName;
		this.defaultValue = defaultValue;
		this.resetValue = resetValue;
	}

	public boolean inc(final Context context) {
		return inc(context, 1);
	}

	public int getCount(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return prefs.getInt(prefName, defaultValue);
	}

	/**
	 * Returns true when the key was absent before this call, or when the new count reaches
	 * resetValue and defaultValue is stored instead. Example with default 0 and reset 3: the first
	 * call stores 1 and returns true, the next stores 2 and returns false, and the third wraps to
	 * 0 and returns true.
	 */
	public boolean inc(final Context context, int amount) {
		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		final boolean isNew = !prefs.contains(prefName);

		int count = prefs.getInt(prefName, defaultValue);
		count += amount;
		boolean cycleReset = false;

		if (count >= resetValue) {
			cycleReset = true;
			count = defaultValue;
		}

		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(prefName, count).apply();

		return isNew || cycleReset;
	}
}
