/*
 * Web-service fault for an invalid record. Both shorter constructors pass a null cause, the
 * message-only one builds an InvalidRecordFaultInfo with the same text, and getFaultInfo casts the
 * superclass's fault detail to that type.
 */
package com.midadex.itl.recordstore;

import javax.xml.ws.WebFault;

@WebFault(name = "invalidRecordFault")
public class InvalidRecordException extends RecordStoreException {

  public static final long serialVersionUID = 20080324120604L;

  public InvalidRecordException(final String message) {
    this(message, new InvalidRecordFaultInfo(message), null);
  }

  public InvalidRecordException(final String message, final InvalidRecordFaultInfo faultDetail) {
    this(message, faultDetail, null);
  }

  public InvalidRecordException(final String message, final InvalidRecordFaultInfo faultDetail,
      final Throwable cause) {
    super(message, faultDetail, cause);
  }

  @Override
  public InvalidRecordFaultInfo getFaultInfo() {
    return (InvalidRecordFaultInfo)super.getFaultInfo();
  }
}
