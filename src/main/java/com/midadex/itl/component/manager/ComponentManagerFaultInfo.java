package com.midadex.itl.component.manager;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * The fault bean carried by ComponentManagerException. Each subclass is listed here so that JAXB
 * binds it as its own type wherever only the base fault type is referenced.
 */
@XmlType(name = "componentManagerFault")
@XmlSeeAlso({ ComponentInstanceNotFoundFaultInfo.class,
              ComponentTypeNotFoundFaultInfo.class,
              InvalidComponentInstanceFaultInfo.class })
public class ComponentManagerFaultInfo {

  /**
   * The message of the exception to which the fault information applies.
   */
  private String mMessage;

  /**
   * JAXB needs a public no-arg constructor.
   */
  public ComponentManagerFaultInfo() {
    // nothing to do
  }

  public ComponentManagerFaultInfo(String message) {
    mMessage = message;
  }

  @XmlElement(required = true)
  public String getMessage() {
    return mMessage;
  }

  public void setMessage(String message) {
    mMessage = message;
  }

}
