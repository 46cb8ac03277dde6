package com.midadex.itl.component.manager;

import javax.xml.ws.WebFault;

/**
 * An exception that indicates a component instance that was supposed to exist,
 * or was expected to exist cannot be found with the provided id.
 */
@WebFault(name = "componentInstanceNotFoundFault")
public class ComponentInstanceNotFoundException extends ComponentManagerException {

  private static final long serialVersionUID = -9185741212853164984L;

  /**
   * Create a new component instance not found exception with the supplied parameters.
   * @param message A meaningful description of the exception. 
   * @param faultInfo information about the SOAP Fault, if and when generated. 
   */
  public ComponentInstanceNotFoundException(
      String message, ComponentInstanceNotFoundFaultInfo faultInfo) {
    super(message, faultInfo);
  }

  /**
   * Create a new component instance not found exception with the provided parameters.
   * @param message A meaningful description of the exception. 
   * @param faultInfo information about the SOAP Fault, if and when generated.
   * @param cause the cause. 
   * @see java.lang.Throwable#getCause()
   */
  public ComponentInstanceNotFoundException(
      String message, ComponentInstanceNotFoundFaultInfo faultInfo, Throwable cause) {
    super(message, faultInfo, cause);
  }
  
  /**
   * Builds the fault info from the same message, so the SOAP fault carries that text too.
   */
  public ComponentInstanceNotFoundException(String message) {
    super(message, new ComponentInstanceNotFoundFaultInfo(message));
  }

  /**
   * The message is null here, unlike ComponentManagerException(Throwable), which takes the cause's
   * string as its message.
   */
  public ComponentInstanceNotFoundException(Throwable cause) {
    super(null, new ComponentInstanceNotFoundFaultInfo(), cause);
  }

  public ComponentInstanceNotFoundException(String message, Throwable cause) {
    super(message, new ComponentInstanceNotFoundFaultInfo(message), cause);
  }
  
  /**
   * The cast holds because every constructor passes a ComponentInstanceNotFoundFaultInfo or null,
   * and the base class never replaces it.
   */
  @Override
  public ComponentInstanceNotFoundFaultInfo getFaultInfo() {
    return (ComponentInstanceNotFoundFaultInfo)super.getFaultInfo();
  }

  
}
