package com.midadex.itl.record.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads Records from an input stream or file, in the internal binary
 * format.
 * <p/>
 * The binary MDEX record format used to have group key descriptions and message
 * records in addition to property values and dimension values.  These types of
 * records are no longer supported.  If they appear, a {@code RecordIOException}
 * is thrown.
 * <p/>
 * This class is not thread-safe.
 */
public class BinaryRecordReader extends RecordReader {

    /**
     * Creates a new instance.
     *
     * @param in            the stream to read records from.
     * @param isCompressed  whether the input is compressed in GZIP format.
     *
     * @throws IOException  if the stream does not exist or is not readable or when an I/O error occurs in the
     *                      process of reading from <code>input</code>.
     */
    public BinaryRecordReader(InputStream in, boolean isCompressed) throws IOException {
        // The stream header is read here, so a truncated header, or non-gzip data when
        // isCompressed is set, fails in this constructor rather than on the first read.
        super(new BinaryMdexRecordReader(in, isCompressed));
    }
}
