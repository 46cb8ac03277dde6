package com.midadex.itl.service;

import com.midadex.itl.util.Logger;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * This registry is used to hold running in-JVM instances of Web services for
 * the purposes of using the in-JVM transport with CXF.
 *
 */
public class LocalServiceRegistry {

    /**
     * The single instance of the Registry
     */
    private final static LocalServiceRegistry INSTANCE = new LocalServiceRegistry();

    /**
     * Logger for this class
     */
    private final Logger mLogger = Logger.getLogger(getClass());

    /**
     * The internal map used to hold the registered services.
     */
    private final Map<String, Object> mServices = Maps.newHashMap();

    /**
     * Get the registry instance.
     *
     * @return the registry instance
     */
    public static LocalServiceRegistry getInstance() {
        // One registry is shared by every caller in this class loader; services registered by one
        // component are visible to all locators.
        return INSTANCE;
    }

    /**
     * Private; use getInstance() instead.
     */
    private LocalServiceRegistry() {
        // Do nothing.
    }

    /**
     * Check to see if a service is in the Registry.
     *
     * @param serviceName the serviceName
     * @return true if there is a service with the given name in the Registry
     */
    public synchronized boolean hasService(String serviceName) {
        return mServices.containsKey(serviceName);
    }

    /**
     * Get a running Web service instance by name.
     *
     * @param serviceName the name of the service to get
     * @return the running instance
     * @throws IllegalArgumentException if the requested service cannot be
     * found in the Registry
     */
    public synchronized Object getService(String serviceName) {
        // A null result is reported as not found, so a name registered with a null service passes
        // hasService but makes getService throw.
        Object ret = mServices.get(serviceName);
        if (ret == null) {
            throw new IllegalArgumentException("Service not found: " + serviceName);
        }
        return ret;
    }

    /**
     * Register a service with the given name in the Registry.
     *
     * @param serviceName the name to bind to the Web service instance
     * @param service the service instance to bind to the given name
     */
    synchronized void registerService(String serviceName, Object service) {
        mLogger.debug("Registering service " + serviceName);
        // Registering a name again silently replaces the earlier instance. Every method is
        // synchronized because the HashMap is not thread-safe.
        mServices.put(serviceName, service);
    }

    /**
     * Unregister a service from the Registry.
     *
     * @param serviceName the name of the service to unregister
     */
    synchronized void unregisterService(String serviceName) {
        mLogger.debug("Unregistering service " + serviceName);
        // Removing a name that was never registered does nothing.
        mServices.remove(serviceName);
    }

}
