/*
 * Adapts a reader of MdexRecord into a reader of plain Record by unwrapping each result with
 * getRecord, while hasNext and close go straight to the wrapped reader.
 */
package com.midadex.itl.record.io;

import com.midadex.itl.record.MdexRecord;
import com.midadex.itl.record.Record;

import java.io.IOException;

public abstract class RecordReader implements MidadexReader<Record> {
    private final MidadexReader<MdexRecord> mRecordReader;

    public RecordReader(MidadexReader<MdexRecord> recordReader) throws IOException {
        mRecordReader = recordReader;
    }

    @Override
    public boolean hasNext() throws IOException {
        return mRecordReader.hasNext();
    }

    @Override
    public Record next() throws IOException {
        MdexRecord mdexRecord = mRecordReader.next();
        // A null from the wrapped reader passes through as null instead of being unwrapped.
        if (mdexRecord != null) {
            return mdexRecord.getRecord();
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        mRecordReader.close();
    }
    
}
