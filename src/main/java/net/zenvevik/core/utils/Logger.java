/*
 * Writes messages to the Android log, tagging each one with the class, method and line of the
 * caller taken from the current stack trace. The static DEBUG_MODE switch silences e, d, i, v and
 * toast, but log itself does not check it. The variadic methods join their arguments with single
 * spaces before logging.
 */
package net.zenvevik.core.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Logger {

	/**
	 * Public and mutable, so it can be set directly or through setLoggingEnabled; it starts as
	 * true.
	 */
	public static boolean DEBUG_MODE = true;

	public static void setLoggingEnabled(boolean enabled) {
		DEBUG_MODE = enabled;
	}

	public static void e(Throwable e) {
		if (!DEBUG_MODE)
			return;
		Log.e(getCallerName(), e.getMessage(), e);
	}

	private static String buildMessage(Object... args) {
		// Needs at least one argument, or args[0] throws ArrayIndexOutOfBoundsException. Nulls
		// become "null", so ("a", 1, null) gives "a 1 null".
		String message = String.valueOf(args[0]);
		for (int i = 1; i < args.length; i++) {
			message += " " + args[i];
		}
		return message;
	}

	public static void toast(Context context, Object... args) {
		if (!DEBUG_MODE)
			return;
		String message = buildMessage(args);
		i(message);
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void e(Object... args) {
		if (!DEBUG_MODE)
			return;
		log(Log.ERROR, buildMessage(args));
	}

	public static void d(Object... args) {
		if (!DEBUG_MODE)
			return;
		log(Log.DEBUG, buildMessage(args));
	}

	public static void i(Object... args) {
		if (!DEBUG_MODE)
			return;
		log(Log.INFO, buildMessage(args));
	}

	public static void v(Object... args) {
		if (!DEBUG_MODE)
			return;
		log(Log.VERBOSE, buildMessage(args));
	}

	public static void log(int priority, String message) {
		Log.println(priority, getCallerName(), message);
	}

	private static String getCallerName() {
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		// Skips the first stack frames and then every Logger frame, so the tag names the first
		// method outside this class.
		for (int i = 2; i < st.length; i++) {
			if (!st[i].getClassName().equals(Logger.class.getName())) {
				return getTraceElementString(st[i]);
			}
		}
		// Gives an empty tag if no frame outside Logger is found.
		return "";
	}

	private static String getTraceElementString(StackTraceElement ste) {
		StringBuilder sb = new StringBuilder();
		sb.append(ste.getClassName());
		sb.append('.');
		sb.append(ste.getMethodName());
		if (ste.isNativeMethod()) {
			sb.append("(Native)");
		} else if (ste.getFileName() != null) {
			final int lineNumber = ste.getLineNumber();
			// A negative line number means unknown, so the tag then ends at the method name, as in
			// "com.x.Foo.bar" instead of "com.x.Foo.bar:42".
			if (lineNumber >= 0) {
				sb.append(':');
				sb.append(lineNumber);
			}
		}
		return sb.toString();
	}
}
