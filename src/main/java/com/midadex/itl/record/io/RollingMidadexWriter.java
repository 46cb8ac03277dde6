/*
 * Spreads records over numbered segments, starting at segment 0, with the subclass creating each
 * segment's writer. When a write throws StreamFullException, the current writer is closed, a
 * writer for the next number is created, and the same record is written again there.
 */
package com.midadex.itl.record.io;

import java.io.IOException;
import java.util.Collection;

public abstract class RollingMidadexWriter<T> implements MidadexWriter<T> {
    private int mCurrentSegment = 0;
    /**
     * createWriter runs here during construction, before any subclass constructor body has run.
     */
    private MidadexWriter<T> mCurrentWriter = createWriter(mCurrentSegment);

    public RollingMidadexWriter() throws IOException {}

    @Override
    public synchronized void write(T record) throws IOException {
        try {
            mCurrentWriter.write(record);
        }
        catch (StreamFullException e) {
            mCurrentWriter.close();
            mCurrentWriter = createWriter(++mCurrentSegment);
            // try again with a writer for the next segment
            write(record);
        }

    }

    @Override
    public void write(Collection<T> records) throws IOException {
        for (T record : records) {
            write(record);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        mCurrentWriter.close();
    }

    protected abstract MidadexWriter<T> createWriter(int segment) throws IOException;
}
