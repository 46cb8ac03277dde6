package com.midadex.itl.recordstore;

import com.midadex.itl.util.IdentityUtils;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An opaque ID for a read cursor.
 */
@XmlType
public class ReadCursorId {

  /**
   * Boxed Long, so null until the JAXB constructor's object is filled. getId, compareTo and
   * toString need it set.
   */
  private Long mId;

  /**
   * Constructor for ReadCursorId.
   *
   * @param id the long id to use as the basis for the ReadCursorId
   */
  public ReadCursorId(final long id) {
    mId = id;
  }

  /**
   * Used by JAXB deserialization. Do not call this constructor explicitly.
   */
  @SuppressWarnings("unused")
  private ReadCursorId() { }

  /**
   * Gets the id.
   *
   * @return the id.
   */
  @XmlElement(required = true)
  public long getId() {
    return mId;
  }

  /**
   * Private so JAXB can fill the id while callers cannot change it.
   */
  private void setId(final long id) {
    mId = id;
  }

  @Override
  public int hashCode() {
    return IdentityUtils.nullSafeHashCode(mId);
  }

  @Override
  public boolean equals(final Object other) {
    if (other instanceof ReadCursorId) {
      final ReadCursorId otherId = (ReadCursorId)other;
      return IdentityUtils.nullSafeEquals(mId, otherId.mId);
    }
    return false;
  }

  /**
   * Allows ReadCursorIds to be ordered. The order is the numeric order of the long id.
   *
   * @param o
   *          The other ReadCursorId
   * @return -1, 0, or 1 if this ReadCursorId is less than, equals, or is greater
   *         than the given ReadCursorId
   */
  public int compareTo(final ReadCursorId o) {
    // ReadCursorId does not declare Comparable, so sorted collections will not use this. The order
    // is numeric.
    return mId.compareTo(o.mId);
  }

  @Override
  public String toString() {
    return mId.toString();
  }
}
