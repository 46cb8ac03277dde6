/*
 * Fault detail for invalidGenerationFault that holds the message; JAXB uses the no-argument
 * constructor.
 */
package com.midadex.itl.recordstore;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "invalidGenerationFault")
public class InvalidGenerationFaultInfo extends RecordStoreFaultInfo {

  public InvalidGenerationFaultInfo() { }

  public InvalidGenerationFaultInfo(final String message) {
    super(message);
  }
}
