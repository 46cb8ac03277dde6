package com.midadex.itl.recordstore;

import com.midadex.itl.util.IdentityUtils;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An unique identifier of a client of Record Store.
 */
@XmlType
public class ClientId {
  /**
   * Null only if a caller passes null or the JAXB constructor ran and unmarshalling has not yet
   * set it.
   */
  private String mId;

  /**
   * Constructor for ClientId.
   *
   * @param id
   *          the String id to use as the basis for the ClientId
   */
  public ClientId(final String id) {
    mId = id;
  }

  /**
   * Used by JAXB deserialization. Do not call this constructor explicitly.
   */
  @SuppressWarnings("unused")
  private ClientId() { }

  /**
   * Gets the client id.
   *
   * @return the client id.
   */
  @XmlElement(required = true)
  public String getId() {
    return mId;
  }

  /**
   * Private so JAXB can fill the id while callers cannot change it.
   */
  private void setId(final String id) {
    mId = id;
  }

  /**
   * Hash and equality use the id string alone and accept a null id.
   */
  @Override
  public int hashCode() {
    return IdentityUtils.nullSafeHashCode(mId);
  }

  @Override
  public boolean equals(final Object other) {
    if (other instanceof ClientId) {
      final ClientId otherId = (ClientId)other;
      return IdentityUtils.nullSafeEquals(mId, otherId.mId);
    }
    return false;
  }

  /**
   * Allows ClientIds to be ordered. The order is the lexicographic order of
   * the String id.
   *
   * @param o
   *          The other ClientId
   * @return a negative number, zero, or a positive number if this ClientId is
   *         less than, equals, or is greater than the given ClientId
   */
  public int compareTo(final ClientId o) {
    // ClientId does not declare Comparable, so sorted collections will not use this. Both ids must
    // be non-null.
    return mId.compareTo(o.mId);
  }

  @Override
  public String toString() {
    return String.valueOf(mId);
  }
}
