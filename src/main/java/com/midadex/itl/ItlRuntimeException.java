/*
 * Unchecked base exception whose four constructors mirror RuntimeException's, so subclasses such
 * as ItlInterruptException need no throws clauses.
 */
package com.midadex.itl;

/**
 * Base class for all web crawler RuntimeExceptions.
*/
public class ItlRuntimeException extends RuntimeException {

  private static final long serialVersionUID = -8427660159324122727L;

  public ItlRuntimeException() {
    super();
  }


  public ItlRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }


  public ItlRuntimeException(String message) {
    super(message);
  }


  /**
   * With no message given, the message becomes the cause's toString(), or null when the cause is
   * null.
   */
  public ItlRuntimeException(Throwable cause) {
    super(cause);
  }

}
