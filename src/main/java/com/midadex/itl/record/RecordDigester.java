package com.midadex.itl.record;

import com.midadex.itl.ItlRuntimeException;
import com.google.common.collect.Lists;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Calculates and returns MD5 digests over <code>Record</code> objects.  You
 * can create instances of this class that use all of the property values
 * on each record that it digests, or just a few select properties.
 * This is noticeable in the output of the digest() method--if two
 * different instances of this class have different property names, they
 * might calculate different digests over the same Record.
 */
public class RecordDigester {
    /**
     * The collection is kept by reference, not copied, so later changes to the caller's collection
     * change which values are digested. An empty collection means all properties, whatever the
     * exclude flag says.
     */
    private final Collection<String> mPropertyNames;
    private final boolean mPropertyNamesShouldBeExcluded;

    /**
     * Creates a new RecordDigester.
     *
     * @param propertyNames A set of property names to use for
     * generating the digests.
     * @param propertyNamesShouldBeExcluded Whether or not the names
     * given in the other parameter should be included for or excluded from
     * the digest calculation.
     */
    public RecordDigester(Collection<String> propertyNames,
                          boolean propertyNamesShouldBeExcluded) {
        mPropertyNames = propertyNames;
        mPropertyNamesShouldBeExcluded = propertyNamesShouldBeExcluded;
    }

    /**
     * Creates a new RecordDigester that uses the given property values
     * associated with a record.
     *
     * @param includedPropertyNames A set containing the names of the
     * property values to use when calculating the digest.
     * Specify an empty set in order to use all of the property values.
     */
    public RecordDigester(Collection<String> includedPropertyNames) {
        this(includedPropertyNames, false);
    }

    /**
     * Creates a new RecordDigester that uses all of the property values
     * associated with a record.
     */
    public RecordDigester() {
        this(NO_PROPERTY_NAMES);
    }

    /**
     * Computes a digest over the property values of the given <code>Record</code>.
     * The digest is computed over all property values associated with this
     * object.  For a description of the digest algorithm, refer to the
     * documentation for the constructors of this class.
     *
     * @param record The Record object that you want to calculate the digest over.
     * @return A byte array representing the digest, or a zero-length array if there
     * are no property values that meet the criteria for calculating the
     * digest.
     */
    public byte[] digest(Record record) {
        PropertyValue[] propertyValues = this.getPropertyValues(record);

        // Make sure we found some property values to build the digest over.
        if (propertyValues.length <= 0) {
            // If not, return a zero-length byte array.
            return new byte[0];
        }

        // It is important that we get the names and values in a well-defined, consistent
        // order, otherwise we remove all hope of being able to reproduce identical digest
        // values over an identical set of property names and values.  So we need to
        // sort first.
        Arrays.sort(propertyValues);

        // Each call gets its own clone, so separate digests share no running state.
        MessageDigest messageDigest = this.getMessageDigest();
        for (PropertyValue pv : propertyValues) {
            try {
                // The name bytes and value bytes of every value are fed in back to back. Because
                // the values were sorted by PropertyValue's natural order first, the same set of
                // values gives the same digest whatever order the record holds them in.
                messageDigest.update(pv.getName().getBytes("UTF-8"));
                messageDigest.update(pv.getValue().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new ItlRuntimeException(e);
            }
        }

        return messageDigest.digest();
    }

    private MessageDigest getMessageDigest() {

        // Since MessageDigest.getInstance can throw, and is a relatively expensive call,
        // we keep a prototype around that we can clone to get a fresh, clean instance.
        try {
            // The prototype itself is never updated, so every clone starts from the initial state.
            // If the MD5 provider cannot be cloned, this throws ItlRuntimeException.
            return (MessageDigest) MESSAGE_DIGEST_PROTOTYPE.clone();
        } catch (CloneNotSupportedException e) {
            throw new ItlRuntimeException(e);
        }
    }

    /**
     * Return a collection of the PropertyValue objects associated with the
     * given record that meet the criteria defined in the above constructor.
     *
     * @param record the Record object that you want to use.
     * @return Returns an array containing all of the PropertyValue objects
     * that qualify for calculating the digest a.k.a. the property values.  If the
     * given record contains no property values that meet the criteria, a
     * zero-length array is returned.
     */
    private PropertyValue[] getPropertyValues(Record record) {

        // We choose the fastest method depending on whether we want to
        // include or exclude property names.
        PropertyValue[] propertyValues = null;
        // An empty collection takes precedence over the exclude flag, so an empty exclusion set
        // also digests all properties.
        if (mPropertyNames.isEmpty()) {

            // No property names specified, so use all of them.
            propertyValues = record.getAllPropertyValues();
        } else if (mPropertyNamesShouldBeExcluded) {

            // Exclude the given property names.
            ArrayList<PropertyValue> propertyValueList = Lists.newArrayList();
            for (PropertyValue propertyValue : record.getAllPropertyValues()) {
                if (!mPropertyNames.contains(propertyValue.getName())) {
                    propertyValueList.add(propertyValue);
                }
            }
            propertyValues = propertyValueList.toArray(new PropertyValue[propertyValueList.size()]);
        } else {
            ArrayList<PropertyValue> propertyValueList = Lists.newArrayList();
            // Names are looked up one at a time, so a name listed twice in the collection
            // contributes its values twice.
            for (String propertyName : mPropertyNames) {
                propertyValueList.addAll(Arrays.asList(record.getPropertyValues(propertyName)));
            }
            propertyValues = propertyValueList.toArray(new PropertyValue[propertyValueList.size()]);
        }
        return propertyValues;
    }

    /**
     * Tells whether this digester calculates digests over all of the property
     * values of each record it processes, or merely a subset of them.  Returns
     * <code>true</code> only when the digest is calculated over all property
     * values.
     *
     * @return <code>true</code> if all of the property values are used to
     * generate the digests; <code>false</code> otherwise.
     */
    public boolean usesAllPropertiesForDigest() {
        // This is true only for an empty name collection. An exclusion list makes it false even
        // when the list matches no property of a record.
        return mPropertyNames.isEmpty();
    }

    /**
     * Computes a digest of the given bytes.
     *
     * @param bytes the <code>byte[]</code> to digest.
     * @return A byte array representing the digest.
     */
    public byte[] digest(byte[] bytes) {
        // This ignores the property-name settings and returns the 16-byte MD5 of the raw bytes. An
        // empty array still yields a full 16-byte digest, unlike digest(Record).
        MessageDigest messageDigest = this.getMessageDigest();
        return messageDigest.digest(bytes);
    }

    private static final MessageDigest MESSAGE_DIGEST_PROTOTYPE;
    private static final Set<String> NO_PROPERTY_NAMES = Collections.emptySet();

    static {
        try {
            // This runs once, at class load. If MD5 is unavailable, the exception escapes the
            // static initializer and the class cannot be used.
            MESSAGE_DIGEST_PROTOTYPE = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new ItlRuntimeException("Error initializing RecordDigester", e);
        }
    }
}
