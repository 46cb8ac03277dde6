package com.midadex.itl.component.manager;

import javax.xml.ws.WebFault;

/**
 * An exception that indicates a component type that was supposed to exist,
 * or was expected to exist cannot be found with the provided id.
 */
@WebFault(name = "componentTypeNotFoundFault")
public class ComponentTypeNotFoundException extends ComponentManagerException {

  private static final long serialVersionUID = -9185741212853164984L;

  /**
   * Create a new component type not found exception with the supplied parameters.
   * @param message A meaningful description of the exception. 
   * @param faultInfo information about the SOAP Fault, if and when generated. 
   */
  public ComponentTypeNotFoundException(
      String message, ComponentTypeNotFoundFaultInfo faultInfo) {
    super(message, faultInfo);
  }

  /**
   * Create a new component type not found exception with the provided parameters.
   * @param message A meaningful description of the exception. 
   * @param faultInfo information about the SOAP Fault, if and when generated.
   * @param cause the cause. 
   * @see java.lang.Throwable#getCause()
   */
  public ComponentTypeNotFoundException(
      String message, ComponentTypeNotFoundFaultInfo faultInfo, Throwable cause) {
    super(message, faultInfo, cause);
  }
  
  /**
   * Builds the fault info from the same message, so the SOAP fault carries that text too.
   */
  public ComponentTypeNotFoundException(String message) {
    super(message, new ComponentTypeNotFoundFaultInfo(message));
  }

  /**
   * The message is null here, unlike ComponentManagerException(Throwable), which takes the cause's
   * string as its message.
   */
  public ComponentTypeNotFoundException(Throwable cause) {
    super(null, new ComponentTypeNotFoundFaultInfo(), cause);
  }

  public ComponentTypeNotFoundException(String message, Throwable cause) {
    super(message, new ComponentTypeNotFoundFaultInfo(message), cause);
  }
  
  /**
   * The cast holds because every constructor passes a ComponentTypeNotFoundFaultInfo or null, and
   * the base class never replaces it.
   */
  @Override
  public ComponentTypeNotFoundFaultInfo getFaultInfo() {
    return (ComponentTypeNotFoundFaultInfo)super.getFaultInfo();
  }

  
}
