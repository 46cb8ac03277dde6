package com.midadex.itl.component.manager;

import javax.xml.bind.annotation.XmlType;

/**
 * An information class which may be generated when a SOAP fault is thrown.
 */
@XmlType(name = "componentTypeNotFoundFault")
public class ComponentTypeNotFoundFaultInfo extends ComponentManagerFaultInfo {
  
  /**
   * JAXB needs a public no-arg constructor. The XmlType name equals the WebFault name on
   * ComponentTypeNotFoundException.
   */
  public ComponentTypeNotFoundFaultInfo() {
    super();
  }
    
  public ComponentTypeNotFoundFaultInfo(String message) {
    super(message);
  }

}
