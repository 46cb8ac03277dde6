/*
 * Fault detail bound to the XML type concurrentClientStateModificationFault, carrying only the
 * message it hands to RecordStoreFaultInfo.
 */
package com.midadex.itl.recordstore;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "concurrentClientStateModificationFault")
public class ConcurrentClientStateModificationFaultInfo extends RecordStoreFaultInfo {

  public ConcurrentClientStateModificationFaultInfo() { }

  public ConcurrentClientStateModificationFaultInfo(final String message) {
    super(message);
  }
}
