/*
 * Unchecked exception for an interrupted component thread; each constructor forwards its message
 * and cause unchanged to ItlRuntimeException.
 */
package com.midadex.itl;

/**
 * Exception thrown when a component's thread was interrupted
 */
public class ItlInterruptException extends ItlRuntimeException {

  /**
   * Fixed serialization version; changing it stops older serialized instances from deserializing.
   */
  private static final long serialVersionUID = 5086946272367380121L;


  public ItlInterruptException() {
    super();
  }
  public ItlInterruptException(String message) {
    super(message);
  }

  public ItlInterruptException(Throwable cause) {
    super(cause);
  }

  public ItlInterruptException(String message, Throwable cause) {
    super(message, cause);
  }


}
