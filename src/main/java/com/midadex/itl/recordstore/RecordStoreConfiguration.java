package com.midadex.itl.recordstore;

import com.midadex.itl.util.FileUtils;
import com.midadex.itl.util.IdentityUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.transform.stream.StreamResult;

/**
 * The Record Store Configuration provides read/write control over the basic settings of the
 * Record Store.
 */
@XmlRootElement
public class RecordStoreConfiguration implements Cloneable {

    /** Default number of records transferred should be 500. */
    public static final int DEFAULT_RECORDS_PER_TRANSFER = 500;

    /** Name of the data directory. */
    private String mDataDirectory;

    /** Name of the property to be used as the record ID. */
    private String mIdPropertyName;

    /** Flag for ignoring invalid records. */
    private Boolean mIgnoreInvalidRecords;

    /** List of properties for which change properties need to be created. */
    private List<String> mChangePropertyNames = new ArrayList<String>();

    /** Flag for enabling record compression. */
    private Boolean mIsRecordCompressionEnabled;

    /** Time duration in days to keep the generations in the record store. */
    private Double mGenerationRetentionTime;

    /** Time interval in hours for the cleaning thread. */
    private Double mCleanerInterval;

    /** Number of modifications after which the index writes should be flushed. */
    private Integer mIndexWriteFlushInterval;

    /** The B-tree file page size. */
    private Integer mBtreePageSize;

    /** Map of settings to be used by the backing store. */
    private Map<String, String> mJdbmSettings = new HashMap<String, String>();

    /** Buffer size in bytes of the changes before the writes will be persisted automatically. */
    private Integer mWriteBufferSize;

    /** Buffer size in bytes of the record store during generation merging. */
    private Integer mMergeBufferSize;

    /** Number of records transferred per call during the initial data read from the record store. */
    private Integer mRecordsPerTransfer;

    /**
     * Creates a RecordStoreConfiguration object with default settings.
     * 
     * @return the default configuration
     */
    public static RecordStoreConfiguration createDefault() {
        // Every field is set here, whereas the no-argument constructor leaves all scalar settings
        // null and only the list and map empty. Code reading a loaded or hand-built configuration
        // must therefore allow for null values.
        RecordStoreConfiguration config = new RecordStoreConfiguration();

        // A relative name, so it resolves against whatever working directory the process uses.
        config.mDataDirectory = "data";
        config.mIdPropertyName = "Midadex.Id";
        config.mIgnoreInvalidRecords = false;
        config.mChangePropertyNames = new ArrayList<String>();
        config.mIsRecordCompressionEnabled = false;
        // The unit is days, so generations are kept 48 days; the cleaner below runs every 1 hour.
        config.mGenerationRetentionTime = 48d;
        config.mCleanerInterval = 1d;
        config.mJdbmSettings = new HashMap<String, String>();
        config.mIndexWriteFlushInterval = 50000;
        config.mBtreePageSize = 100;
        // 100 << 20 = 104,857,600 bytes. Any shift of 31 or more would overflow the int.
        config.mWriteBufferSize = 100 << 20; // 100MB buffer in memory by default
        // 128 << 10 = 131,072 bytes.
        config.mMergeBufferSize = 128 << 10; // 128K memory buffer by default
        config.mRecordsPerTransfer = DEFAULT_RECORDS_PER_TRANSFER; // record store default 
        return config;
    }

    /**
     * Copy ctor. Clones the properties of the given object.
     * 
     * @param other RecordStoreConfiguration object to clone
     */
    public RecordStoreConfiguration(RecordStoreConfiguration other) {
        // The list and map get fresh containers, so later edits to either object do not reach the
        // other. The other's change property list and settings map must be non-null, since both
        // are read directly.
        mDataDirectory = other.mDataDirectory;
        mIdPropertyName = other.mIdPropertyName;
        mIgnoreInvalidRecords = other.mIgnoreInvalidRecords;
        mChangePropertyNames = new ArrayList<String>(other.mChangePropertyNames.size());
        mChangePropertyNames.addAll(other.mChangePropertyNames);
        mIsRecordCompressionEnabled = other.mIsRecordCompressionEnabled;
        mGenerationRetentionTime = other.mGenerationRetentionTime;
        mCleanerInterval = other.mCleanerInterval;
        mIndexWriteFlushInterval = other.mIndexWriteFlushInterval;
        mBtreePageSize = other.mBtreePageSize;
        mJdbmSettings = new HashMap<String, String>();
        mJdbmSettings.putAll(other.mJdbmSettings);
        mWriteBufferSize = other.mWriteBufferSize;
        mMergeBufferSize = other.mMergeBufferSize;
        mRecordsPerTransfer = other.mRecordsPerTransfer;
    }

    /**
     * Default ctor.
     */
    public RecordStoreConfiguration() {
    }

    /**
     * Getter for the data directory.
     *
     * @return the data directory
     */
    public String getDataDirectory() {
        return mDataDirectory;
    }

    /**
     * Setter for the data directory.
     *
     * @param dataDirectory the new data directory name
     */
    public void setDataDirectory(final String dataDirectory) {
        mDataDirectory = dataDirectory;
    }

    /**
     * Getter for the name of the ID property. This is the property that will be used as the record ID.
     *
     * @return the name of the ID property
     */
    public String getIdPropertyName() {
        return mIdPropertyName;
    }

    /**
     * Setter for the name of the ID property. This should be an existing property in the properties
     * or its nested properties.
     * 
     * <p />A property field will be added for the record ID which will contain the given record ID property.
     * 
     * @param idPropertyName the new value for the ID property
     */
    public void setIdPropertyName(final String idPropertyName) {
        mIdPropertyName = idPropertyName;
    }

    /**
     * Getter for the flag for ignoring invalid records.
     *
     * @return true if invalid records will be ignored during record updates, false otherwise.
     */
    public Boolean isIgnoreInvalidRecords() {
        return mIgnoreInvalidRecords;
    }

    /**
     * Sets the flag for ignoring invalid records.
     *
     * @param ignoreInvalidRecords new value for flag for ignoring invalid records
     */
    public void setIgnoreInvalidRecords(final Boolean ignoreInvalidRecords) {
        mIgnoreInvalidRecords = ignoreInvalidRecords;
    }

    /**
     * Gets the change property names.
     *
     * @return the change property names
     */
    @XmlElementWrapper
    @XmlElement(name = "changePropertyName")
    public List<String> getChangePropertyNames() {
        // Returns the live list, not a copy. Adding to it changes this configuration and also its
        // equals and hashCode.
        return mChangePropertyNames;
    }

    /**
     * Sets the change property names.
     *
     * @param changePropertyNames the new change property names
     */
    public void setChangePropertyNames(List<String> changePropertyNames) {
        // Stores the caller's list as given, so the caller and this object share it. A null stored
        // here breaks the copy constructor and clone.
        mChangePropertyNames = changePropertyNames;
    }

    /**
     * Getter for the record compression enabled flag.
     *
     * @return true if record compression is enabled, false otherwise.
     */
    public Boolean isRecordCompressionEnabled() {
        return mIsRecordCompressionEnabled;
    }

    /**
     * Setter for the record compression enabled flag.
     *
     * @param enableRecordCompression new value for the record compression enabled flag
     */
    public void setRecordCompressionEnabled(Boolean enableRecordCompression) {
        mIsRecordCompressionEnabled = enableRecordCompression;
    }

    /**
     * Getter for duplicate record compression enabled flag.
     *
     * @deprecated This method should be removed and no longer used in the RecordStore configuration.
     * @return null
     */
    public Boolean isDuplicateRecordCompressionEnabled() {
        // Always null, and the setter ignores its argument. The value therefore never survives a
        // save and load, and it plays no part in equals or hashCode.
        return null;
    }

    /**
     * Setter for duplicate record compression enabled flag.
     *
     * @param value This parameter is ignored by the RecordStoreConfiguration
     * @deprecated This method should be removed and no longer used in the RecordStore configuration.
     */
    public void setDuplicateRecordCompressionEnabled(Boolean value) {
        // nothing to do
    }

    /**
     * Getter for the time duration in days for which the generations will be kept in the record store.
     *
     * @return the number of days for which the generations will be retained in the record store
     */
    public Double getGenerationRetentionTime() {
        return mGenerationRetentionTime;
    }

    /**
     * Setter for the time duration for which the generations will be kept in the record store.
     * 
     * @param generationRetentionTime number of days after which the generations will no longer be retained in the record store
     */
    public void setGenerationRetentionTime(final Double generationRetentionTime) {
        mGenerationRetentionTime = generationRetentionTime;
    }

    /**
     * Retrieves the interval in hours the cleaning thread checks eligible generations.
     *
     * @return the interval in hours the cleaning thread checks eligible generations
     */
    public Double getCleanerInterval() {
        return mCleanerInterval;
    }

    /**
     * Setter for the interval in hours the cleaning thread checks eligible generations.
     * 
     * @param cleanerInterval interval in hours the cleaning thread checks eligible generations
     */
    public void setCleanerInterval(final Double cleanerInterval) {
        mCleanerInterval = cleanerInterval;
    }

    /**
     * Returns the number of operations after which the changes will be persisted to the index.
     *
     * @return the number of operations after which the changes will be persisted, or null for default
     */
    public Integer getIndexWriteFlushInterval() {
        return mIndexWriteFlushInterval;
    }

    /**
     * Setter for the number of operations after which the changes will be persisted to the index.
     *
     * @param indexWriteFlushInterval the number of operations after which the changes will be persisted
     */
    public void setIndexWriteFlushInterval(final Integer indexWriteFlushInterval) {
        mIndexWriteFlushInterval = indexWriteFlushInterval;
    }

    /**
     * Getter for the maximum size limit for the data files storing the records. It is no
     * longer supported. This method will always return null.
     *
     * @return null
     * @deprecated
     */
    public Long getMaxDataFileSize() {
        // Always null, whatever was passed to the setter.
        return null;
    }

    /**
     * Setter for the maximum size limit for the data files storing the records. It is no
     * longer used.
     * 
     * @param maxDataFileSize maximum size limit for the data files storing the records.
     * @deprecated
     */
    public void setMaxDataFileSize(final Long maxDataFileSize) {
        // nothing to do
    }

    /**
     * Getter for the size of a B-Tree node (also see {@link #setBtreePageSize(Integer)}).
     *
     * @return the size of a B-Tree node
     */
    public Integer getBtreePageSize() {
        return mBtreePageSize;
    }

    /**
     * Sets the size of a B-Tree node.
     * 
     * @param treePageSize new size of a B-Tree node
     */
    public void setBtreePageSize(final Integer treePageSize) {
        mBtreePageSize = treePageSize;
    }

    /**
     * Sets the backing store specific settings.
     * 
     * @param jdbmSettings the map of configuration properties for the backing store
     */
    public void setJdbmSettings(final Map<String, String> jdbmSettings) {
        // Stores the caller's map as given, with no copy. A null stored here breaks the copy
        // constructor and clone.
        mJdbmSettings = jdbmSettings;
    }

    /**
     * Getter for the backing store specific settings used.
     *
     * @return the backing store specific settings used
     */
    @XmlJavaTypeAdapter(SettingsJaxbAdapter.class)
    public Map<String, String> getJdbmSettings() {
        return mJdbmSettings;
    }

    /**
     * The size in bytes of the buffer while merging two generations together.
     *
     * @return the size in bytes of the buffer while merging two generations together.
     */
    public Integer getMergeBufferSize() {
        return mMergeBufferSize;
    }

    /**
     * Sets the size in bytes of the buffer while merging two generations together.
     *
     * @param mergeBufferSize the size in bytes of the buffer while merging two generations together.
     */
    public void setMergeBufferSize(final Integer mergeBufferSize) {
        mMergeBufferSize = mergeBufferSize;
    }

    /**
     * Returns the size in bytes of the write buffer within RecordStore.
     * 
     * @return the size in bytes of the in-memory write buffer.
     */
    public Integer getWriteBufferSize() {
        return mWriteBufferSize;
    }

    /**
     * Sets the size in bytes of the buffer for writing records.
     * 
     * @param writeBufferSize the size in bytes of the in-memory write buffer.
     */
    public void setWriteBufferSize(Integer writeBufferSize) {
        mWriteBufferSize = writeBufferSize;
    }

    /**
     * Returns the number of records per call to transfer to transport client. 
     * 
     * @return the records per transfer
     */
    public Integer getRecordsPerTransfer() {
        return mRecordsPerTransfer;
    }

    /**
     * Sets the number of records to be transferred per call to transport client.
     * 
     * @param pRecordsPerTransfer the number of records transferred per call.
     */
    public void setRecordsPerTransfer(final Integer pRecordsPerTransfer) {
        mRecordsPerTransfer = pRecordsPerTransfer;
    }

    @Override
    public boolean equals(final Object other) {
        // Compares the same 13 fields that hashCode mixes; add or drop a field in both places
        // together. List comparison is order-sensitive, so the same names in another order are
        // unequal.
        if (other instanceof RecordStoreConfiguration) {
            RecordStoreConfiguration otherConfig = (RecordStoreConfiguration) other;
            return IdentityUtils.nullSafeEquals(mBtreePageSize, otherConfig.mBtreePageSize) &&
                   IdentityUtils.nullSafeEquals(mChangePropertyNames, otherConfig.mChangePropertyNames) &&
                   IdentityUtils.nullSafeEquals(mCleanerInterval, otherConfig.mCleanerInterval) &&
                   IdentityUtils.nullSafeEquals(mDataDirectory, otherConfig.mDataDirectory) &&
                   IdentityUtils.nullSafeEquals(mGenerationRetentionTime, otherConfig.mGenerationRetentionTime) &&
                   IdentityUtils.nullSafeEquals(mIdPropertyName, otherConfig.mIdPropertyName) &&
                   IdentityUtils.nullSafeEquals(mIgnoreInvalidRecords, otherConfig.mIgnoreInvalidRecords) &&
                   IdentityUtils.nullSafeEquals(mIndexWriteFlushInterval, otherConfig.mIndexWriteFlushInterval) &&
                   IdentityUtils.nullSafeEquals(mIsRecordCompressionEnabled, otherConfig.mIsRecordCompressionEnabled) &&
                   IdentityUtils.nullSafeEquals(mJdbmSettings, otherConfig.mJdbmSettings) &&
                   IdentityUtils.nullSafeEquals(mMergeBufferSize, otherConfig.mMergeBufferSize) &&
                   IdentityUtils.nullSafeEquals(mWriteBufferSize, otherConfig.mWriteBufferSize) &&
                   IdentityUtils.nullSafeEquals(mRecordsPerTransfer, otherConfig.mRecordsPerTransfer);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Standard 17/37 accumulation. Int overflow simply wraps, which is harmless for a hash.
        int hash = 17;
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mBtreePageSize);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mChangePropertyNames);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mCleanerInterval);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mDataDirectory);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mGenerationRetentionTime);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mIdPropertyName);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mIgnoreInvalidRecords);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mIndexWriteFlushInterval);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mIsRecordCompressionEnabled);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mJdbmSettings);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mMergeBufferSize);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mWriteBufferSize);
        hash = hash * 37 + IdentityUtils.nullSafeHashCode(mRecordsPerTransfer);
        return hash;
    }

    @Override
    public RecordStoreConfiguration clone() {
        try {
            // Object.clone is shallow. The String, Boolean, Integer and Double fields are
            // immutable and can be shared, but the list and map would be shared too unless
            // replaced below.
            RecordStoreConfiguration clone = (RecordStoreConfiguration) super.clone();
            clone.mChangePropertyNames = new ArrayList<String>(mChangePropertyNames);
            clone.mJdbmSettings = new HashMap<String, String>(mJdbmSettings);
            return clone;
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable; it is wrapped only because
            // the checked exception must be handled.
            throw new RecordStoreRuntimeException(e);
        }
    }

    /**
     * Writes the configuration into the given stream.
     * 
     * @param stream stream to write the output into
     * @throws RecordStoreException on any failure
     */
    public void writeToStream(final OutputStream stream) throws RecordStoreException {
        try {
            // A new context is built on every call; nothing is cached between calls.
            JAXBContext ctx = JAXBContext.newInstance(RecordStoreConfiguration.class);
            Marshaller marshaller = ctx.createMarshaller();
            // Indicate that output should be formatted
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(this, stream);
        } catch (PropertyException e) {
            // PropertyException is a subclass of JAXBException and gets the same handling, so it
            // must stay caught first or be merged. The message shows the stream's toString, not a
            // path.
            throw new RecordStoreException("Error writing record store config to " + stream, e);
        } catch (JAXBException e) {
            throw new RecordStoreException("Error writing record store config to " + stream, e);
        }
    }

    /**
     * Saves the configuration as xml into the given file.
     * 
     * @throws RecordStoreException on save failures
     * @param file file to write the xml into
     */
    public void save(final File file) throws RecordStoreException {
        // Parent directories must exist before the StreamResult tries to create the file.
        FileUtils.makeParentDirs(file);
        try {
            final JAXBContext ctx = JAXBContext.newInstance(RecordStoreConfiguration.class);
            Marshaller marshaller = ctx.createMarshaller();
            // Indicate that output should be formatted
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            // Write the config into the file
            marshaller.marshal(this, new StreamResult(file));
        } catch (PropertyException e) {
            throw new RecordStoreException("Error saving record store config to " + file.getAbsolutePath(), e);
        } catch (JAXBException e) {
            throw new RecordStoreException("Error saving record store config to " + file.getAbsolutePath(), e);
        }
    }

    /**
     * Attempts to load the Record Store configuration file.
     * 
     * @param file the file to load the xml from
     * @return the configuration loaded from the file
     * @throws RecordStoreException on load errors
     */
    public static RecordStoreConfiguration load(final File file) throws RecordStoreException {
        // A missing file and an empty regular file are rejected before JAXB, so each gets its own
        // message. A directory passes the length check and fails later in unmarshal.
        if (!file.exists()) {
            throw new RecordStoreException("Record Store configuration file does not exist: "
                    + file.getAbsolutePath());
        } else if (file.isFile() && file.length() == 0) {
            // 0 length files are considered to be invalid
            throw new RecordStoreException("Could not load the Record Store configuration from "
                    + file.getAbsolutePath());
        }

        try {
            final JAXBContext ctx = JAXBContext.newInstance(RecordStoreConfiguration.class);
            final Unmarshaller unmarshaller = ctx.createUnmarshaller();
            // No range checks are made here. Elements absent from the XML stay null, because
            // unmarshalling starts from the no-argument constructor.
            return (RecordStoreConfiguration) unmarshaller.unmarshal(file);
        } catch (JAXBException e) {
            throw new RecordStoreException("Error loading Record Store configuration from "
                                            + file.getAbsolutePath(), e);
        }
    }
}
