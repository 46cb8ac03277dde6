package com.midadex.itl.recordstore;

import javax.xml.ws.WebFault;

/**
 * Thrown when a write related operation is attempted on a read-only Client-driven Transaction.
 */

@WebFault(name="writeNotAllowedFault")
public class WriteNotAllowedException
    extends RecordStoreException {
    public static final long serialVersionUID = 20080324120604L;

    /**
     * Constructs a new {@code WriteNotAllowedException} with the
     * specified detail message.
     * 
     * @param message
     */
    public WriteNotAllowedException(String message) {
        // The message is copied into the fault detail, so the serialized fault carries the same
        // text.
        this(message, new WriteNotAllowedFaultInfo(message), null);
    }

    /**
     * Constructs a new {@code WriteNotAllowedException} with the
     * fault detail derived from the specified transaction id.
     * 
     * @param transactionId the readonly transaction id.
     */
    public WriteNotAllowedException(TransactionId transactionId) {
        // For example, id 7 gives "Transaction 7 is not allowed to do any write related operations
        // since it is a read-only transaction".
        this("Transaction " + transactionId + " is not allowed to do any write related operations since it is a read-only transaction");
    }
    
    /**
     * Constructs a new {@code WriteNotAllowedException} with the
     * specified fault detail.
     * 
     * @param faultDetail {@link WriteNotAllowedFaultInfo WriteNotAllowedFaultInfo}
     */
    public WriteNotAllowedException(String message,
                                    WriteNotAllowedFaultInfo faultDetail) {
        this(message, faultDetail, null);
    }
    
    /**
     * Constructs a new {@code WriteNotAllowedException} with the
     * specified detail message, fault detail, and cause.
     * 
     * @param message The detail message.
     * @param faultDetail {@link WriteNotAllowedFaultInfo WriteNotAllowedFaultInfo}
     * @param cause The cause.
     */
    public WriteNotAllowedException(String message,
                                    WriteNotAllowedFaultInfo faultDetail,
                                    Throwable cause) {
        // The @WebFault name matches the XmlType name of the fault info class.
        super(message,
              faultDetail,
              cause);
    }

    /** {@inheritDoc}
     * 
     */
    @Override
    public WriteNotAllowedFaultInfo getFaultInfo() {
        // Every constructor here takes a WriteNotAllowedFaultInfo, which is what this cast relies
        // on.
        return (WriteNotAllowedFaultInfo)super.getFaultInfo();
    }
}
