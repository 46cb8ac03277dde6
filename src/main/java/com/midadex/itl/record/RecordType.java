package com.midadex.itl.record;

/**
 * This enum contains the types of records that are supported.
 *
 */
public enum RecordType {

    /** A record that needs be added to or updated in the index */
    UPSERT,

    /** A record that needs to be removed from the index */
    DELETE;    
}
