/*
 * Web-service fault for a write attempted while another write is in progress. Every constructor
 * chains into the three-argument one with a null cause unless one is given, and the message-only
 * form builds a ConcurrentWriteFaultInfo with the same text.
 */
package com.midadex.itl.recordstore;

import javax.xml.ws.WebFault;

@WebFault(name = "concurrentWriteFault")
public class ConcurrentWriteException extends RecordStoreException {

  public static final long serialVersionUID = 20080324120604L;

  public ConcurrentWriteException(final String message) {
    this(message, new ConcurrentWriteFaultInfo(message), null);
  }

  public ConcurrentWriteException(final String message, final ConcurrentWriteFaultInfo faultDetail) {
    this(message, faultDetail, null);
  }

  /**
   * Generation 7 gives "Write in progress with generation 7"; a null id throws
   * NullPointerException instead.
   */
  public ConcurrentWriteException(final GenerationId generationId) {
    this("Write in progress with generation " + generationId.getId());
  }

  public ConcurrentWriteException(final String message, final ConcurrentWriteFaultInfo faultDetail,
      final Throwable cause) {
    super(message, faultDetail, cause);
  }

  @Override
  public ConcurrentWriteFaultInfo getFaultInfo() {
    return (ConcurrentWriteFaultInfo)super.getFaultInfo();
  }
}
