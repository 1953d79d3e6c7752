/*
 * Callback taking no argument and returning nothing.
 */
package net.zenvevik.core.functions;

public interface Action0 {
	void run();
}
