package com.solvavex.async;

/**
 * Receives the result of an asynchronous request
 *
 * @param <R> result type
 */
public interface AsyncCallback<R> {
	/**
	 * Takes the result as produced; nothing here rules out a null result.
	 */
	void onFinish(R result);
}
