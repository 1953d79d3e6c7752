package com.evratia.analytics.logging;

import com.evratia.analytics.logging.message.Message;
import com.evratia.analytics.logging.transport.Transport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Lightweight Android analytics logger. Messages are sent in the background
 * through {@link android.os.AsyncTask}.
 *
 */
public class AndroidLogger implements Logger {
    /**
     * Map of HTTP endpoints to instances.
     * <br>
     * Null key represents default endpoint, which is specified by config file.
     */
    private static final Map<String, Logger> INSTANCES = new HashMap<String, Logger>();

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(AndroidLogger.class.getName());
    private final Set<Transport> transports;

    /**
     * Default instance using HTTP endpoint specified by config file.
     */
    public AndroidLogger() {
        transports = LoggerUtil.getTransports(new LoggerConfig());
    }

    /**
     * Custom endpoint instance.
     * <br>
     * Use {@link LoggerUtil#getTransports} if more flexibility is required.
     *
     * @param url Receiving endpoint for logs
     */
    public AndroidLogger(String url) {
        // The key must match the property name the HTTP transport reads; this override is layered
        // on top of the properties file, so other settings there still apply.
        Map<String, String> p = Collections.singletonMap("com.evratia.analytics.logging.transport.HttpTransport.url", url);
        transports = LoggerUtil.getTransports(new LoggerConfig(p));
    }

    /**
     * Get default instance.
     *
     * @return Singleton
     */
    public static Logger getLogger() {
        // Lookup and insert happen under one lock so two threads never create two default
        // instances.
        synchronized (INSTANCES) {
            if (!INSTANCES.containsKey(null)) {
                // A null key is allowed by HashMap and stands for the config-file endpoint.
                INSTANCES.put(null, new AndroidLogger());
            }
            return INSTANCES.get(null);
        }
    }

    /**
     * Get custom endpoint instance.
     *
     * @param url Receiving endpoint for logs
     *
     * @return Instance for given endpoint
     */
    public static Logger getLoggerWithHttpEndpoint(String url) {
        synchronized (INSTANCES) {
            // One instance per distinct url string; a null url shares the default instance's slot.
            if (!INSTANCES.containsKey(url)) {
                INSTANCES.put(url, new AndroidLogger(url));
            }
            return INSTANCES.get(url);
        }
    }

    @Override
    public void send(Message message) {
        // An AsyncTask runs only once, so each send needs a new task instance.
        new Send(transports).execute(message);
    }
}
