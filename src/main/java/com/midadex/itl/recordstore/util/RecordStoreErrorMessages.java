/*
 * Holds the fixed message text for rejected configuration properties as public constants, with no
 * methods or state. Most messages end in a colon and space so that a rejected value or path can be
 * appended.
 */
package com.midadex.itl.recordstore.util;

/**
 * A class to hold the common error messages for validation.
 */
public class RecordStoreErrorMessages
{
    /**
     * Ends with a colon and space, so a directory path concatenated after it completes the
     * sentence.
     */
    public final static String DATADIR_OVERLAPPING_MSG =
        "dataDirectory configuration property cannot contain or be contained by old data directory: ";
    public final static String DATADIR_COULDNOT_WRITE_MSG =
        "dataDirectory configuration property should refer to a directory with appropriate write permissions: ";
    public final static String DATADIR_COULDNOT_CREATE_MSG =
        "dataDirectory configuration property should have a parent directory if the specified directory is not writable: ";
    public final static String DATADIR_ISFILE_MSG =
        "dataDirectory configuration property should not refer to an existing file: ";
    /**
     * Ends with a period and space instead of a colon, so appended text reads as a new sentence.
     */
    public final static String DATADIR_NOTEMPTY_MSG =
        "dataDirectory configuration property must refer to a directory that does not contain data. ";
    /**
     * Ends in a full stop and leaves no place for a value.
     */
    public final static String ID_PROPERTY_NAME_MSG =
        "idPropertyName configuration property must be a non-empty string.";
    /**
     * Unlike the messages below it, this text and CLEANER_MSG accept zero; appending -5 gives a
     * message ending in "instead of: -5".
     */
    public final static String GENERATION_TIME_MSG =
        "generationRetentionTime configuration property should be greater than or equal to 0 instead of: ";
    public final static String CLEANER_MSG =
        "cleanerInterval configuration property should be greater than or equal to 0 instead of: ";
    public final static String INDEX_WRITE_MSG =
        "indexWriteFlushInterval configuration property should be greater than 0 instead of: ";
    public final static String MAX_DATAFILE_MSG =
        "maxDataFileSize configuration property should be greater than 0 instead of: ";
    public final static String BTREE_PAGESIZE_MSG =
        "bTreePageSize configuration property should be greater than 0 instead of: ";
    public final static String MERGE_BUFFER_SIZE_MSG =
        "mergeBufferSize configuration property should be greater than 0 instead of: ";
    public final static String WRITE_BUFFER_SIZE_MSG =
        "writeBufferSize configuration property should be greater than 0 instead of: ";
    public final static String RECORDS_PER_TRANSFER_MSG =
        "recordsPerTransfer configuration property should be greater than 0 instead of: ";
}
