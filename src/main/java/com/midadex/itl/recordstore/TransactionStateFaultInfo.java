/*
 * Fault detail for a transaction in the wrong state that adds no fields; its XML type name matches
 * the transactionStateFault name on TransactionStateException.
 */
package com.midadex.itl.recordstore;

import javax.xml.bind.annotation.XmlType;

/**
 * Fault detail for <code>TransactionStateException</code>.
 * 
 * @see TransactionStateException
 */

@XmlType(name="transactionStateFault")
public class TransactionStateFaultInfo
    extends RecordStoreFaultInfo {

    public TransactionStateFaultInfo() {
        super();
    }

    /** {@inheritDoc}
     * 
     */
    public TransactionStateFaultInfo(String message) {
        super(message);
    }
}
