package com.evratia.analytics.logging;

import com.evratia.analytics.logging.message.Message;

/**
 * Implementation agnostic logger interface.
 *
 */
public interface Logger {
    /**
     * Looked up on the classpath by LoggerConfig; a missing file only logs a warning.
     */
    String PROPERTIES_FILENAME = "ry.analytics.properties";

    /**
     * Given the message, try to send it to the logging endpoint.
     *
     * @param message Message to send
     */
    void send(Message message);
}
