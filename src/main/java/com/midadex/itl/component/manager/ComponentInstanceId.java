package com.midadex.itl.component.manager;

import com.midadex.itl.util.IdentityUtils;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A value class that simply holds a component instance identifier. 
 */
@XmlType
public class ComponentInstanceId {

  private String mId;
  
  /**
   * Used by JAXB only; mId stays null until setId runs.
   */
  @SuppressWarnings("unused")
  private ComponentInstanceId() {
    // JAXB constructor
  }
  
  public ComponentInstanceId(String id) {
    mId = id;
  }

  /**
   * Get the identifier.
   */
  @XmlElement(required = true)
  public String getId() {
    return mId;
  }
  
  private void setId(String id) {
    mId = id;
  }

  /**
   * Return true if the identifiers are the same.
   */
  @Override
  public boolean equals(Object other) {
    if (other instanceof ComponentInstanceId) {
      ComponentInstanceId otherId = (ComponentInstanceId) other;
      return IdentityUtils.nullSafeEquals(mId, otherId.mId);
    }
    return false;
  }
  
  /**
   * Consistent with equals: both depend only on mId.
   */
  @Override
  public int hashCode() {
    return IdentityUtils.nullSafeHashCode(mId);
  }
  
  /**
   * Returns the raw id, or null when mId is unset; ComponentInstanceDescriptor.toString prints it
   * unadorned.
   */
  @Override
  public String toString() {
    // as-is
    return mId;
  }
}
