package com.midadex.itl.recordstore;

import javax.xml.ws.WebFault;

/**
 * JAX-WS maps this exception to the "recordStoreFault" fault and uses getFaultInfo as its detail
 * bean.
 */
@WebFault(name = "recordStoreFault")
public class RecordStoreException extends Exception {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    public static final long serialVersionUID = 20080324120603L;

    /**
     * The fault information as specified by JAX-WS for the RecordStore Web
     * Service.
     */
    private final RecordStoreFaultInfo mRecordStoreFaultInfo;

    /**
     * Creates a new RecordStoreException object with the given message and a
     * newly created RecordStoreFaultInfo having the given message as well.
     * @param message the exception message
     */
    public RecordStoreException(final String message) {
        // The message is copied into the fault info so that web service clients, who receive only
        // the fault detail, see the same text.
        this(message, new RecordStoreFaultInfo(message), null);
    }

    /**
     * Creates a new RecordStoreException object with the message from the given
     * cause exception and a newly created RecordStoreFaultInfo having the
     * message from the given cause exception. The cause is stored for later
     * retrieval by the Throwable.getCause() method.
     * 
     * @param cause the underlying cause of the exception
     */
    public RecordStoreException(final Throwable cause) {
        // The cause must be non-null. If it has no message, both the exception message and the
        // fault message are null.
        this(cause.getMessage(), new RecordStoreFaultInfo(cause.getMessage()), cause);
    }

    /**
     * Creates a new RecordStoreException object with the given message and
     * underlying cause exception and a newly created RecordStoreFaultInfo
     * having the given message as well. The cause is stored for later retrieval
     * by the Throwable.getCause() method.
     * @param message the exception message
     * @param cause the underlying cause of the exception
     */
    public RecordStoreException(final String message, final Throwable cause) {
        this(message, new RecordStoreFaultInfo(message), cause);
    }

    /**
     * Creates a new RecordStoreException object with the given message and the
     * given RecordStoreFaultInfo object.
     * @param message the exception message
     * @param recordStoreFaultDetail the RecordStoreFaultInfo to be used for
     *        this object
     */
    public RecordStoreException(final String message, final RecordStoreFaultInfo recordStoreFaultDetail) {
        this(message, recordStoreFaultDetail, null);
    }

    /**
     * Creates a new RecordStoreException object with the given message and the
     * given RecordStoreFaultInfo object along with an underlying cause
     * exception. The cause is stored for later retrieval by the
     * Throwable.getCause() method.
     * @param message the exception message
     * @param recordStoreFaultDetail the RecordStoreFaultInfo to be used for
     *        this object
     * @param cause the underlying cause of the exception
     */
    public RecordStoreException(final String message, final RecordStoreFaultInfo recordStoreFaultDetail,
                                final Throwable cause) {
        super(message, cause);
        // The fault detail is stored as given and may be null through the two constructors that
        // accept it.
        mRecordStoreFaultInfo = recordStoreFaultDetail;
    }

    /**
     * Used by the Java API to WSDL conversion, for wrapping the exception
     * details.
     * @return the fault information
     */
    public RecordStoreFaultInfo getFaultInfo() {
        return mRecordStoreFaultInfo;
    }

}
