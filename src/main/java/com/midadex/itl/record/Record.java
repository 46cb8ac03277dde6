package com.midadex.itl.record;

import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A record is a collection of property values.
 *
 */
@XmlType
public final class Record {

    /** This object's list of property values, indexed by property name */
    private final Map<String,List<PropertyValue>> mPropertyMap;

    /**
     * Create an empty record.
     */
    public Record() {
        mPropertyMap = new HashMap<String,List<PropertyValue>>();
    }

    /**
     * Create a record, give another record.  All its values will be added to
     * this record.
     *
     * @param record the record to duplicate
     */
    public Record(Record record) {
        // Builds new lists but shares the same PropertyValue instances with the source record.
        this(Arrays.asList(record.getAllPropertyValues()));
    }

    /**
     * Create a record using the provided Collection of property values.
     *
     * @param propertyValues a collection of PropertyValue object for this record
     *
     * @throws java.lang.NullPointerException if propertyValues is null
     */
    public Record(Collection<PropertyValue> propertyValues){
        mPropertyMap = new HashMap<String,List<PropertyValue>>();
        for (PropertyValue value : propertyValues) {
            addPropertyValue(value);
        }
    }

    /**
     * Create a record using the provided variable arguments of property values.
     *
     * @param propertyValues a variable arguments of PropertyValue object for this record
     *
     * @throws java.lang.NullPointerException if propertyValues is null or holding null propertyValue
     */
    public Record(PropertyValue... propertyValues) {
        // A null array makes Arrays.asList throw NullPointerException.
        this(Arrays.asList(propertyValues));
    }

    /**
     * Remove all property values with a given property name
     * from this record.
     *
     * @param propertyName the name of the property to remove
     *
     * @throws NullPointerException if propertyName is null
     */
    public void removePropertyValues(String propertyName) {
        if(propertyName == null)
            throw new NullPointerException("Property name is null");

        mPropertyMap.remove(propertyName);

    }

    /**
     * Remove a specific property value from this record. The
     * property value is a combination of property name and property
     * value.
     *
     * @param propertyValue the PropertyValue object to remove.
     *
     * @throws NullPointerException if propertyValue is null
     */
    public void removePropertyValue(PropertyValue propertyValue) {
        if(propertyValue == null)
            throw new NullPointerException("PropertyValue is null");

        String propertyName = propertyValue.getName();
        // The map never holds an empty list, so a missing key means the record has no values for
        // that name.
        List<PropertyValue> propertyValues = mPropertyMap.get(propertyName);
        if ((propertyValues != null)
                && propertyValues.contains(propertyValue)) {
            // Removes only the first equal occurrence; duplicates added earlier stay.
            propertyValues.remove(propertyValue);
            // Dropping the key once its list is empty keeps hasProperty and getPropertySingleValue
            // correct.
            if (propertyValues.isEmpty())
                mPropertyMap.remove(propertyName);
            else
                mPropertyMap.put(propertyName, propertyValues);
        }
    }

    /**
     * Add property value to this record.
     *
     * @param propertyValue the PropertyValue object to add.
     *
     * @throws NullPointerException if propertyValue is null
     */
    public void addPropertyValue(PropertyValue propertyValue) {
        if(propertyValue == null)
            throw new NullPointerException("PropertyValue is null");

        // Duplicates are allowed. Adding the same name and value twice stores it twice, and both
        // are counted.
        List<PropertyValue> propertyValues = mPropertyMap.get(propertyValue.getName());
        if(propertyValues == null) {
            propertyValues = new LinkedList<PropertyValue>();
            mPropertyMap.put(propertyValue.getName(), propertyValues);
        }
        propertyValues.add(propertyValue);
    }

    /**
     * Add property values to this record.  Each property value is a combination
     * of property name and property value.
     *
     * @param propertyValues varargs of property values.
     *
     * @throws NullPointerException if propertyValues is null or contains null
     * property value
     */
    public void addPropertyValues(PropertyValue... propertyValues) {
        addPropertyValues(Arrays.asList(propertyValues));
    }

    /**
     * Add property values to this record.  Each property value is a combination
     * of property name and property value.
     *
     * @param propertyValues property values.
     *
     * @throws NullPointerException if propertyValues is null or contains null
     * property value
     */
    public void addPropertyValues(Collection<PropertyValue> propertyValues) {
        // The whole collection is checked before anything is added, so a null element leaves the
        // record unchanged.
        if (Iterables.contains(propertyValues, null))
            throw new NullPointerException("PropertyValue is null");
        for (PropertyValue value : propertyValues)
            addPropertyValue(value);
    }

    /**
     * Given a old and new property names Change a property value to a
     * new one. All values from the old-named property are renamed.
     *
     * @param oldPropertyName original property name
     * @param newPropertyName new property name
     *
     * @throws NullPointerException if oldPropertyName or newPropertyName is null
     */
    public void renamePropertyValues(String oldPropertyName, String newPropertyName) {
        if(oldPropertyName == null)
            throw new NullPointerException("oldPropertyName is null");

        if(newPropertyName == null)
            throw new NullPointerException("newPropertyName is null");

        // The old list is removed before re-adding, so renaming to the same name keeps the values.
        // Renaming onto an existing name appends to that name's values.
        List<PropertyValue> values = mPropertyMap.remove(oldPropertyName);
        if(values != null) {
            for(PropertyValue value : values) {
                // A new PropertyValue is built because the name is fixed at construction.
                addPropertyValue(new PropertyValue(newPropertyName,value.getValue()));
            }
        }
    }

    /**
     * Get all of the property values associated with this record.
     *
     * @return an array of all PropertyValue objects associated with this record
     */
    @XmlElementWrapper(name="propertyValues")
    @XmlElement(name="propertyValue")
    public PropertyValue[] getAllPropertyValues() {
        // Order across names follows HashMap iteration and is unspecified. Within one name it is
        // insertion order.
        List<PropertyValue> allPropertyValues = new LinkedList<PropertyValue>();
        for(List<PropertyValue> propertyValues : mPropertyMap.values()) {
            allPropertyValues.addAll(propertyValues);
        }

        // A new array is returned on each call, so callers such as equals and hashCode may sort it
        // in place.
        return allPropertyValues.toArray(new PropertyValue[allPropertyValues.size()]);
    }

    /**
     * For JAXB, sets all of the property values associated with this record.
     *
     * @param properties new property values to associate with this record
     */
    @SuppressWarnings("unused")
    public void setAllPropertyValues(PropertyValue... properties) {
        setAllPropertyValues(Arrays.asList(properties));
    }

    /**
     * For JAXB, sets all of the property values associated with this record.
     *
     * @param properties new property values to associate with this record
     *
     * @throws NullPointerException if properties is null or containing null property value
     */
    @SuppressWarnings("unused")
    public void setAllPropertyValues(Collection<PropertyValue> properties) {
        if (properties == null)
            throw new NullPointerException("PropertyValues are null");

        // Validation happens before clear, so bad input leaves the current values in place.
        if (Iterables.contains(properties, null))
            throw new NullPointerException("PropertyValue is null");

        // Replaces the content rather than merging with it.
        mPropertyMap.clear();
        for (PropertyValue property : properties) {
            addPropertyValue(property);
        }
    }

    /**
     * Get the number of property values across all property names.
     *
     * @return the number of properties in this object.
     *
     * @see #getNumPropertyValues(String)
     */
    @XmlTransient
    public int getNumPropertyValues() {
        int size = 0;
        // Runs in time proportional to the number of distinct names, not a stored count.
        for(List<PropertyValue> propertyValues : mPropertyMap.values()) {
            size += propertyValues.size();
        }

        return size;
    }

    /**
     * Get the number of property values for this property name.
     *
     * @param propertyName the property name to query
     *
     * @return the number of properties in this object with this name
     * @see #getNumPropertyValues()
     *
     * @throws NullPointerException if propertyName is null
     */
    public int getNumPropertyValues(String propertyName) {
        if(propertyName == null)
            throw new NullPointerException("Property name is null");

        List<PropertyValue> propertyValues = mPropertyMap.get(propertyName);
        if(propertyValues != null)
            return propertyValues.size();

        return 0;
    }

    /**
     * Get all property values associated with the given property name.
     * If there are no properties with this name then a zero sized
     * array is returned.
     *
     * @param propertyName the property name to query
     *
     * @return an array of all PropertyValue objects that use this property name
     *
     * @throws NullPointerException if propertyName is null
     */
    public PropertyValue[] getPropertyValues(String propertyName) {
        if(propertyName == null)
            throw new NullPointerException("Property name is null");

        List<PropertyValue> propertyValues = mPropertyMap.get(propertyName);
        if(propertyValues != null)
            return propertyValues.toArray(new PropertyValue[propertyValues.size()]);

        return new PropertyValue[0];
    }

    /**
     * Get all property names associated with this record.
     *
     * @return a set of all property names of this record
     */
    @XmlTransient
    public Set<String> getAllPropertyNames() {
        // A copy is returned, so changing the set does not change the record.
        return new HashSet<String>(mPropertyMap.keySet());
    }

    /**
     * Check if a specified property name exists on this record.
     *
     * @param propertyName the specified property name
     * @return true if the specified property name exists on this record,
     *         false otherwise
     *
     * @throws NullPointerException if propertyName is null
     */
    public boolean hasProperty(String propertyName) {
        if(propertyName == null)
            throw new NullPointerException("Property name is null");

        return mPropertyMap.containsKey(propertyName);
    }

    /**
     * Check if a specified property value exists on this record.
     *
     * @param propertyValue the specified property value
     * @return true if the specified property exists on this record,
     *         false otherwise
     *
     * @throws NullPointerException if propertyValue is null
     */
    public boolean hasPropertyValue(PropertyValue propertyValue) {
        if(propertyValue == null)
            throw new NullPointerException("PropertyValue is null");

        List<PropertyValue> propertyValues = mPropertyMap.get(propertyValue.getName());
        if(propertyValues != null) {
            return propertyValues.contains(propertyValue);
        }

        return false;
    }

    /**
     * For the given property name, get the single value associated with the
     * property. If this record contains no value for the given property,
     * then null is returned. If it has more than one value, then an
     * IllegalArgumentException is thrown.
     *
     * For users who do not care about and do not have to deal with the
     * multiple value case.
     *
     * @param propertyName the name of the property
     *
     * @return the value for the given property name
     *
     * @throws NullPointerException if propertyName is null
     * @throws IllegalArgumentException if the property is not a single value
     */
    public PropertyValue getPropertySingleValue(String propertyName) {
        if (propertyName == null)
            throw new NullPointerException("Property name is null");
        List<PropertyValue> propertyValues = mPropertyMap.get(propertyName);
        if (propertyValues == null)
            return null;
        // Empty lists are never stored, so any size other than 1 here means more than one value.
        if (propertyValues.size() != 1)
            throw new IllegalArgumentException(propertyName + " has multiple values");
        return propertyValues.get(0);
    }

    /**
     * Return the string representation of this object.
     *
     * @return the string output
     */
    @Override
    public String toString() {
        PropertyValue[] propertyValues = getAllPropertyValues();
        return Arrays.asList(propertyValues).toString();
    }

    /**
     * Return a string representation of this object, truncating values that
     * exceed maxStringLen.
     * @param maxStringLen the maximum string length beyond which a property
     * value will be truncated
     *
     * @return the truncated string representation of this object
     */
    public String toTruncatedString(int maxStringLen) {
        List<PropertyValue> allPropertyValues = new LinkedList<PropertyValue>();
        for (List<PropertyValue> propertyValues : mPropertyMap.values()) {
            for (PropertyValue propertyValue : propertyValues) {
                String valueString = propertyValue.getValue();
                // maxStringLen must not be negative, or substring throws. With maxStringLen 3,
                // "abcdef" becomes "abc...", six characters in total.
                if (valueString != null
                        && valueString.length() > maxStringLen) {
                    // A new instance is built so the stored value is not changed.
                    PropertyValue truncatedValue = new PropertyValue(
                            propertyValue.getName(), valueString.substring(0,
                                    maxStringLen) + "...");
                    allPropertyValues.add(truncatedValue);
                } else {
                    allPropertyValues.add(propertyValue);
                }
            }
        }
        return allPropertyValues.toString();
    }

    /**
     * Compare objects for equality.
     *
     * @param other object to compare to
     * @return true if objects are equal, else false
     */
    @Override
    public boolean equals(Object other) {

        if (!(other instanceof Record))
            return false;

        PropertyValue[] thisPropVals = getAllPropertyValues();
        PropertyValue[] otherPropVals = ((Record)other).getAllPropertyValues();

        // Comparing the counts first avoids sorting when the sizes differ.
        if (otherPropVals.length != thisPropVals.length)
            return false;

        // Sorting by name and then value removes any dependence on map and insertion order.
        // Duplicates must match in number, so comparison is by multiset.
        Arrays.sort(thisPropVals);
        Arrays.sort(otherPropVals);

        return Arrays.deepEquals(thisPropVals, otherPropVals);
    }

    /**
     * Get the hash code for this Record object.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        PropertyValue[] propVals = getAllPropertyValues();
        // Sorted in the same order as equals, so records with the same values in any order hash
        // alike.
        Arrays.sort(propVals);
        for (PropertyValue curPropVal : propVals){
            builder.append(curPropVal);
        }
        return builder.toHashCode();
    }
}
