package com.midadex.itl.recordstore.forge;

/**
 * Chooses whether RecordStoreSink clears the store before writing; it is parsed from WRITE_TYPE by
 * exact constant name.
 */
public enum WriteType {
    /**
     * Deletes all records in the RecordStore before writing the input records.
     */
    BASELINE,
    
    /**
     * Writes the input records without deleting the existing records first.
     */
    DELTA
}
