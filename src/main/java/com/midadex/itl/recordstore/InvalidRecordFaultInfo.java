/*
 * Fault detail mapped to the invalidRecordFault XML type, carrying only the message text.
 */
package com.midadex.itl.recordstore;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "invalidRecordFault")
public class InvalidRecordFaultInfo extends RecordStoreFaultInfo {

  public InvalidRecordFaultInfo() { }

  public InvalidRecordFaultInfo(final String message) {
    super(message);
  }

}
