package com.midadex.itl.component.manager;

import javax.xml.ws.WebFault;

/**
 * An exception that indicates a component instance is considered to be in an invalid 
 * state, and therefore would typically not be included in a list of running components.
 */
@WebFault(name = "invalidComponentInstanceFault")
public class InvalidComponentInstanceException extends ComponentManagerException {

  private static final long serialVersionUID = -135367193738256657L;

  /**
   * Create a new invalid component instance exception with the supplied parameters.
   * @param message A meaningful description of the exception. 
   * @param faultInfo information about the SOAP Fault, if and when generated. 
   */
  public InvalidComponentInstanceException(
      String message, InvalidComponentInstanceFaultInfo faultInfo) {
    super(message, faultInfo);
  }

  /**
   * Create a new invalid component instance exception with the provided parameters.
   * @param message A meaningful description of the exception. 
   * @param faultInfo information about the SOAP Fault, if and when generated.
   * @param cause the cause. 
   * @see java.lang.Throwable#getCause()
   */
  public InvalidComponentInstanceException(
      String message, InvalidComponentInstanceFaultInfo faultInfo, Throwable cause) {
    super(message, faultInfo, cause);
  }
  
  /**
   * Builds the fault info from the same message, so the SOAP fault carries that text too.
   */
  public InvalidComponentInstanceException(String message) {
    super(message, new InvalidComponentInstanceFaultInfo(message));
  }

  /**
   * The message is null here, unlike ComponentManagerException(Throwable), which takes the cause's
   * string as its message.
   */
  public InvalidComponentInstanceException(Throwable cause) {
    super(null, new InvalidComponentInstanceFaultInfo(), cause);
  }

  public InvalidComponentInstanceException(String message, Throwable cause) {
    super(message, new InvalidComponentInstanceFaultInfo(message), cause);
  }
  
  /**
   * The cast holds because every constructor passes an InvalidComponentInstanceFaultInfo or null,
   * and the base class never replaces it.
   */
  @Override
  public InvalidComponentInstanceFaultInfo getFaultInfo() {
    return (InvalidComponentInstanceFaultInfo)super.getFaultInfo();
  }

  
}
