/*
 * Checked failure from a serializer, carrying a description and the underlying cause.
 */
package com.evratia.analytics.logging.transport;

public class SerializerException extends Exception {

	public SerializerException(String error, Throwable e) {
		super(error, e);
	}
	
}
