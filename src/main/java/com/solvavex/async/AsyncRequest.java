package com.solvavex.async;

/**
 * Work run in background by {@link GenericTask}
 *
 * @param <R> result type
 */
public interface AsyncRequest<R> {
	/**
	 * Runs off the main thread, so it must not touch views.
	 */
	R execute();
}
