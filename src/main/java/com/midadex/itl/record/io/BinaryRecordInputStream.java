package com.midadex.itl.record.io;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes the binary record format written by BinaryRecordOutputStream. Ints and longs use the
 * platform's native byte order, as the writer does, so both ends need the same byte order.
 */
class BinaryRecordInputStream {
    /**
     * Creates an instance of BinaryRecordInputStream.
     *
     * @param in the <code>InputStream</code> object with binary data
     * @throws java.io.IOException if an I/O problem occurs reading from <code>in</code>.
     */
    public BinaryRecordInputStream(InputStream in) throws IOException {
        mIn = in;

        // The header fields are read and discarded. Records are interpreted from their own feature
        // flags instead.
        readString(); // version
        readInt();   // features used
    }

    /**
     * Returns the number of bytes that can be read from the input stream
     * without blocking.
     *
     * @return the number of bytes that can be read from the input stream
     * without blocking.
     * @throws java.io.IOException if an I/O problem occurs reading from <code>in</code>.
     */
    public int available() throws IOException {
        return mIn.available();
    }


    /**
     * Closes this reader.
     *
     * @throws java.io.IOException if an I/O problem occurs reading from <code>in</code>.
     */
    public void close() throws IOException {
        mIn.close();
    }

    /**
     * Reads a boolean value.
     *
     * @return the boolean value.
     * @throws java.io.IOException if an I/O problem occurs reading from <code>in</code>.
     */
    public boolean readBoolean() throws IOException {
        // Only 1 is true; any other value is false.
        return readInt() == 1;
    }

    /**
     * Reads an int value.
     *
     * @return the int value.
     * @throws java.io.IOException if an I/O problem occurs reading from <code>in</code>.
     */
    public int readInt() throws IOException {
        byte[] bytes = new byte[4];

        readFully(bytes, 0, bytes.length);
        ByteBuffer result = ByteBuffer.wrap(bytes);
        result.order(ByteOrder.nativeOrder());
        return result.getInt();
    }

    /**
     * Reads a double value.
     *
     * @return the double value.
     * @throws java.io.IOException if an I/O problem occurs reading from <code>in</code>.
     */
    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    /**
     * Reads a long value.
     *
     * @return the long value.
     * @throws java.io.IOException if an I/O problem occurs reading from <code>in</code>.
     */
    public long readLong() throws IOException {
        byte[] bytes = new byte[8];

        readFully(bytes, 0, bytes.length);
        ByteBuffer result = ByteBuffer.wrap(bytes);
        result.order(ByteOrder.nativeOrder());
        return result.getLong();
    }

    /**
     * Reads to fill the the byte array with bytes from the underlying
     * stream.
     *
     * @param b   the byte array.
     * @param off the offset in b that the first read byte should
     * be put.
     * @param len the number of bytes to read.
     * @throws java.io.IOException if an I/O problem occurs reading from <code>in</code>.
     */
    public void readFully(byte[] b, int off, int len) throws IOException {

        int numberRead;

        while (len > 0) {
            // read may return fewer bytes than asked for, so this loops until len bytes are in. A
            // -1 before then throws EOFException, possibly after part of b has been overwritten.
            numberRead = mIn.read(b, off, len);

            if (numberRead == -1) {
                throw new EOFException();
            } else {
                off += numberRead;
                len -= numberRead;
            }
        }
    }

    /**
     * Reads a string object.
     *
     * @return the string object.
     * @throws java.io.IOException if an I/O problem occurs reading from <code>in</code>.
     */
    public String readString() throws IOException {
        //TODO magic number: 1024 is defined in the output stream as well
        byte[] bytes;
        int numBytes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        do {
            numBytes = readInt();

            // Each chunk carries at most 1024 bytes. A full 1024-byte chunk means more follow, and
            // a shorter one, possibly empty, ends the string. For example, 2500 bytes arrive as
            // 1024, 1024, 452, and exactly 2048 bytes arrive as 1024, 1024, 0.
            if (numBytes > CHUNK_SIZE) {
                throw new RecordIOException("String chunk size is over 1024 bytes");
            }

            bytes = new byte[numBytes];

            readFully(bytes, 0, numBytes);

            baos.write(bytes, 0, numBytes);

        } while (numBytes == CHUNK_SIZE);

        // Decoding happens only after all chunks are joined, so a multi-byte UTF-8 character split
        // across a chunk boundary stays intact.
        return new String(baos.toByteArray(), FORGE_CHARSET_NAME);
    }

    private final InputStream mIn;
    private static final String FORGE_CHARSET_NAME = "UTF-8";
    private static final int CHUNK_SIZE = 1024;
}
