package com.midadex.itl.component.manager;

import javax.xml.bind.annotation.XmlType;

/**
 * An information class which may be generated when a SOAP fault is thrown.
 */
@XmlType(name = "componentInstanceNotFoundFault")
public class ComponentInstanceNotFoundFaultInfo extends ComponentManagerFaultInfo {
  
  /**
   * JAXB needs a public no-arg constructor. The XmlType name equals the WebFault name on
   * ComponentInstanceNotFoundException.
   */
  public ComponentInstanceNotFoundFaultInfo() {
    super();
  }
    
  public ComponentInstanceNotFoundFaultInfo(String message) {
    super(message);
  }

}
