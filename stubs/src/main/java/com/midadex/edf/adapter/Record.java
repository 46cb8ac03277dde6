/*
 * Stand-in for the Forge adapter API (com.midadex.edf.adapter): a pipeline record.
 */
package com.midadex.edf.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A record of the pipeline: property values in the order they were added.
 */
public class Record {

    private final List<PVal> mPVals = new ArrayList<>();

    public void add(PVal pval) {
        mPVals.add(pval);
    }

    public PVal[] toArray() {
        return mPVals.toArray(new PVal[0]);
    }

    @Override
    public String toString() {
        return mPVals.toString();
    }
}
