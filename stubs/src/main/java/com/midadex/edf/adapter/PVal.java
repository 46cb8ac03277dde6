/*
 * Stand-in for the Forge adapter API (com.midadex.edf.adapter): a property value of a record.
 */
package com.midadex.edf.adapter;

public class PVal {

    private final String mName;
    private final String mValue;

    public PVal(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}
