package com.evratia.analytics.logging;

import com.evratia.analytics.logging.message.Message;
import com.evratia.analytics.logging.message.MessageException;
import com.evratia.analytics.logging.transport.Transport;

import java.util.Set;
import java.util.logging.Level;

/**
 * Simple logger implementation - does not require additional dependency (i.e AsyncTask<Params, Progress, Result> req for Android).
 *
 */
public class SimpleLogger implements Logger {

    private final static java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(SimpleLogger.class.getName());

    /**
     * Volatile so the double-checked lock below publishes a fully built instance.
     */
    private static volatile Logger INSTANCE;
    /**
     * Reads config only from the properties file; no override is possible here.
     */
    private final Set<Transport> transports = LoggerUtil.getTransports(new LoggerConfig());

    /**
     * Singleton.
     *
     * @return same instance
     */
    public static Logger getLogger() {
        if (INSTANCE == null) {
            synchronized (SimpleLogger.class) {
                // Checked again inside the lock because another thread may have created it while
                // this one waited.
                if (INSTANCE == null) {
                    INSTANCE = new SimpleLogger();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Given the message, immediately try to send to logging endpoint.
     * <br>
     * The {@link Message#validate()} method will be called, but no other pre-processing will be done. No post-processing
     * logic will be implemented if sending fails.
     *
     * @param message Message to send
     */
    @Override
    public void send(Message message) {
        // Runs on the caller's thread and blocks until every transport returns.
        try {
            message.validate();
            for (Transport transport : transports) {
                try {
                    transport.emit(message);
                }
                catch (Exception e) {
                    // Catches any exception so one failing transport cannot stop the others.
                    LOGGER.log(Level.SEVERE, e.toString(), e);
                }
            }
        } catch (MessageException e) {
            // Validation failures are logged, not thrown to the caller.
            LOGGER.log(Level.WARNING, e.toString(), e);
        }
    }
}
