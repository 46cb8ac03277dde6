package com.midadex.itl.component.manager;

import javax.xml.bind.annotation.XmlType;

/**
 * An information class which may be generated when a SOAP fault is thrown.
 */
@XmlType(name = "invalidComponentInstanceFault")
public class InvalidComponentInstanceFaultInfo extends ComponentManagerFaultInfo {
  
  /**
   * JAXB needs a public no-arg constructor. The XmlType name equals the WebFault name on
   * InvalidComponentInstanceException.
   */
  public InvalidComponentInstanceFaultInfo() {
    super();
  }
    
  public InvalidComponentInstanceFaultInfo(String message) {
    super(message);
  }

}
