/*
 * Fault detail for a missing transaction that adds no fields to RecordStoreFaultInfo; its XML type
 * name matches the transactionNotFoundFault name on TransactionNotFoundException.
 */
package com.midadex.itl.recordstore;

import javax.xml.bind.annotation.XmlType;

/**
 * Fault detail for <code>TransactionNotFoundException</code>.
 * 
 * @see TransactionNotFoundException
 */

@XmlType(name="transactionNotFoundFault")
public class TransactionNotFoundFaultInfo
    extends RecordStoreFaultInfo {

    public TransactionNotFoundFaultInfo() {
        super();
    }

    /** {@inheritDoc}
     * 
     */
    public TransactionNotFoundFaultInfo(String message) {
        super(message);
    }
}
