/*
 * Test double for an adapter pipeline. getRecord hands out the queued input records one per call,
 * converted to the adapter's record type. emit converts each record back and keeps it in mEmitted
 * for the tests to inspect. Setting mFailAfter makes emit throw once that many records have been
 * kept. config builds adapter settings from alternating name and value arguments.
 */
package com.midadex.itl.recordstore.forge;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.itl.record.Record;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * A pipeline for one adapter run: gives the input records and keeps the emitted ones, failing
 * on the emit after the given number.
 */
class ListHandler implements AdapterHandler {

    final Queue<Record> mInput = new LinkedList<>();
    final List<Record> mEmitted = new ArrayList<>();
    /**
     * Integer.MAX_VALUE means emit never fails in practice. With 2, the first two emits are kept
     * and the third throws without being stored.
     */
    int mFailAfter = Integer.MAX_VALUE;

    ListHandler(Record... input) {
        mInput.addAll(List.of(input));
    }

    static AdapterConfig config(String... nameValues) {
        AdapterConfig config = new AdapterConfig();
        for (int i = 0; i < nameValues.length; i += 2) {
            config.put(nameValues[i], nameValues[i + 1]);
        }
        return config;
    }

    @Override
    public com.midadex.edf.adapter.Record getRecord() {
        Record record = mInput.poll();
        // Once the queue is empty, poll gives null, which is passed on unconverted to mark the end
        // of input.
        return record == null ? null : RecordConverter.createCadkRecord(record);
    }

    @Override
    public void emit(com.midadex.edf.adapter.Record record) throws AdapterException {
        if (mEmitted.size() == mFailAfter) {
            throw new AdapterException("pipeline failed");
        }
        mEmitted.add(RecordConverter.createRecordStoreRecord(record));
    }
}
