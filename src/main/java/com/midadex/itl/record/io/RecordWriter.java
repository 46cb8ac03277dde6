/*
 * Adapts a writer of MdexRecord so it accepts plain Record values, wrapping each one in a new
 * MdexRecord before handing it on; close closes the wrapped writer.
 */
package com.midadex.itl.record.io;

import com.midadex.itl.record.MdexRecord;
import com.midadex.itl.record.Record;

import java.io.IOException;
import java.util.Collection;

public class RecordWriter implements MidadexWriter<Record> {

    protected final MidadexWriter<MdexRecord> mWriter;
    
    public RecordWriter(MidadexWriter<MdexRecord> writer) {
        mWriter = writer;
    }
    
    @Override
    public synchronized void write(Record record) throws IOException {
        mWriter.write(new MdexRecord(record));
    }
    
    /**
     * Not synchronized itself: each item goes through the synchronized single write, so another
     * thread's records may land between items.
     */
    @Override
    public void write(Collection<Record> records) throws IOException {
        for (Record record : records) {
            write(record);
        }
    }
    
    @Override
    public synchronized void close() throws IOException {
        mWriter.close();
    }
    
}
