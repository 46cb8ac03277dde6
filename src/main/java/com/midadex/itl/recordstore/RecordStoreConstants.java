package com.midadex.itl.recordstore;

/**
 * Contains constants associated with Record Store.
 */
public class RecordStoreConstants {
    /** XML namespace for Record Store XMLs. */
    public static final String XML_NAMESPACE = "http://recordstore.itl.midadex.com/";

    /** Port type name for Record Store. */
    public static final String PORT_TYPE_NAME = "RecordStore";

    /** Service name for the service using the Record Store protocol. */
    public static final String SERVICE_NAME = "RecordStoreService";

    /** Port name for a web service implementing the Record Store protocol. */
    public static final String PORT_NAME = "RecordStorePort";

    /** The component type name for a RecordStore type service. */
    public static final String COMPONENT_TYPE_NAME = "RecordStore";
}
