/*
 * Logs a failed condition as a RuntimeException to crash reporting rather than throwing it.
 */
package com.solvavex.build;

import com.solvavex.solitaire.analytics.AnalyticsHelper;

public class Assert {

	public static void True(boolean cond, String msg) {
		if (!cond) {
			AnalyticsHelper.logCrashlyticsException(new RuntimeException(msg));
		}
	}

	public static void False(boolean cond, String msg) {
		True(!cond, msg);
	}
}
