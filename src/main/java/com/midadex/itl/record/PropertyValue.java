package com.midadex.itl.record;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A property value describes that the record holds the specified value for the
 * specified property.  Example:  Protein = Zein
 *
 */
@XmlType
public final class PropertyValue implements Comparable<PropertyValue> {

    /** The property name */
    private String mName;

    /** The value for this property name */
    private String mValue;

    /** No args constructor for JAXB.  */
    @SuppressWarnings("unused")
    private PropertyValue() {
    }

    /**
     * Create a property value assigning a value to a property
     * name.  Some characters in the name and value will be replaced with
     * replacement character.
     *
     * @param name  the property name
     * @param value the property value
     *
     * @throws NullPointerException if name or value is null
     */
    public PropertyValue(String name, String value) {
        // Both arguments are checked before the replacement step, which would fail on a null
        // string anyway, so the message can name the property.
        if (name == null)
            throw new NullPointerException("Property name cannot be null");

        if (value == null)
            throw new NullPointerException("Property value cannot be null ("
                + name + ")");

        // Names and values are stored with illegal XML characters already replaced, so the map
        // keys in Record and any XML written later use the same replaced text.
        mName = replaceIllegalXmlCharacters(name);
        mValue = replaceIllegalXmlCharacters(value);
    }

    /**
     * Retrieve the property name
     *
     * @return the property name
     */
    @XmlElement(required=true)
    public String getName() {
        return mName;
    }

    /**
     * For JAXB, sets the name
     */
    @SuppressWarnings("unused")
    private void setName(String name) {
        mName = name;
    }

    /**
     * Retrieve the property value
     *
     * @return the property value
     */
    @XmlElement(required=true)
    public String getValue() {
        return mValue;
    }

    /**
     * For JAXB, sets the value
     */
    @SuppressWarnings("unused")
    private void setValue(String value) {
        mValue = value;
    }

    /**
     * Get the hash code for this PropertyValue object
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
       HashCodeBuilder builder = new HashCodeBuilder();
       // Uses the same two fields as compareTo, so equal objects always get equal hash codes.
       return builder.append(mName).append(mValue).toHashCode();
    }

    /**
     * Compare objects for equality.
     *
     * @param other object to compare to
     *
     * @return true if objects are equal, else false
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof PropertyValue) {
            PropertyValue otherValue = (PropertyValue) other;
            // Equality is defined through compareTo, so equals, hashCode and sorting all agree on
            // name and then value.
            return this.compareTo(otherValue) == 0;
        }
        else
            return false;
    }

    /**
     * Compare this with another PropertyValue object.  Compares the
     * property name first and then the value.
     *
     * @param propVal the property value to compare to
     * @return a negative number if this PropertyValue is less than the
     *         other, 0 if the 2 are equal, and a positive number is this
     *         PropertyValue is greater than the other
     */
    @Override
    public int compareTo(PropertyValue propVal) {
        int compare = this.mName.compareTo(propVal.mName);
        if (compare == 0)
            return this.mValue.compareTo(propVal.mValue);
        return compare;
    }

    /**
     * Print a string representation of this object.
     *
     * @return the string output
     */
    @Override
    public String toString() {
        return mName + "=" + mValue;
    }

    /**
     * Utility method to generate a PropertyValuevalue from a Java Object.
     * The object is converted according to the following rules -
     * <ul>
     * <li>If the value object is null, the converted value is "" (empty string)</li>
     * <li>If the value object is a Date the converted value is in the form of the
     *     number of milliseconds since the epoch (January 1, 1970, 00:00:00 GMT)
     * represented by this Date object</li>
     * <li>All other values will be converted using their toString method</li>
     * </ul>
     *
     * @param propName  The name of the property
     * @param propValueObj The Java Object value for the property
     *
     * @return PropertyValue holding propName, propVal
     */
    public static PropertyValue toPropertyValue(String propName, Object propValueObj) {
        String propVal;
        if(propValueObj == null) {
            // A null value becomes an empty string
            propVal = "";
        } else if(propValueObj instanceof Date) {
            // Dates are stored as milliseconds since the epoch
            Date dVal = (Date)propValueObj;
            // A Date one second after the epoch is stored as "1000".
            propVal = Long.toString(dVal.getTime());
        } else {
            // If toString returns null, the constructor throws NullPointerException.
            propVal = propValueObj.toString();
        }
        return new PropertyValue(propName, propVal);
    }

    /**
     * Replace illegal XML characters with replacement character
     * @param cdata   the original string
     * @return modified string containing legal XML characters
     */
    private static String replaceIllegalXmlCharacters(String cdata) {
        // U+FFFD is the Unicode replacement character, itself legal XML.
        final String invalidChar = "\uFFFD";
        return replaceIllegalXmlCharacters(cdata, invalidChar);
    }

    private static String replaceIllegalXmlCharacters(String cdata, String replaceStr) {
        final char[] chars = cdata.toCharArray();

        // The buffer is created only at the first illegal character, so a string with none is
        // returned as the same instance without copying.
        StringBuilder buffer = null;
        int lastIllegalCharIndex = -1;

        for (int i=0; i<chars.length; i++) {
            // A surrogate pair is judged as the one character it encodes.
            final int codePoint = Character.codePointAt(chars, i);
            if (isLegalXmlCharacters(codePoint)) {
                i += Character.charCount(codePoint) - 1;
                continue;
            }

            if (buffer == null)
                buffer = new StringBuilder(chars.length);

            buffer.append(chars, lastIllegalCharIndex +1, i - (lastIllegalCharIndex+1));
            buffer.append(replaceStr);
            lastIllegalCharIndex = i;
        }

        if (buffer != null) {
            buffer.append(chars, lastIllegalCharIndex +1, chars.length-(lastIllegalCharIndex+1));
            return buffer.toString();
        }

        return cdata;
    }

    // Assumes UTF-16 encoded string
    private static boolean isLegalXmlCharacters(int c) {
        // Legal: #x9 | #xA | #xD | #x20-#xD7FF | #xE000-#xFFFD | #x10000-#x10FFFF

        // optimization for commonly used areas.
        if ((c >= 32) && (c < 567))
            return true;

        if(!Character.isDefined(c))
            return false;

        return ((c == 0x9) || (c == 0xA) || (c == 0xD) ||
                   ((c >= 0x20) && (c <= 0xD7FF)) ||
                   ((c >= 0xE000) && (c <= 0xFFFD)) ||
                   ((c >= 0x10000) && (c <= 0x10FFFF)));
    }
}
