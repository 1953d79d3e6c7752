/*
 * Debug transport that turns messages into strings with the same serializer classes the HTTP
 * transport uses, then writes each result to the java.util.logging log at INFO instead of sending
 * it anywhere. The serializer table is built once when the class loads and is shared by every
 * instance. BaseTransport.emit picks an entry by the message's class and passes the resulting
 * string to emitSerializedMessage. It keeps the inherited no-op init, so it needs no
 * configuration.
 */
package com.evratia.analytics.logging.transport;

import com.evratia.analytics.logging.message.ErrorMessage;
import com.evratia.analytics.logging.message.GameActionMessage;
import com.evratia.analytics.logging.message.InstallMessage;
import com.evratia.analytics.logging.message.LikeMessage;
import com.evratia.analytics.logging.message.Message;
import com.evratia.analytics.logging.message.PaymentMessage;
import com.evratia.analytics.logging.message.ShareMessage;
import com.evratia.analytics.logging.message.SocialHeartbeatMessage;
import com.evratia.analytics.logging.message.SocialMessage;
import com.evratia.analytics.logging.message.StepTimingMessage;
import com.evratia.analytics.logging.message.TutorialMessage;
import com.evratia.analytics.logging.message.UserAttribute;
import com.evratia.analytics.logging.message.VirtualCurrencyMessage;
import com.evratia.analytics.logging.message.VisitMessage;
import com.evratia.analytics.logging.message.WarningMessage;
import com.evratia.analytics.logging.transport.http.ErrorMessageSerializer;
import com.evratia.analytics.logging.transport.http.GameActionMessageSerializer;
import com.evratia.analytics.logging.transport.http.InstallMessageSerializer;
import com.evratia.analytics.logging.transport.http.LikeMessageSerializer;
import com.evratia.analytics.logging.transport.http.MessageSerializer;
import com.evratia.analytics.logging.transport.http.PaymentMessageSerializer;
import com.evratia.analytics.logging.transport.http.ShareMessageSerializer;
import com.evratia.analytics.logging.transport.http.SocialHeartbeatMessageSerializer;
import com.evratia.analytics.logging.transport.http.SocialMessageSerializer;
import com.evratia.analytics.logging.transport.http.StepTimingMessageSerializer;
import com.evratia.analytics.logging.transport.http.TutorialMessageSerializer;
import com.evratia.analytics.logging.transport.http.UserAttributeSerializer;
import com.evratia.analytics.logging.transport.http.VirtualCurrencyMessageSerializer;
import com.evratia.analytics.logging.transport.http.VisitMessageSerializer;
import com.evratia.analytics.logging.transport.http.WarningMessageSerializer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class DebugTransport extends BaseTransport<String> {

	private static final Logger LOGGER = Logger.getLogger(DebugTransport.class.getName());
	
	/**
	 * Keyed by concrete message class, shared by all instances, and impossible to modify once the
	 * static block has finished.
	 */
	private static final Map<Class,Serializer<? extends Message,String>> SERIALIZERS;
	static {
		Map<Class,Serializer<? extends Message,String>> serializers = new HashMap<Class,Serializer<? extends Message,String>>();
		// This key matches only a message whose runtime class is exactly Message. It is not a
		// fallback for unlisted subclasses, which emit logs as having no serializer.
		serializers.put(Message.class, new MessageSerializer());
		serializers.put(ErrorMessage.class, new ErrorMessageSerializer());
		serializers.put(GameActionMessage.class, new GameActionMessageSerializer());
		
		serializers.put(InstallMessage.class, new InstallMessageSerializer());
		
		serializers.put(PaymentMessage.class, new PaymentMessageSerializer());
		serializers.put(SocialMessage.class, new SocialMessageSerializer());
		serializers.put(StepTimingMessage.class, new StepTimingMessageSerializer());
		serializers.put(TutorialMessage.class, new TutorialMessageSerializer());
		
		serializers.put(VirtualCurrencyMessage.class, new VirtualCurrencyMessageSerializer());
		serializers.put(VisitMessage.class, new VisitMessageSerializer());
		serializers.put(WarningMessage.class, new WarningMessageSerializer());
		serializers.put(UserAttribute.class, new UserAttributeSerializer());
		serializers.put(LikeMessage.class, new LikeMessageSerializer());
		serializers.put(ShareMessage.class, new ShareMessageSerializer());
		serializers.put(SocialHeartbeatMessage.class, new SocialHeartbeatMessageSerializer());

		// Wrapping blocks any later put. A new message type needs its own line above, or its
		// messages are dropped with a warning.
		SERIALIZERS = Collections.unmodifiableMap(serializers);
	}
	
	@Override
	protected void emitSerializedMessage(String serializedMessage) {
		// Whether this appears depends on the logging configuration. If INFO is filtered out for
		// this logger, the serialized message is lost without notice.
		LOGGER.info(serializedMessage);
	}
	
	@Override
	protected Map<Class, Serializer<? extends Message, String>> getSerializers() {
		// Returns the shared map itself on every call, with no per-call allocation.
		return SERIALIZERS;
	}
	

}
