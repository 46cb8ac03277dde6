package com.midadex.itl.component.manager;

import com.midadex.itl.util.IdentityUtils;

import javax.xml.bind.annotation.XmlElement;

/**
 * A value class used to describe a component type.
 * 
 */
public class ComponentTypeDescriptor {

  private ComponentTypeId mTypeId;
  private String mInstallPath;

  /**
   * For JAXB only; both fields stay null until the private setters run.
   */
  @SuppressWarnings("unused")
  private ComponentTypeDescriptor() {
    // JAXB constructor.
  }
  
  /**
   * Create a new instance with the provided parameters.
   */
  public ComponentTypeDescriptor(ComponentTypeId typeId, String installPath) {
    mTypeId = typeId;
    mInstallPath = installPath;
  }

  /**
   * Get the component type identifier. 
   */
  @XmlElement
  public ComponentTypeId getTypeId() {
    return mTypeId;
  }

  /**
   * Paired with the annotated getter so JAXB can fill the field; no public mutator exists.
   */
  private void setTypeId(ComponentTypeId typeId) {
    mTypeId = typeId;
  }
  
  /**
   * Get the install path.
   */
  @XmlElement
  public String getInstallPath() {
    return mInstallPath;
  }

  private void setInstallPath(String installPath) {
    mInstallPath = installPath;
  }

  /**
   * Override the basic implementation so that other ComponentTypeDescriptors with the same type id
   * and install path are considered equivalent.
   */
  @Override
  public boolean equals(Object other) {
    // The install path is part of equality, so the same type id at two paths gives two distinct
    // descriptors.
    if (other instanceof ComponentTypeDescriptor) {
      ComponentTypeDescriptor otherType = (ComponentTypeDescriptor) other;
      return IdentityUtils.nullSafeEquals(mTypeId, otherType.mTypeId)
          && IdentityUtils.nullSafeEquals(mInstallPath, otherType.mInstallPath);
    }
    return false;
  }

  /**
   * Uses the same fields as equals: (17*37 + type)*37 + path, wrapping on int overflow.
   */
  @Override
  public int hashCode() {
    int hash = 17;
    hash = hash * 37 + IdentityUtils.nullSafeHashCode(mTypeId);
    hash = hash * 37 + IdentityUtils.nullSafeHashCode(mInstallPath);
    return hash;
  }

  @Override
  public String toString() {
    return "ComponentTypeDescriptor(" + mTypeId + "," + mInstallPath + ")";
  }
  
}
