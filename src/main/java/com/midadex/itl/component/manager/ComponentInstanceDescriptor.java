package com.midadex.itl.component.manager;

import com.midadex.itl.util.IdentityUtils;

import javax.xml.bind.annotation.XmlElement;

/**
 * A value class that represents information about a component instance, such as type
 * and instance identifier.
 */
public class ComponentInstanceDescriptor {
  
  private ComponentInstanceId mInstanceId;
  private ComponentTypeId mTypeId;
  private ComponentInstanceStatus mInstanceStatus;
  
  /**
   * Private no-arg constructor lets JAXB create the object before filling fields through the
   * private setters.
   */
  @SuppressWarnings("unused")
  private ComponentInstanceDescriptor() {
    // JAXB constructor
  }
  
  /**
   * Construct with the provided information.
   */
  public ComponentInstanceDescriptor(ComponentTypeId typeId, ComponentInstanceId instanceId, 
      ComponentInstanceStatus instanceStatus) {
    mTypeId = typeId;
    mInstanceId = instanceId;
    mInstanceStatus = instanceStatus;
  }

  /**
   * Get the instance id.
   */
  @XmlElement
  public ComponentInstanceId getInstanceId() {
    return mInstanceId;
  }

  /**
   * Paired with the annotated getter so JAXB can set the field when unmarshalling; no public
   * mutator exists, so callers can't change a descriptor after construction.
   */
  private void setInstanceId(ComponentInstanceId instanceId) {
    mInstanceId = instanceId;
  }

  /**
   * Get the type id.
   */
  @XmlElement
  public ComponentTypeId getTypeId() {
    return mTypeId;
  }

  private void setTypeId(ComponentTypeId typeId) {
    mTypeId = typeId;
  }
  
  /**
   * Get the status.
   */
  @XmlElement
  public ComponentInstanceStatus getInstanceStatus() {
    return mInstanceStatus;
  }

  private void setInstanceStatus(ComponentInstanceStatus instanceStatus) {
    mInstanceStatus = instanceStatus;
  }

  /**
   * Return true if and only if the instance identifiers, type identifiers and statuses are the same.
   */
  @Override
  public boolean equals(Object other) {
    // instanceof also accepts subclasses, and all three fields must match.
    if (other instanceof ComponentInstanceDescriptor) {
      ComponentInstanceDescriptor otherInstance = (ComponentInstanceDescriptor) other;
      return IdentityUtils.nullSafeEquals(mTypeId, otherInstance.mTypeId)
          && IdentityUtils.nullSafeEquals(mInstanceId, otherInstance.mInstanceId)
          && IdentityUtils.nullSafeEquals(mInstanceStatus, otherInstance.mInstanceStatus);
    }
    return false;
  }

  /**
   * Combines the same three fields that equals compares: ((17*37 + type)*37 + instance)*37 +
   * status, wrapping on int overflow.
   */
  @Override
  public int hashCode() {
    int hash = 17;
    hash = hash * 37 + IdentityUtils.nullSafeHashCode(mTypeId);
    hash = hash * 37 + IdentityUtils.nullSafeHashCode(mInstanceId);
    hash = hash * 37 + IdentityUtils.nullSafeHashCode(mInstanceStatus);
    return hash;
  }

  @Override
  public String toString() {
    return "ComponentInstanceDescriptor(" + mTypeId + "," + mInstanceId + "," + mInstanceStatus + ")";
  }

}
