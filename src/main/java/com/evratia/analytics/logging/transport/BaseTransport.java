/*
 * Template for transports: emit looks up a serializer by the message's runtime class in the
 * subclass's map, serializes the message, then hands the output to emitSerializedMessage. A
 * missing serializer or a SerializerException is logged as a warning and the message is dropped.
 */
package com.evratia.analytics.logging.transport;

import com.evratia.analytics.logging.LoggerConfig;
import com.evratia.analytics.logging.message.Message;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BaseTransport<OutputType> implements Transport {
	
	private static final Logger LOGGER = Logger.getLogger(BaseTransport.class.getName());
	
	@Override
	public void init(LoggerConfig config) {
	}

	@Override
	public void emit(Message message) {
		try {
			Serializer<Message, OutputType> serializer = getSerializer(message);
			if (serializer == null) {
				LOGGER.log(Level.WARNING, "No message serializer for: " + message);
			} else {
				emitSerializedMessage(serializer.serialize(message));
			}
		} catch (SerializerException e) {
			LOGGER.log(Level.WARNING, "could not serialize message: " + message, e);
		}
	}

	protected Serializer<Message, OutputType> getSerializer(Message message) {
		// The lookup is by exact class, so a subclass of a mapped type gets no serializer unless
		// it has its own key.
		return (Serializer<Message, OutputType>) getSerializers().get(message.getClass());
	}
	
	protected abstract void emitSerializedMessage(OutputType serializedMessage);
	protected abstract Map<Class,Serializer<? extends Message,OutputType>> getSerializers();

}
