/*
 * Web-service fault for a read cursor id that cannot be found. The constructors chain down to the
 * three-argument one, and when no detail is supplied they create a ReadCursorNotFoundFaultInfo
 * with the same message.
 */
package com.midadex.itl.recordstore;

import javax.xml.ws.WebFault;

@WebFault(name = "readCursorNotFoundFault")
public class ReadCursorNotFoundException extends RecordStoreException {

  public static final long serialVersionUID = 20080324120604L;

  public ReadCursorNotFoundException(final String message) {
    this(message, new ReadCursorNotFoundFaultInfo(message), null);
  }

  public ReadCursorNotFoundException(final String message,
                                     final ReadCursorNotFoundFaultInfo faultDetail) {
    this(message, faultDetail, null);
  }

  /**
   * The id is printed through ReadCursorId.toString, so id 42 gives "Read cursor (id: 42) not
   * found."; a null id gives "id: null".
   */
  public ReadCursorNotFoundException(final ReadCursorId readCursorId) {
    this("Read cursor (id: " + readCursorId + ") not found.");
  }

  public ReadCursorNotFoundException(final String message, final ReadCursorNotFoundFaultInfo faultDetail,
                                     final Throwable cause) {
    super(message, faultDetail, cause);
  }

  @Override
  public ReadCursorNotFoundFaultInfo getFaultInfo() {
    return (ReadCursorNotFoundFaultInfo)super.getFaultInfo();
  }
}
