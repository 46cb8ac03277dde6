/*
 * JAXB-bound description of one generation: its id, its creation time and its status. JAXB builds
 * it through the no-argument constructor and the setters, and other code can use the
 * three-argument constructor. hashCode and equals both cover all three fields, so changing a field
 * while the object is in a hash-based collection leaves it under a stale hash.
 */
package com.midadex.itl.recordstore;

import com.midadex.itl.util.IdentityUtils;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Information about a generation.
 */
@XmlType
public class GenerationInfo {

  private GenerationId mGenerationId;
  /**
   * The Date is stored and returned as given, not copied, so a caller who changes it also changes
   * this object's equality and hash.
   */
  private Date mCreationTime;
  private GenerationStatus mGenerationStatus;

  public GenerationInfo() { }

  public GenerationInfo(final GenerationId generationId, final Date creationTime,
      final GenerationStatus generationStatus) {
    mGenerationId = generationId;
    mCreationTime = creationTime;
    mGenerationStatus = generationStatus;
  }

  /**
   * Returns the generationId.
   *
   * @return the generationId
   */
  @XmlElement(required = true)
  public GenerationId getGenerationId() {
    return mGenerationId;
  }

  public void setGenerationId(final GenerationId value) {
    mGenerationId = value;
  }

  /**
   * Returns the creationTime.
   *
   * @return the creationTime
   */
  @XmlElement(required = true)
  public Date getCreationTime() {
    return mCreationTime;
  }

  public void setCreationTime(final Date value) {
    mCreationTime = value;
  }

  /**
   * Returns the generationStatus.
   *
   * @return the generationStatus
   */
  @XmlElement(required = true)
  public GenerationStatus getGenerationStatus() {
    return mGenerationStatus;
  }

  public void setGenerationStatus(final GenerationStatus value) {
    mGenerationStatus = value;
  }

  @Override
  public int hashCode() {
    // Starts at 17 and for each field multiplies by 37 and adds that field's hash, so the first
    // step gives 629 plus the creation time's hash.
    int hash = 17;
    hash = hash * 37 + IdentityUtils.nullSafeHashCode(mCreationTime);
    hash = hash * 37 + IdentityUtils.nullSafeHashCode(mGenerationId);
    hash = hash * 37 + IdentityUtils.nullSafeHashCode(mGenerationStatus);
    return hash;
  }

  @Override
  public boolean equals(final Object other) {
    if (other instanceof GenerationInfo) {
      final GenerationInfo otherInfo = (GenerationInfo)other;
      // Checks the same three fields that hashCode mixes, so equal objects hash alike; an instance
      // of a subclass also passes the instanceof test.
      return IdentityUtils.nullSafeEquals(mCreationTime, otherInfo.mCreationTime) &&
             IdentityUtils.nullSafeEquals(mGenerationId, otherInfo.mGenerationId) &&
             IdentityUtils.nullSafeEquals(mGenerationStatus, otherInfo.mGenerationStatus);
    }
    else {
      return false;
    }
  }

  @Override
  public String toString() {
    // Any null field prints as "null".
    return "Generation: " + mGenerationId + " Creation Time: " +
    mCreationTime + " Status: " + mGenerationStatus;
  }

}
