/*
 * Returns the first non-null argument; throws NullPointerException when all are null or none are
 * given.
 */
package net.zenvevik.core.utils;

@SuppressWarnings("unused")
public class Objects {

	@SafeVarargs
	public static <T> T firstNotNull(T... values) {
		for (T value : values) {
			if (value != null) return value;
		}
		throw new NullPointerException("All provided values are null");
	}
}
