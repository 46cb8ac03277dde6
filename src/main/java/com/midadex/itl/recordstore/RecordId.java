package com.midadex.itl.recordstore;

import com.midadex.itl.util.IdentityUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An unique identifier for a RecordStore Record.
 */
@XmlType
public class RecordId implements Comparable<RecordId> {

  private String mId;

  /**
   * Create a list of RecordId's
   *
   * @param recordIds  The set of record ids to create
   *
   * @return A list of RecordId objects created from the given recordIds
   */
  public static List<RecordId> createRecordIdCollection(final Collection<String> recordIds) {
    // Keeps the input's iteration order and any duplicates. An empty collection gives an empty
    // list, and a null one throws NullPointerException.
    final List<RecordId> collection = new ArrayList<RecordId>();
    for (final String recordId : recordIds) {
      collection.add(new RecordId(recordId));
    }
    return collection;
  }

  /**
   * Constructor for RecordId.
   *
   * @param id the String id to use as the basis for the RecordId
   */
  public RecordId(final String id) {
    mId = id;
  }

  /**
   * Used by JAXB deserialization. Do not call this constructor explicitly.
   */
  @SuppressWarnings("unused")
  private RecordId() { }

  /**
   * Gets the id.
   *
   * @return the id.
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
   * Hash and equality use the id string alone and accept a null id. compareTo and toString do not.
   */
  @Override
  public int hashCode() {
    return IdentityUtils.nullSafeHashCode(mId);
  }

  @Override
  public boolean equals(final Object other) {
    if (other instanceof RecordId) {
      final RecordId otherId = (RecordId)other;
      return IdentityUtils.nullSafeEquals(mId, otherId.mId);
    }
    return false;
  }

  /**
   * Allows RecordIds to be ordered. The order is the lexicographic order of the String id.
   *
   * @param o
   *          The other RecordId
   * @return a negative number, zero, or a positive number if this RecordId is less than,
   *         equals, or is greater than the given RecordId
   */
  @Override
  public int compareTo(final RecordId o) {
    // String.compareTo is case-sensitive and compares UTF-16 units, so "B" sorts before "a".
    return mId.compareTo(o.mId);
  }

  @Override
  public String toString() {
    return mId.toString();
  }
}
