/*
 * Holds one component type identifier string, mapped by JAXB as a required element, and compares
 * by value: two instances are equal when their strings match, both-null included, through the
 * IdentityUtils null-safe helpers.
 */
package com.midadex.itl.component.manager;

import com.midadex.itl.util.IdentityUtils;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A value class that simply holds a component type identity. 
 *
 */
@XmlType
public class ComponentTypeId {

  private String mId;
  
  @SuppressWarnings("unused")
  private ComponentTypeId() {
    // JAXB constructor
  }
  
  public ComponentTypeId(String id) {
    mId = id;
  }

  @XmlElement(required = true)
  public String getId() {
    return mId;
  }

  /**
   * Private, so code outside this class cannot change the id once it is constructed.
   */
  private void setId(String id) {
    mId = id;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof ComponentTypeId) {
      ComponentTypeId otherId = (ComponentTypeId) other;
      return IdentityUtils.nullSafeEquals(mId, otherId.mId);
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    return IdentityUtils.nullSafeHashCode(mId);
  }

  
  @Override
  public String toString() {
    // as-is
    return mId;
  }
}
