/*
 * Destination for log messages: it is configured once through init, then given each message
 * through emit.
 */
package com.evratia.analytics.logging.transport;

import com.evratia.analytics.logging.LoggerConfig;
import com.evratia.analytics.logging.message.Message;

public interface Transport {
    public void init(LoggerConfig config);
    public void emit(Message message);
}
