/*
 * Stand-in for the Forge adapter API (com.midadex.edf.adapter): an adapter's link to the pipeline.
 */
package com.midadex.edf.adapter;

public interface AdapterHandler {

    /**
     * @return the next input record, or null when there are no more
     */
    Record getRecord() throws AdapterException;

    /**
     * Passes a record on downstream.
     */
    void emit(Record record) throws AdapterException;
}
