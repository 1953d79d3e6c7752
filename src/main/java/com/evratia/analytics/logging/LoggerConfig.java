package com.evratia.analytics.logging;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Loads config from ry.analytics.properties. Can override values by passing {@code Map<String, String>}
 * with the overriding values. Allows access to config values.
 *
 */
public class LoggerConfig {

    private final static java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(LoggerConfig.class.getName());

    private final Properties properties = new Properties();

    /**
     * Instantiate with config from ry.analytics.properties
     */
    public LoggerConfig() {
        // Declared outside the try so the finally block can close it.
        InputStream is = null;
        try {
            is = LoggerUtil.class.getClassLoader().getResourceAsStream(Logger.PROPERTIES_FILENAME);
            // Without the file the properties stay empty and every lookup falls back to its
            // default.
            if (is == null) {
                LOGGER.log(Level.WARNING, "could not find " + Logger.PROPERTIES_FILENAME);
            }
            else {
                properties.load(is);
            }
        }
        catch (IOException e) {
            // A read failure keeps whatever was loaded before the error; construction never fails.
            LOGGER.log(Level.WARNING, "could not read properties file", e);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "could not close input stream", e);
                }
            }
        }
    }

    /**
     * Instantiate with config from ry.analytics.properties overridden by given values.
     *
     * By default, no transports are activated. Activate using at minimum the following:
     * <ul>
     *     <li>ry.analytics.transports</li>
     * </ul>
     *
     * @param overrideValues Custom values provided by end user
     */
    public LoggerConfig(Map<String, String> overrideValues) {
        // Loads the file first so the overrides below replace file values key by key.
        this();
        for (String k : overrideValues.keySet()) {
            // Properties.setProperty rejects a null value, so a null entry in the map throws here.
            properties.setProperty(k, overrideValues.get(k));
        }
    }

    /**
     * Retrieve the value of a config parameter based on key name
     *
     * @param key String
     * @return String, null if the key is not found
     */
    public String getConfig(String key) {
        return properties.getProperty(key);
    }

    /**
     * Retrieve the value of a config parameter based on key name
     *
     * @param key String
     * @param defaultValue String
     * @return String, defaultValue if the key is not found
     */
    public String getConfig(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Retrieve the value of a config parameter based on key name
     *
     * @param key String
     * @param defaultValue int
     * @return int, defaultValue if the key is not found
     */
    public int getConfig(String key, int defaultValue) {
        try {
            String value = properties.getProperty(key);
            if (value != null) {
                // Leading or trailing spaces make parseInt fail, which falls through to the
                // default.
                return Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            LOGGER.log(Level.WARNING, "could not parse value for: " + key, e);
        }
        // Reached when the key is absent or its value is not a valid int.
        return  defaultValue;
    }

    /**
     * Retrieve the value of a config parameter based on key name
     *
     * @param key String
     * @param defaultValue long
     * @return long, defaultValue if the key is not found
     */
    public long getConfig(String key, long defaultValue) {
        try {
            String value = properties.getProperty(key);
            if (value != null) {
                // Values outside the long range also throw and fall back to the default.
                return Long.parseLong(value);
            }
        } catch (NumberFormatException e) {
            LOGGER.log(Level.WARNING, "could not parse value for: " + key, e);
        }
        return  defaultValue;
    }
}
