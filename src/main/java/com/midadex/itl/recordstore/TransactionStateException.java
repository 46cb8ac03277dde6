package com.midadex.itl.recordstore;

import javax.xml.ws.WebFault;

/**
 * Thrown when the operation invoked on a Client-driven Transaction is not
 * appropriate for the current state of the Transaction.
 * 
 * For example, attepting to add a new write operation to a Transaction after it
 * has been committed.
 */

@WebFault(name="transactionStateFault")
public class TransactionStateException
    extends RecordStoreException {

    public static final long serialVersionUID = 20080324120604L;
    
    /**
     * Constructs a new {@code TransactionStateException} with the specified
     * detail message.
     * 
     * @param message
     */
    public TransactionStateException(String message) {
        // The message is copied into the fault detail, so the serialized fault carries the same
        // text.
        this(message, new TransactionStateFaultInfo(message), null);
    }

    /**
     * Constructs a new {@code TransactionStateException} with the specified
     * fault detail.
     * 
     * @param faultDetail {@link TransactionStateFaultInfo TransactionStateFaultInfo}
     */
    public TransactionStateException(String message,
                                     TransactionStateFaultInfo faultDetail) {
        this(message, faultDetail, null);
    }

    public TransactionStateException(String message,
                                     TransactionId transactionId,
                                     TransactionStatus status) {
        // Prefixes the id and status. For example, id 42 and COMMITTED give "Transaction 42
        // (COMMITTED) : " followed by the message.
        this("Transaction " + transactionId + " (" + status + ") : " + message);
    }

    
    /**
     * Constructs a new {@code TransactionStateException} with the specified
     * detail message, fault detail, and cause.
     * 
     * @param message The detail message.
     * @param faultDetail {@link TransactionStateFaultInfo TransactionStateFaultInfo}
     * @param cause The cause.
     */
    public TransactionStateException(String message,
                                     TransactionStateFaultInfo faultDetail,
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
    public TransactionStateFaultInfo getFaultInfo() {
        // Every constructor here takes a TransactionStateFaultInfo, which is what this cast relies
        // on.
        return (TransactionStateFaultInfo)super.getFaultInfo();
    }
}
