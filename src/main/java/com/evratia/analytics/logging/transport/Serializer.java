/*
 * Converts one message type into a transport's output form, signalling failure with
 * SerializerException.
 */
package com.evratia.analytics.logging.transport;

import com.evratia.analytics.logging.message.Message;

public interface Serializer<MessageType extends Message, OutputType> {

	public OutputType serialize(MessageType message)
		throws SerializerException;
	
}
