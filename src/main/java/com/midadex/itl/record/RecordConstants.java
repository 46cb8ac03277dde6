package com.midadex.itl.record;

/**
 * Constants related to a record such as property names for Midadex-reserved
 * properties.
 *
 */
public class RecordConstants {

    // Constants for properties describing a file when on disk as a local
    // file, or as an entry in an archive.

    /**
     * The size in bytes of a file.
     */
    public static final String FILE_SIZE_PROP = "Midadex.File.Size";

    /**
     * The value of this property is "true"/"false".
     */
    public static final String FILE_IS_ARCHIVE_PROP = "Midadex.File.IsArchive";

    /**
     * Whether the file was found inside an archive; the value is "true" or
     * "false".
     */
    public static final String FILE_IS_IN_ARCHIVE_PROP = "Midadex.File.IsInArchive";

    /**
     * The local path at which the file was found, for example
     * 'c:\temp\foo.txt' or '/tmp/foo.txt'.  Not all sources provide this
     * property.
     */
    public static final String FILE_LOCAL_PATH_PROP = "Midadex.File.LocalPath";

    /**
     * If the file has been provided from within an archive by a source, this
     * property will point to the archive.  Its value is the id of the source
     * from which the outer archive was copied.  This property is optional.
     */
    public static final String FILE_SOURCE_ARCHIVE_PROP = "Midadex.File.SourceArchiveId";

    /**
     * If the file has been provided from within an archive by a source, then
     * this property will hold the path for the archived item, relative to the
     * root of the archive. This property is optional.
     */
    public static final String FILE_PATH_WITHIN_SOURCE_ARCHIVE_PROP = "Midadex.File.PathWithinSourceArchive";

    // File/Document properties.

    /**
     * The original text or text extracted from the file.
     */
    public static final String DOCUMENT_TEXT_PROP = "Midadex.Document.Text";

    /**
     * The size of the text extracted for the file.
     */
    public static final String DOCUMENT_TEXT_SIZE_PROP = "Midadex.Document.Text.Size";

    /**
     * Holds an error that occurred during text extraction.
     */
    public static final String DOCUMENT_TEXT_EXTRACTION_ERROR_PROP = "Midadex.Document.TextExtraction.Error";

    /**
     * A MIME media type corresponding to the contents of the file. This
     * property's value might be, for example, 'text/plain' or 'text/html'.
     */
    public static final String DOCUMENT_TYPE_PROP = "Midadex.Document.Type";

    /**
     * Prefix used for document metadata properties. Specific metadata
     * properties added to the record will begin with this string.
     */
    public static final String DOCUMENT_METADATA_PROP_PREFIX = "Midadex.Document.Metadata.";

    /**
     * A property containing miscellaneous document metadata.
     */
    public static final String DOCUMENT_METADATA_MISC_PROP= "Midadex.Document.Metadata.Misc";

    // Core record properties.

    /**
     * The record unique ID.
     */
    public static final String RECORD_ID_PROP = "Midadex.Id";

    /**
     * The type of action represented by the record, valid values are
     * the {@link RecordType} names 'UPSERT' and 'DELETE'.
     */
    public static final String RECORD_ACTION_PROP = "Midadex.Action";

    /**
     * The source type producing the record, for example 'filesystem'.
     */
    public static final String RECORD_SOURCE_TYPE_PROP = "Midadex.SourceType";

    /**
     * The source ID to which the record pertains.
     */
    public static final String RECORD_SOURCE_ID_PROP = "Midadex.SourceId";

    /**
     * The record source.
     */
    public static final String RECORD_SOURCE_NAME_PROP = "Midadex.SourceFile";

    /**
     * Namespace for XML files.
     */
    static final String XML_NAMESPACE = "http://record.itl.midadex.com/";

    /**
     * Namespace for dimension and dimension value records.
     */
    public static final String DIMVAL_NAMESPACE = "dimval.";

    /**
     * Property for the specification of a dimension or dimension value
     * record.  The specification can be used in
     * DIMVAL_PARENT_SPEC_PROP to provide a parent for the new dimension or
     * dimension value record.
     */
    public static final String DIMVAL_SPEC_PROP = DIMVAL_NAMESPACE + "spec";

    /**
     * Property for the specification of the parent of a dimension value
     * record.  The parent can be either a dimension or dimension value.
     */
    public static final String DIMVAL_PARENT_SPEC_PROP = DIMVAL_NAMESPACE + "parent_spec";

    /**
     * The name of the dimension to which the dimension value record
     * belongs.
     */
    public static final String DIMVAL_DIM_NAME_PROP = DIMVAL_NAMESPACE + "dimension_name";

    /**
     * The display name of the dimension or dimension value record.
     */
    public static final String DIMVAL_DISPLAY_NAME_PROP = DIMVAL_NAMESPACE + "display_name";

    /**
     * The search synonym property is for a synonym that a searcher might
     * type in a query that would match this dimension value.
     */
    public static final String DIMVAL_SEARCH_SYN_PROP = DIMVAL_NAMESPACE + "search_synonym";

    /**
     * If the dimension value represents a numeric value, this value is the
     * lower bound of a range that the dimension value represents.
     */
    public static final String DIMVAL_RANGE_LOWER_BOUND_PROP = DIMVAL_NAMESPACE + "range.lower_bound";

    /**
     * If the dimension value represents a numeric value, this value is true
     * when the lower bound of the range the dimension value represents is
     * inclusive.
     */
    public static final String DIMVAL_RANGE_LOWER_BOUND_INCLUSIVE_PROP = DIMVAL_NAMESPACE + "range.lower_bound_inclusive";

    /**
     * If the dimension value represents a numeric value, this value is the
     * upper bound of a range that the dimension value represents.
     */
    public static final String DIMVAL_RANGE_UPPER_BOUND_PROP = DIMVAL_NAMESPACE + "range.upper_bound";

    /**
     * If the dimension value represents a numeric value, this value is true
     * when the upper bound of the range the dimension value represents is
     * inclusive.
     */
    public static final String DIMVAL_RANGE_UPPER_BOUND_INCLUSIVE_PROP = DIMVAL_NAMESPACE + "range.upper_bound_inclusive";

    /**
     * Controls whether records are matched to the dimension value by its
     * spec.
     */
    public static final String DIMVAL_MATCH_USE_SPEC_PROP = DIMVAL_NAMESPACE + "match.use_spec";

    /**
     * Optionally assign an order to dimension values.
     */
    public static final String DIMVAL_DISPLAY_ORDER_PROP = DIMVAL_NAMESPACE + "display_order";

    /**
     * The spec of the root dimension value, "/".  Using "/" as the parent
     * spec for other dimension values allows hierarchies to be constructed.
     */
    public static final String ROOT_DVAL_SPEC = "/";

    // Property name for indicating if a record is dimension or dimension value
    public static final String IS_DIMVAL_RECORD_PROP_NAME = "Midadex.IsDimensionValueRecord";
}
