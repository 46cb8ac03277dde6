/*
 * Fault detail for readCursorNotFoundFault that holds the message; JAXB uses the no-argument
 * constructor.
 */
package com.midadex.itl.recordstore;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "readCursorNotFoundFault")
public class ReadCursorNotFoundFaultInfo extends RecordStoreFaultInfo {

  public ReadCursorNotFoundFaultInfo() { }

  public ReadCursorNotFoundFaultInfo(final String message) {
    super(message);
  }

}
