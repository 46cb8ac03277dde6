package com.midadex.itl.recordstore;

import javax.xml.bind.annotation.XmlType;

/**
 * Fault information for a write attempted while another write is in progress.
 */
@XmlType(name = "concurrentWriteFault")
public class ConcurrentWriteFaultInfo extends RecordStoreFaultInfo {
  /**
   * No-argument constructor needed by JAXB to unmarshal the fault detail.
   */
  public ConcurrentWriteFaultInfo() { }

  public ConcurrentWriteFaultInfo(final String message) {
    super(message);
  }
}
