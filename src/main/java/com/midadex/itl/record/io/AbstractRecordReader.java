package com.midadex.itl.record.io;

import java.io.IOException;

/**
 * Provides a skeleton implementation of the {@code MidadexReader} interface for reading MDEX data records
 * (such as record stores or dat files) in Midadex's internal formats.
 */
public abstract class AbstractRecordReader<T> implements MidadexReader<T> {
    /**
     * The reader keeps one record of lookahead. The first fetch is put off until hasNext or next
     * is first called.
     */
    private boolean mIsFirstRecordFetch = true;
    private T mNextRecord;

    /**
     * Tells whether there are more records to read.
     *
     * @return {@code true} if there is at least one more record to read; {@code false} otherwise.
     */
    @Override
    public boolean hasNext() throws IOException {
        // Clearing the flag before fetching means a failing first fetch is not retried. Later
        // calls then report no records.
        if (mIsFirstRecordFetch) {
            mIsFirstRecordFetch = false;  // sets flag before fetching mNextRecord
            mNextRecord = fetchNextMdexRecord();
        }
        return (mNextRecord != null);
    }

    /**
     * Reads the next object.
     * <p>
     * If this stream is closed, or if all records have been read from this stream, then this method returns
     * {@code null}.
     *
     * @return the next MDEX record, or {@code null} if there are no more.
     * @throws IOException if an I/O error occurs while trying to read the data.
     */
    @Override
    public T next() throws IOException {
        if (mIsFirstRecordFetch) {
            mIsFirstRecordFetch = false;  // sets flag before fetching mNextRecord
            mNextRecord = fetchNextMdexRecord();
        }
        T ret = mNextRecord;

        // The following record is prefetched now, so an I/O error while reading it is thrown from
        // this call and ret is not returned. Once null has been seen, fetching stops for good.
        if (mNextRecord != null) {
            mNextRecord = fetchNextMdexRecord();
        }

        return ret;
    }

    /**
     * Fetches the next MDEX record from the current stream.
     * <p>
     * If there are no more records, then this method returns {@code null}.
     *
     * @return the next MDEX record, or {@code null} if there are no more.
     * @throws IOException if an I/O error occurs while trying to read the data.
     */
    protected abstract T fetchNextMdexRecord() throws IOException;
}
