/*
 * Wraps a transaction number in a boxed Long, which JAXB can fill through the private no-arg
 * constructor and setter. Equality, hashing, ordering and text all use that number.
 */
package com.midadex.itl.recordstore;

import com.midadex.itl.util.IdentityUtils;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An identifier for an open Transaction in the Record Store.
 */

@XmlType
public class TransactionId {

    @XmlElement(required = true)
    public long getId() {
        // Unboxes mId, so this throws NullPointerException while the no-arg constructor has left
        // it unset.
        return mId;
    }

    private void setId(long id) {
        mId = id;
    }

    public TransactionId(long id) {
        setId(id);
    }

    private TransactionId() {
    }

    private Long mId;

    @Override
    public int hashCode() {
        return IdentityUtils.nullSafeHashCode(mId);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof TransactionId) {
            TransactionId otherId = (TransactionId) other;
            return IdentityUtils.nullSafeEquals(mId, otherId.mId);
        }

        return false;
    }

    /**
     * Orders by numeric id; unlike equals, this does not tolerate a null id.
     */
    public int compareTo(TransactionId o) {
        return (mId.compareTo(o.mId));
    }

    @Override
    public String toString() {
        return mId.toString();
    }

}
