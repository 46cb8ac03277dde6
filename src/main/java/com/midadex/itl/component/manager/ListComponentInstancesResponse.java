package com.midadex.itl.component.manager;

import java.util.List;

import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * A response class for ListComponentInstances. This full response is wrapped in 
 * a ListComponentInstancesResponse element
 */
public class ListComponentInstancesResponse {

  private List<ComponentInstanceDescriptor> mDescriptors;
  
  /**
   * Get the list of descriptors.
   */
  @XmlElementWrapper(required = true)
  public List<ComponentInstanceDescriptor> getReturn() {
    return mDescriptors;
  }

  /**
   * Set the descriptors.
   */
  public void setReturn(List<ComponentInstanceDescriptor> descriptors) {
    mDescriptors = descriptors;
  }
  
}
