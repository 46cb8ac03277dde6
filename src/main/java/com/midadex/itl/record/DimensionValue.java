package com.midadex.itl.record;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

//*************************************************************************
//**** Note: Use DimValRef                                             ****
//**** This is for reading/writing Forge output files only             ****
//**** Normally, do not use this class. Use DimValRef to match source  ****
//**** dimension values to your target dimension values. Record        ****
//**** Transformations operate on DimValRefs.                          ****
//*************************************************************************

/**
 * Encapsulates a dimension value.
 * <p/>
 * The data model represents dimension values using a unique integer identifier, rather than a natural
 * key consisting of a dimension name and string value. This class contains that identifier, and nothing
 * more. This is used in the in-memory data model for Forge dimension assignments. It's mainly used for
 * integration (as opposed to instance) record transformations.
 * <p/>
 * <code>DimensionValue</code> instances are immutable.
 */
public class DimensionValue implements Comparable<DimensionValue> {
    /**
     * Maximum possible dval ID.
     */
    public static final long MAX_DVAL_ID = (2L << 31) - 1;  //4294967295L;

    /**
     * The only state. equals, hashCode, compareTo and toString all derive from it alone, so two
     * instances with the same ID are interchangeable.
     */
    private final long mDvalId;

    /**
     * Creates a new instance.
     *
     * @param dvalId    the dimension value's ID.  This value must be positive, and less than or equal
     *                  to {@link #MAX_DVAL_ID}.
     */
    public DimensionValue(long dvalId) {
        // Valid IDs run from 1 through 4294967295. MAX_DVAL_ID is (2L << 31) - 1, which is 2^32 -
        // 1. Zero, negative values and 4294967296 are rejected.
        if (dvalId <= 0 || dvalId > MAX_DVAL_ID) {
            throw new IllegalArgumentException("Dimension Value out of range: " +dvalId);
        }
        mDvalId = dvalId;
    }

    /**
     * Returns the dimension value's ID
     *
     * @return  the dval ID, which is always positive.
     */
    public long getDvalId() {
        return mDvalId;
    }

    /**
     * Compares this instance to another <code>Object</code>.
     *
     * @param other the <code>Object</code> to compare to.
     * @return <code>true</code> if <code>other</code> is an <code>DimensionValue</code> instance with the same
     *         ID as this instance; <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object other) {
        // The check uses instanceof, so an instance of a subclass with the same ID also compares
        // equal.
        if (other instanceof DimensionValue) {
            DimensionValue otherMdexRecordDimValue = (DimensionValue) other;
            return new EqualsBuilder()
                    .append(this.mDvalId, otherMdexRecordDimValue.mDvalId)
                    .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(mDvalId)
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("DvalId", mDvalId)
                .toString();
    }

    /**
     * Compares this object to another <code>DimensionValue</code> so that lists of dimension values can be sorted.
     * <p/>
     * This method sorts dimension values in ascending order, according to their ID numbers.
     *
     * @param other the dimension value to compare to.
     *
     * @return a positive integer if this dimension value sorts after <code>other</code>, 0 if the dimension values
     * are identical, and a negative integer if this dimension value sorts before <code>other</code>.
     */
    @Override
    public int compareTo(DimensionValue other) {
        // The IDs are compared as positive longs, so the order is numeric even above
        // Integer.MAX_VALUE. For example, 3000000000 sorts after 5.
        return new CompareToBuilder()
                .append(mDvalId, other.mDvalId)
                .toComparison();
    }
}
