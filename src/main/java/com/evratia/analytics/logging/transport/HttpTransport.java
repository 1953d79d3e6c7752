/*
 * Sends each message as an HTTP POST. BaseTransport.emit serializes the message to a string using
 * the static table below, and emitSerializedMessage writes its UTF-8 bytes to the endpoint URL
 * that init read from configuration. init must run before any emit, because it sets the URL every
 * send uses. Each send opens its own connection, and I/O failures are logged rather than thrown,
 * so a caller of emit does not see a network error.
 */
package com.evratia.analytics.logging.transport;

import com.evratia.analytics.logging.LoggerConfig;
import com.evratia.analytics.logging.message.ErrorMessage;
import com.evratia.analytics.logging.message.GameActionMessage;
import com.evratia.analytics.logging.message.InstallMessage;
import com.evratia.analytics.logging.message.LikeMessage;
import com.evratia.analytics.logging.message.Message;
import com.evratia.analytics.logging.message.PageViewMessage;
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
import com.evratia.analytics.logging.transport.http.PageViewMessageSerializer;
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

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpTransport extends BaseTransport<String> {
	
	/**
	 * Config key whose value init reads and later passes to new URL, so it must hold a full
	 * endpoint URL.
	 */
	public static final String PROPERTY_TRANSPORT_HOST = "com.evratia.analytics.logging.transport.HttpTransport.url";
	private static final Logger LOGGER = Logger.getLogger(HttpTransport.class.getName());
	/**
	 * Same entries as the debug transport's table plus PageViewMessage. Lookup is by exact class,
	 * and the map is read-only after the class loads.
	 */
	private static final Map<Class,Serializer<? extends Message,String>> SERIALIZERS;
	static {
		Map<Class,Serializer<? extends Message,String>> serializers = new HashMap<Class,Serializer<? extends Message,String>>();
		serializers.put(Message.class, new MessageSerializer());
		serializers.put(ErrorMessage.class, new ErrorMessageSerializer());
		serializers.put(GameActionMessage.class, new GameActionMessageSerializer());
		
		serializers.put(InstallMessage.class, new InstallMessageSerializer());
		
		serializers.put(PageViewMessage.class, new PageViewMessageSerializer());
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
		SERIALIZERS = Collections.unmodifiableMap(serializers);
	}
	
	/**
	 * Null until init runs; every send reads it.
	 */
	private String _httpUrl;

	@Override
	public void init(LoggerConfig config) {
		_httpUrl = config.getConfig(PROPERTY_TRANSPORT_HOST);
		LOGGER.log(Level.INFO, "Using HTTP endpoint: " + _httpUrl);
	}

	@Override
	protected void emitSerializedMessage(String serializedMessage) {
		HttpURLConnection conn = null;
		try {
			// Content-Length must count bytes, not chars. A payload of the single character é is 1
			// char but 2 UTF-8 bytes, so the header says 2.
			byte[] bytes = serializedMessage.getBytes("UTF-8");
			conn = (HttpURLConnection)new URL(_httpUrl).openConnection();
			
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// A redirect response is not followed, so the body is only ever posted to the
			// configured URL.
			conn.setInstanceFollowRedirects(false);
			conn.setUseCaches(false);
			
			// The string is sent as-is under this content type, so the serializers must already
			// produce text in that encoding.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", Integer.toString(bytes.length));
			
			// write bytes
			conn.getOutputStream().write(bytes);
			
		} catch (IOException e) {
			// Covers encoding, URL, connection and write failures. The message is dropped, not
			// retried.
			LOGGER.log(Level.SEVERE, "could not send message", e);
		} finally {
			if (conn != null) {
				try {
					// Closing the request body stream finishes the write before the response is
					// requested below.
					conn.getOutputStream().close();
				} catch (IOException e) {
					LOGGER.log(Level.WARNING, "could not close output stream", e);
				}
				try {
					// Asking for the input stream makes the connection read the response, which is
					// what completes the exchange. An error status such as 404 or 500 makes
					// getInputStream throw, and that is logged here as a warning.
					conn.getInputStream().close();
				} catch (IOException e) {
					LOGGER.log(Level.WARNING, "could not close intput stream", e);
				}
			}
		}
		
	}

	@Override
	protected Map<Class, Serializer<? extends Message, String>> getSerializers() {
		// Returns the shared read-only table.
		return SERIALIZERS;
	}
	

}
