package com.midadex.itl.component.manager;

import javax.xml.ws.WebFault;

/**
 * <p>A base exception for any exceptions that are thrown from the Component Manager.</p>
 * 
 * All exceptions thrown from component manager methods are considered likely to include 
 * critical information, so they are exposed as annotated SOAP faults.
 * 
 * SOAP Fault element names ending with "Fault" usually indicate a non-runtime exception.
 */
@WebFault(name = "componentManagerFault")
public class ComponentManagerException extends Exception {

  private static final long serialVersionUID = -7933584965694726481L;
  /**
   * Set only in constructors. It is null only when a caller passes null to one of the two
   * constructors that take fault info explicitly.
   */
  private ComponentManagerFaultInfo mFaultInfo;
  
  /**
   * Create a new component manager exception with the provided parameters.
   * @param message A meaningful description of the exception. 
   * @param faultInfo information about the SOAP Fault, if and when generated. 
   */
  public ComponentManagerException(String message, ComponentManagerFaultInfo faultInfo) {
    super(message);
    mFaultInfo = faultInfo;
  }

  /**
   * Create a new component manager exception with the provided parameters.
   * @param message A meaningful description of the exception. 
   * @param faultInfo information about the SOAP Fault, if and when generated.
   * @param cause the cause. 
   * @see java.lang.Throwable#getCause()
   */
  public ComponentManagerException(String message, ComponentManagerFaultInfo faultInfo, Throwable cause) {
    super(message, cause);
    mFaultInfo = faultInfo;
  }

  /**
   * The convenience constructors always create fault info and copy the message into it, so the
   * SOAP fault detail repeats it.
   */
  public ComponentManagerException(String message) {
    super(message);
    mFaultInfo = new ComponentManagerFaultInfo(message);
  }

  public ComponentManagerException(Throwable cause) {
    // super(cause) makes the message the cause's string form, but the fault info here gets no
    // message.
    super(cause);
    mFaultInfo = new ComponentManagerFaultInfo();
  }

  public ComponentManagerException(String message, Throwable cause) {
    super(message, cause);
    mFaultInfo = new ComponentManagerFaultInfo(message);
  }
  
  /**
   * JAX-WS reads the fault bean through this accessor; subclasses narrow its return type.
   */
  public ComponentManagerFaultInfo getFaultInfo() {
    return mFaultInfo;
  }

}
