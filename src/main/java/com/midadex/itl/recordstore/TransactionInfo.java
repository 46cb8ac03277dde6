/*
 * Holds a snapshot of one transaction: its id, type, status, last committed generation and an
 * optional working generation. JAXB reads the annotated getters, where only the working generation
 * is not marked required. It fills the object through the public no-arg constructor and the
 * setters. equals and hashCode cover all five fields with null-tolerant helpers, so two snapshots
 * match only when every field matches.
 */
package com.midadex.itl.recordstore;

import com.midadex.itl.util.IdentityUtils;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents the state of the Record Store relevant to a Client-driven transaction.
 */
@XmlType
public class TransactionInfo {

    @XmlElement(required = true)
    public TransactionId getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(TransactionId value) {
        mTransactionId = value;
    }

    @XmlElement(required = true)
    public GenerationId getLastCommittedGenerationId() {
        return mLastCommittedGenerationId;
    }

    public void setLastCommittedGenerationId(GenerationId value) {
        mLastCommittedGenerationId = value;
    }

    /**
     * Not required, so this may be absent in XML; the field then stays null after unmarshalling.
     */
    @XmlElement
    public GenerationId getWorkingGenerationId() {
        return mWorkingGenerationId;
    }

    public void setWorkingGenerationId(GenerationId value) {
        mWorkingGenerationId = value;
    }

    @XmlElement(required = true)
    public TransactionStatus getTransactionStatus() {
        return mTransactionStatus;
    }

    public void setTransactionStatus(TransactionStatus value) {
        mTransactionStatus = value;
    }

    @XmlElement(required = true)
    public TransactionType getTransactionType() {
        return mTransactionType;
    }

    public void setTransactionType(TransactionType value) {
        mTransactionType = value;
    }

    private TransactionId mTransactionId;
    private GenerationId mLastCommittedGenerationId;
    private GenerationId mWorkingGenerationId;
    private TransactionStatus mTransactionStatus;
    private TransactionType mTransactionType;

    public TransactionInfo() {
    }

    /**
     * Arguments run id, type, status, last committed, then working generation, which is not the
     * field order. The two GenerationId arguments share a type, so swapping them still compiles.
     */
    public TransactionInfo(TransactionId transactionId,
                           TransactionType transactionType,
                           TransactionStatus transactionStatus,
                           GenerationId lastCommittedGenerationId,
                           GenerationId workingGenerationId) {
        mTransactionId = transactionId;
        mLastCommittedGenerationId = lastCommittedGenerationId;
        mWorkingGenerationId = workingGenerationId;
        mTransactionStatus = transactionStatus;
        mTransactionType = transactionType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TransactionInfo)) return false;
        TransactionInfo otherInfo = (TransactionInfo)o;
        return IdentityUtils.nullSafeEquals(mLastCommittedGenerationId, otherInfo.mLastCommittedGenerationId) &&
               IdentityUtils.nullSafeEquals(mTransactionId, otherInfo.mTransactionId) &&
               IdentityUtils.nullSafeEquals(mTransactionStatus, otherInfo.mTransactionStatus) &&
               IdentityUtils.nullSafeEquals(mTransactionType, otherInfo.mTransactionType) &&
               IdentityUtils.nullSafeEquals(mWorkingGenerationId, otherInfo.mWorkingGenerationId);
    }

    @Override
    public int hashCode() {
        // Uses 17/37 accumulation over the same five fields that equals compares, so equal objects
        // always hash alike.
        int hash = 17;
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mLastCommittedGenerationId);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mTransactionId);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mTransactionStatus);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mTransactionType);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mWorkingGenerationId);
        return hash;
    }

    @Override
    public String toString() {
        // Null fields print as the text null through string concatenation.
        return "Transaction: " + mTransactionId + " Type: " + mTransactionType + " Status: " + mTransactionStatus + " Working Generation: " + mWorkingGenerationId + " Maximum Visible Generation: " + mLastCommittedGenerationId;
    }
}
