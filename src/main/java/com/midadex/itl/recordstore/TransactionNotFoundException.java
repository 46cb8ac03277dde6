package com.midadex.itl.recordstore;

import javax.xml.ws.WebFault;

/**
 * Thrown when the specified Client-driven Transaction does not exist on the Record Store.
 */

@WebFault(name="transactionNotFoundFault")
public class TransactionNotFoundException
    extends RecordStoreException {
    /**
     * Fixed value so serialized faults stay compatible while the fields stay unchanged.
     */
    public static final long serialVersionUID = 20080324120604L;    

    /**
     * Constructs a new {@code TransactionNotFoundException} with the
     * specified detail message.
     * 
     * @param message
     */
    public TransactionNotFoundException(String message) {
        // The message is copied into the fault detail, so the serialized fault carries the same
        // text.
        this(message, new TransactionNotFoundFaultInfo(message), null);
    }

    /**
     * Constructs a new {@code TransactionNotFoundException} with the
     * specified fault detail.
     * 
     * @param faultDetail {@link TransactionNotFoundFaultInfo TransactionNotFoundFaultInfo}
     */
    public TransactionNotFoundException(String message,
                                        TransactionNotFoundFaultInfo faultDetail) {
        this(message, faultDetail, null);
    }
    
    public TransactionNotFoundException(TransactionId transactionId) {
        // Gives, for example, "Transaction (id: 42) not found."; a null id prints as "null".
        this("Transaction (id: " + transactionId + ") not found.");
    }
  
    /**
     * Constructs a new {@code TransactionNotFoundException} with the
     * specified detail message, fault detail, and cause.
     * 
     * @param message The detail message.
     * @param faultDetail {@link TransactionNotFoundFaultInfo TransactionNotFoundFaultInfo}
     * @param cause The cause.
     */
    public TransactionNotFoundException(String message,
                                        TransactionNotFoundFaultInfo faultDetail,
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
    public TransactionNotFoundFaultInfo getFaultInfo() {
        // Every constructor here takes a TransactionNotFoundFaultInfo, which is what this cast
        // relies on.
        return (TransactionNotFoundFaultInfo)super.getFaultInfo();
    }
}
