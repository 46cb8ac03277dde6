package com.midadex.itl.component.manager;

import java.util.List;

import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * A response class for ListComponentTypes. This full response is wrapped in 
 * a ListComponentTypesResponse element
 */
public class ListComponentTypesResponse {

  private List<ComponentTypeDescriptor> mDescriptors;
  
  /**
   * Get the list of descriptors.
   */
  @XmlElementWrapper(required = true)
  public List<ComponentTypeDescriptor> getReturn() {
    return mDescriptors;
  }

  /**
   * Set the descriptors.
   */
  public void setReturn(List<ComponentTypeDescriptor> descriptors) {
    mDescriptors = descriptors;
  }
  
}
