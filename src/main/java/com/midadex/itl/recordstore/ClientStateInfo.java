/*
 * One client's state as a JAXB-bound value: its client id, its transaction, the last generation it
 * read and whether it is committed. JAXB fills it through the no-argument constructor and the
 * setters, while other code can fill it through the four-argument constructor. hashCode and equals
 * both cover all four fields, so changing a field while the object is in a hash-based collection
 * leaves it under a stale hash.
 */
package com.midadex.itl.recordstore;

import com.midadex.itl.util.IdentityUtils;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Information about a Client of Record Store: its transaction, the last generation it read,
 * and whether its state has been committed.
 */
@XmlType
public class ClientStateInfo {

  private ClientId mClientId;
  private TransactionId mTransactionId;
  private GenerationId mLastReadGenerationId;
  private boolean mIsCommitted;

  /**
   * Leaves every reference null and the committed flag false until JAXB calls the setters.
   */
  public ClientStateInfo() { }

  public ClientStateInfo(final ClientId clientId, final TransactionId transactionId,
      final GenerationId lastReadGenerationId, final boolean isCommitted) {
    mClientId = clientId;
    mTransactionId = transactionId;
    mLastReadGenerationId = lastReadGenerationId;
    mIsCommitted = isCommitted;
  }

  /**
   * Returns the clientId.
   *
   * @return the clientId
   */
  @XmlElement(required = true)
  public ClientId getClientId() {
    return mClientId;
  }

  public void setClientId(final ClientId value) {
    mClientId = value;
  }

  /**
   * Returns the transactionId.
   *
   * @return the transactionId
   */
  @XmlElement(required = true)
  public TransactionId getTransactionId() {
    return mTransactionId;
  }

  public void setTransactionId(final TransactionId value) {
    mTransactionId = value;
  }

  /**
   * Returns the lastReadGenerationId.
   *
   * @return the lastReadGenerationId
   */
  @XmlElement(required = true)
  public GenerationId getLastReadGenerationId() {
    return mLastReadGenerationId;
  }

  public void setLastReadGenerationId(final GenerationId value) {
    mLastReadGenerationId = value;
  }

  /**
   * Returns the isCommitted.
   *
   * @return the isCommitted
   */
  @XmlElement(required = true)
  public boolean isCommitted() {
    return mIsCommitted;
  }

  public void setCommitted(final boolean value) {
    mIsCommitted = value;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 37 and adds the next field's hash, so the first
    // step gives 17 * 37 = 629 plus the client id's hash; int overflow simply wraps.
    int hash = 17;
    hash = hash * 37 + IdentityUtils.nullSafeHashCode(mClientId);
    hash = hash * 37 + (mIsCommitted ? 1 : 0);
    hash = hash * 37 + IdentityUtils.nullSafeHashCode(mLastReadGenerationId);
    hash = hash * 37 + IdentityUtils.nullSafeHashCode(mTransactionId);
    return hash;
  }

  @Override
  public boolean equals(final Object other) {
    if (other instanceof ClientStateInfo) {
      final ClientStateInfo otherInfo = (ClientStateInfo)other;
      // Tests the same four fields that hashCode mixes, so equal objects hash alike; mIsCommitted
      // is autoboxed to a Boolean for the helper.
      return IdentityUtils.nullSafeEquals(mClientId, otherInfo.mClientId) &&
             IdentityUtils.nullSafeEquals(mIsCommitted, otherInfo.mIsCommitted) &&
             IdentityUtils.nullSafeEquals(mLastReadGenerationId, otherInfo.mLastReadGenerationId) &&
             IdentityUtils.nullSafeEquals(mTransactionId, otherInfo.mTransactionId);
    }
    else {
      return false;
    }
  }

  @Override
  public String toString() {
    // String concatenation prints any null field as "null".
    return "Client: " + mClientId + " TransactionId: " + mTransactionId +
        " lastReadGenerationId: " + mLastReadGenerationId + " Committed: " + mIsCommitted;
  }

}
