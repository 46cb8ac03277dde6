/*
 * Web-service fault for a bad generation argument. The convenience constructors build a message
 * from one or two GenerationIds, the message-only constructor wraps that text in a new
 * InvalidGenerationFaultInfo, and every path ends in the three-argument constructor with a null
 * cause.
 */
package com.midadex.itl.recordstore;

import javax.xml.ws.WebFault;

@WebFault(name = "invalidGenerationFault")
public class InvalidGenerationException extends RecordStoreException {

  public static final long serialVersionUID = 20080324120604L;

  public InvalidGenerationException(final String message) {
    this(message, new InvalidGenerationFaultInfo(message));
  }

  public InvalidGenerationException(final String message,
      final InvalidGenerationFaultInfo faultDetail) {
    this(message, faultDetail, null);
  }

  public InvalidGenerationException(final GenerationId generationId) {
    this("Invalid generation " + generationId.getId());
  }

  /**
   * For a reversed range: start 5 and end 2 give "Start generation 5 is greater than the end
   * generation 2"; the order test is left to the caller.
   */
  public InvalidGenerationException(final GenerationId startGenerationId, final GenerationId endGenerationId) {
    this("Start generation " + startGenerationId.getId() + " is greater than the end generation " +
        endGenerationId.getId());
  }

  /**
   * Puts the caller's detail after the id, separated by one space.
   */
  public InvalidGenerationException(final GenerationId generationId, final String message) {
    this("Invalid generation " + generationId.getId() + " " + message);
  }

  public InvalidGenerationException(final String message, final InvalidGenerationFaultInfo faultDetail,
      final Throwable cause) {
    super(message, faultDetail, cause);
  }

  @Override
  public InvalidGenerationFaultInfo getFaultInfo() {
    return (InvalidGenerationFaultInfo)super.getFaultInfo();
  }
}
