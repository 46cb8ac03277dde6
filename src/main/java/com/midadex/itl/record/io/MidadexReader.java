package com.midadex.itl.record.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Represents a reader of Midadex records or objects (such as {@code Record}, {@code RecordIterable}, and
 * {@code MdexRecord}) for Midadex's internal formats and streams.
 *
 * @see MidadexWriter
 */
public interface MidadexReader<T> extends Closeable {
    
    /**
     * Tells whether there are more T records or objects to read.
     *
     * @return true if there is at least one more record or object to read; false otherwise.
     */
    boolean hasNext() throws IOException;

    /**
     * Reads the next object.
     *
     * If this stream is closed, or if all records or objects have been read from this stream,
     * then this method returns null.
     *
     * @return the next object, or null if there are no more.
     */
    T next() throws IOException;

    /**
     * Closes this reader.
     *
     * @throws java.io.IOException if an I/O problem occurs reading from <code>in</code>.
     */
    @Override
    void close() throws IOException;
}
