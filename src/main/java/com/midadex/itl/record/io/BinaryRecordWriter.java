package com.midadex.itl.record.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes Records in the binary format, with a header that advertises property values only.
 */
public class BinaryRecordWriter extends RecordWriter {

    /**
     * Creates a BinaryRecordWriter from an OutputStream.
     *
     * @param out - The OutputStream to which binary records will be written
     * @param compress - Flag indicating whether output should be compressed
     * @throws NullPointerException if <code>out</code> is <code>null</code>.
     * @throws IOException if an I/O problem occurs writing to <code>out</code>.
     */
    public BinaryRecordWriter(OutputStream out, boolean compress) throws IOException {
        super(new BinaryMdexRecordWriter(out, compress, false));
    }

    /**
     * Creates a BinaryRecordWriter from an OutputStream whose writes throw an exception if
     * the output stream would exceed the specified file size (in bytes).
     * @param out - The OutputStream to which binary records will be written
     * @param maxFileSize - The maximum file size allowed for this output stream
     * @param compress - Flag indicating whether output should be compressed
     * @throws NullPointerException if <code>out</code> is <code>null</code>.
     * @throws IOException if an I/O problem occurs writing to <code>out</code>.
     */
    public BinaryRecordWriter(OutputStream out, long maxFileSize, boolean compress) throws IOException {
        // maxFileSize is checked against bytes before compression, and the header counts toward
        // it.
        super(new BinaryMdexRecordWriter(out, maxFileSize, compress, false));
    }

}
