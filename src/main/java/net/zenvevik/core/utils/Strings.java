/*
 * Small string helpers for joining values, capitalizing, null and empty checks, equality that
 * tolerates null, and falling back to a default.
 */
package net.zenvevik.core.utils;

@SuppressWarnings("unused")
public class Strings {

	public static String join(String joinString, Object... objects) {
		// A null or empty array gives "". Null elements are appended as "null", so join(", ", "a",
		// null) gives "a, null".
		if (objects == null || objects.length == 0)
			return "";

		StringBuilder sb = new StringBuilder();
		sb.append(objects[0]);

		for (int i = 1; i < objects.length; i++) {
			sb.append(joinString);
			sb.append(objects[i]);
		}

		return sb.toString();
	}

	public static String capitalize(String value) {
		// Needs a non-empty string: "" throws StringIndexOutOfBoundsException. Only the first
		// character changes, so "aBC" gives "ABC".
		return value.substring(0, 1).toUpperCase() + value.substring(1);
	}

	public static boolean isNullOrEmpty(CharSequence src) {
		return src == null || src.length() == 0;
	}

	public static boolean isNullOrWhitespace(String src) {
		return isNullOrEmpty(src) || src.trim().length() == 0;
	}

	public static boolean isNullOrEqual(CharSequence src, CharSequence other) {
		// True for a null src; otherwise src.equals decides, which is false between different
		// CharSequence classes such as String and StringBuilder.
		return src == null || src.equals(other);
	}

	public static boolean isNotNullAndEqual(CharSequence src, CharSequence other) {
		return src != null && src.equals(other);
	}

	public static String valueOrDefault(CharSequence src, CharSequence defaultValue) {
		// An empty src also takes the default, and defaultValue must not be null.
		return isNullOrEmpty(src) ? defaultValue.toString() : src.toString();
	}
}
