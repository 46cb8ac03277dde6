/*
 * Fault detail for a write on a read-only transaction that adds no fields; its XML type name
 * matches the writeNotAllowedFault name on WriteNotAllowedException.
 */
package com.midadex.itl.recordstore;

import javax.xml.bind.annotation.XmlType;

/**
 * Fault detail for <code>WriteNotAllowedException</code>.
 * 
 * @see WriteNotAllowedException
 */

@XmlType(name="writeNotAllowedFault")
public class WriteNotAllowedFaultInfo
    extends RecordStoreFaultInfo {

    public WriteNotAllowedFaultInfo() {
        super();
    }

    /** {@inheritDoc}
     * 
     */
    public WriteNotAllowedFaultInfo(String message) {
        super(message);
    }
}
