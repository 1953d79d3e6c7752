/*
 * Builds the set of transports a logger emits to, from a comma-separated list of class names in
 * the config. Each name is loaded by reflection, created through its public no-argument
 * constructor and handed the same config through init. It is kept only if each of those steps
 * succeeds; the checked failures are logged and the name is skipped. The returned set is
 * read-only.
 */
package com.evratia.analytics.logging;

import com.evratia.analytics.logging.transport.Transport;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * Helper class to retrieve the transports from config.
 *
 */
public class LoggerUtil {

    private final static java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(LoggerUtil.class.getName());

    /**
     * Instantiates and initialises each transport class listed in ry.analytics.transports.
     *
     * @param config Config holding the transport list and transport settings
     * @return Unmodifiable set of the transports that could be loaded
     */
    public static Set<Transport> getTransports(LoggerConfig config) {

        Set<Transport> drivers = new HashSet<Transport>();
        // A missing key falls back to the empty string, which splits into one blank entry and so
        // yields an empty set.
        String messageTransports = config.getConfig("ry.analytics.transports", "");
        String[] classNames = messageTransports.split(",");
        for (String className : classNames) {
            // Spaces around names are dropped, so "a.B , ,c.D" gives a.B and c.D; the blank middle
            // entry is skipped below.
            className = className.trim();
            if (className.equals("")) {
                continue;
            }
            try {
                Class<?> aClass = Class.forName(className);
                Constructor<?> constructor = aClass.getConstructor();
                // A class that is not a Transport makes cast throw ClassCastException, which is
                // not among the catches below.
                Transport instance = Transport.class.cast(constructor.newInstance());
                instance.init(config);
                drivers.add(instance);
                LOGGER.log(Level.INFO, "Added analytics transport: " + className);
            } catch (ClassNotFoundException e) {
                LOGGER.log(Level.WARNING, "could not load driver: " + className, e);
            } catch (InstantiationException e) {
                LOGGER.log(Level.WARNING, "could not instantiate: " + className, e);
            } catch (IllegalAccessException e) {
                LOGGER.log(Level.WARNING, "could not instantiate: " + className, e);
            } catch (InvocationTargetException e) {
                LOGGER.log(Level.WARNING, "could not instantiate: " + className, e);
            } catch (NoSuchMethodException e) {
                LOGGER.log(Level.WARNING, "could not instantiate: " + className, e);
            }
        }
        LOGGER.log(Level.INFO, drivers.size() + " transports added to analytics logger");
        return Collections.unmodifiableSet(drivers);
    }
}
