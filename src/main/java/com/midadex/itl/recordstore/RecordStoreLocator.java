package com.midadex.itl.recordstore;

import com.midadex.itl.service.ServiceLocator;
import com.midadex.itl.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.xml.namespace.QName;

/**
 * Locates the Record Store.
 *
 * @see ServiceLocator
 */
public class RecordStoreLocator extends ServiceLocator<RecordStore> {

    /**
     * The name of the java system property that can be used to set the
     * full class name of the RecordStoreLocator implementation to use. 
     * By default, {@code RecordStoreLocator} is used.
     */
    public static final String RECORD_STORE_LOCATOR_CLASS_NAME = "com.midadex.itl.recordstore.classname.locator";

    /**
     * Creates the RecordStoreLocator to be used. 
     * If the {@code com.midadex.itl.recordstore.RecordStoreLocator.RECORD_STORE_LOCATOR_CLASS_NAME}
     * Java system property is not defined, uses the {@code RecordStoreLocator}
     * implementation.
     * 
     * @param  host          The Record Store host name.
     * @param  port          The Record Store port number.
     * @param  instanceName  The Record Store instance name.
     * @return A new RecordStoreLocator implementation.
     */
    public static RecordStoreLocator create(String host, int port, String instanceName) {
        // Any reflective failure below is only logged, so create always returns a locator and
        // never null.
        Logger logger = Logger.getLogger(RecordStoreLocator.class);
        String classname = System.getProperty(RECORD_STORE_LOCATOR_CLASS_NAME);
        // A missing property and an empty value are treated the same: both go straight to the
        // default locator.
        if (classname != null && classname.length() > 0) {
            try {
                Class<?> clazz = Class.forName(classname);
                // The custom class must have a public constructor taking (String, int, String) in
                // this order. getConstructor finds public constructors only; otherwise
                // NoSuchMethodException sends creation to the default.
                Constructor<?> constructor = clazz.getConstructor(String.class, int.class, String.class);
                // The cast is not among the caught exceptions, so a class that is not a
                // RecordStoreLocator throws ClassCastException out of create.
                return (RecordStoreLocator)constructor.newInstance(host, port, instanceName);
            } catch (ClassNotFoundException e) {
                logger.warn("Error creating Recordstore locator class (" + classname + "), using default locator", e);
            } catch (SecurityException e) {
                logger.warn("Error creating Recordstore locator class (" + classname + "), using default locator", e);
            } catch (NoSuchMethodException e) {
                logger.warn("Error creating Recordstore locator class (" + classname + "), using default locator", e);
            } catch (InstantiationException e) {
                logger.warn("Error creating Recordstore locator class (" + classname + "), using default locator", e);
            } catch (IllegalAccessException e) {
                logger.warn("Error creating Recordstore locator class (" + classname + "), using default locator", e);
            } catch (InvocationTargetException e) {
                // This wraps an exception thrown inside the custom constructor itself; it is
                // logged as the cause.
                logger.warn("Error creating Recordstore locator class (" + classname + "), using default locator", e);
            }
        } 
        
        return new RecordStoreLocator(host, port, instanceName);
    }

    /**
     * Constructor.  Takes a host name, a port number, and an instance name so
     * it can construct the Record Store URL.
     *
     * @param host      The Record Store host name.
     * @param port      The Record Store port number.
     * @param instance  The Record Store instance name.
     */
    protected RecordStoreLocator(String host, int port, String instance) {
        super(host, port, instance);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected QName getPortName() {
        // Same namespace as the package-level XmlSchema, so the port, service and payload elements
        // share one namespace.
        return new QName("http://recordstore.itl.midadex.com/", "RecordStorePort");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<RecordStore> getServiceClass() {
        return RecordStore.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected QName getServiceName() {
        return new QName("http://recordstore.itl.midadex.com/", "RecordStoreService");
    }

}
