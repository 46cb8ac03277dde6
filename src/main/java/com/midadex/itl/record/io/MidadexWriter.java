package com.midadex.itl.record.io;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

/**
 * Represents a writer of Midadex records or objects (such as {@code Record}, {@code RecordIterable}, and
 * {@code MdexRecord}) for Midadex's internal formats and streams.
 *
 * @see MidadexReader
 */
public interface MidadexWriter<T> extends Closeable {
    
    /**
     * Outputs the given T record or object.
     *
     * @param object  the record or object to output.
     *
     * @throws NullPointerException if <code>object</code> is <code>null</code>.
     * @throws StreamFullException if this record is too big to fit in the current file.
     * @throws java.io.IOException if an I/O problem occurs writing to the underlying stream or file.
     */
    void write(T object) throws IOException;

    /**
     * Outputs a collection of records or objects.
     *
     * @param objects  the records or objects to output.
     *
     * @throws NullPointerException if <code>objects</code> is <code>null</code>.
     * @throws StreamFullException if a record is too big to fit in the current file.
     * @throws java.io.IOException if an I/O problem occurs writing to the underlying stream or file.
     */
    void write(Collection<T> objects) throws IOException;

    /**
     * Closes this writer.
     *
     * @throws java.io.IOException if an I/O problem occurs writing to the underlying stream or file.
     */
    @Override
    void close() throws IOException;
}
