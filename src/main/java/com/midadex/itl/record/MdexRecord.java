package com.midadex.itl.record;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

//*************************************************************************
//**** Note: Use "Record" with a pre-configured MDEX connection        ****
//**** This is for reading/writing Forge output files only             ****
//**** This is also used for Integration Record Transformations        ****
//**** Normal developers who don't need to load Forge data files       ****
//**** should use com.midadex.itl.record.Record and a pre-configured    ****
//**** MDEX connection in their programs.                              ****
//*************************************************************************
/**
 * Represents a data record suitable for writing directly to an MDEX server.
 * <p/>
 * This class is used exclusively for communicating with Forge, and in fact it
 * is the representation written to Forge output files.  It should never be used
 * directly in ingest components.
 */
public class MdexRecord {
    /**
     * This is never null, because the constructor rejects null.
     */
    private final Record mRecord;
    /**
     * The list keeps insertion order and duplicates. Only equals, hashCode and toString look at a
     * sorted copy of it.
     */
    private final List<DimensionValue> mDimValues = Lists.newArrayList();

    /**
     * Creates a new instance with the specified ingest-level data and no dvals.
     *
     * @param record the ingest-level <code>Record</code> to represent.
     * @throws NullPointerException if <code>record</code> is <code>null</code>.
     */
    public MdexRecord(Record record) {
        if (record == null) {
            throw new NullPointerException("Record is null");
        }

        mRecord = record;
    }

    /**
     * Adds a dimension value to this record.
     */
    public void addDimensionValue(DimensionValue dval) {
        mDimValues.add(dval);
    }

    /**
     * Returns the <code>Record</code> associated with this instance.
     *
     * @return the <code>Record</code> object that was passed to the constructor.
     */
    public Record getRecord() {
        return mRecord;
    }

    /**
     * Returns the list of dimension values associated with this instance.
     */
    public List<DimensionValue> getAllDimensionValues() {
        // This returns the live list, not a copy. Changes made through it alter this record, and
        // the binary writer serializes dvals in this list's order.
        return mDimValues;
    }

    /**
     * Sorting a copy makes comparison ignore the order in which dvals were added while still
     * counting duplicates. For example, [3, 1] equals [1, 3] but not [1, 3, 3]. Each call
     * allocates and sorts a new copy.
     */
    private List<DimensionValue> getSortedDimensionValues() {
        List<DimensionValue> dvals = Lists.newArrayList(mDimValues);
        Collections.sort(dvals);
        return dvals;
    }

    /**
     * Compares this instance to another <code>Object</code>.
     *
     * @param other the <code>Object</code> to compare to.
     * @return <code>true</code> if <code>other</code> is an <code>MdexRecord</code> instance with <code>Record</code>
     *         and <code>DimensionValue</code> objects that are all <code>equal</code> to this instance's objects;
     *         <code>false</code> otherwise.
     */

    @Override
    public boolean equals(Object other) {
        if (other instanceof MdexRecord) {
            MdexRecord otherMdexRecord = (MdexRecord) other;
            return new EqualsBuilder()
                    .append(this.mRecord, otherMdexRecord.mRecord)
                    .append(this.getSortedDimensionValues(), otherMdexRecord.getSortedDimensionValues())
                    .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This hashes the same sorted list that equals compares, so records that are equal
        // regardless of dval order also get the same hash.
        return new HashCodeBuilder()
        		.append(this.mRecord)
                .append(this.getSortedDimensionValues())
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
        		.append("record", this.mRecord)
                .append("DimValues", this.getSortedDimensionValues())
                .toString();
    }
}
