package com.midadex.itl.recordstore;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A GenerationId is an integer identifying a generation of record modifications.
 * Generations are ordered by their integer id.
 */
@XmlType
public class GenerationId implements Comparable<GenerationId> {

  /**
   * Shared instance for generation 0. Equality is by value, so any new GenerationId(0) equals it.
   */
  public static final GenerationId INITIAL_GENERATION_ID = new GenerationId(0);

  /**
   * Primitive, so the JAXB constructor leaves it 0 until unmarshalling sets it.
   */
  private int mId;

  /**
   * Constructor for GenerationId.
   *
   * @param id the int id to use as the basis for the GenerationId
   */
  public GenerationId(final int id) {
    mId = id;
  }

  /**
   * Used by JAXB deserialization. Do not call this constructor explicitly.
   */
  @SuppressWarnings("unused")
  private GenerationId() { }

  /**
   * Gets the id.
   *
   * @return the id.
   */
  @XmlElement(required = true)
  public int getId() {

    return mId;
  }

  /**
   * Sets the id.
   *
   * @param id the id to set
   */
  private void setId(final int id) {
    mId = id;
  }

  @Override
  public int hashCode() {
    // The int id is its own hash, consistent with equals.
    return mId;
  }

  @Override
  public boolean equals(final Object other) {
    if (other instanceof GenerationId) {
      final GenerationId otherId = (GenerationId)other;
      return mId == otherId.mId;
    }
    return false;
  }

  /**
   * Allows GenerationIds to be ordered. The order is based simply on an integer id.
   *
   * @param o the other GenerationId
   *
   * @return -1, 0, or 1 if this GenerationId is less than, equals, or is greater than the given
   *         GenerationId
   */
  @Override
  public int compareTo(final GenerationId o) {
    // Explicit comparisons rather than subtraction. Subtraction can overflow for ids far apart,
    // e.g. Integer.MIN_VALUE minus 1.
    if (mId > o.mId) {
      return 1;
    }
    if (mId < o.mId) {
      return -1;
    }
    return 0;
  }

  @Override
  public String toString() {
    return Integer.toString(mId);
  }

  /**
   * Returns the immediate successor of this GenerationId.
   *
   * @return the next GenerationId
   */
  public GenerationId getNextGenerationId() {
    // Plain int increment: generation 4 gives 5.
    return new GenerationId(this.getId() + 1);
  }

  /**
   * Returns the immediate predecessor of this GenerationId.
   * Since the INITIAL_GENERATION_ID has no predecessor, an IllegalStateException
   * is thrown in that case.
   *
   * @return the previous GenerationId
   */
  public GenerationId getPreviousGenerationId() {
    // Only generation 0 is refused. Generation 5 gives 4.
    if (this.equals(INITIAL_GENERATION_ID)) {
      throw new IllegalStateException("Generation 0 has no previous generation");
    }

    return new GenerationId(this.getId() - 1);
  }
}
