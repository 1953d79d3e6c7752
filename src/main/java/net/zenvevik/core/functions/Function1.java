/*
 * Function from one value of type T to a result of type R.
 */
package net.zenvevik.core.functions;

public interface Function1<T, R> {
	R call(T value);
}
