package com.midadex.itl.record.io;

import com.midadex.itl.record.MdexRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.zip.GZIPOutputStream;

/**
 * Writes MDEX records to binary-format streams and files.
 */
public class BinaryMdexRecordWriter implements MidadexWriter<MdexRecord> {
    /**
     * All writes and the close go through this stream. It counts bytes before gzip compression, so
     * maxFileSize limits the uncompressed size.
     */
    private final BinaryRecordOutputStream mOut;

    /**
     * Creates an instance of BinaryMdexRecordWriter with a record store format version
     * only.
     * @param out the <code>OutputStream</code> object associated with this
     * instance.
     * @param compress <code>true</code> if the contents of the stream should be compressed in
     * gzip format: <code>false</code> if the stream should be uncompressed.
     * @throws NullPointerException if <code>out</code> is <code>null</code>.
     * @throws java.io.IOException if an I/O problem occurs writing to <code>out</code>.
     */
    public BinaryMdexRecordWriter(OutputStream out, boolean compress)
            throws IOException {
        // With Long.MAX_VALUE as the limit, the size check never triggers in practice.
        this(out, Long.MAX_VALUE, compress);
    }

    /**
     * Creates an instance of BinaryMdexRecordWriter.
     * @param out the <code>OutputStream</code> object associated with this instance.
     * @param maxFileSize when the amount of data outputted to the currently open file
     * exceeds the given <code>maxFileSize</code>, this writer throws a
     * <code>StreamFullException</code>.
     * @param compress <code>true</code> if the contents of the stream should be compressed in
     * gzip format: <code>false</code> if the stream should be uncompressed.
     * @throws NullPointerException if <code>out</code> is <code>null</code>
     * @throws java.io.IOException if an I/O problem occurs writing to <code>out</code>.
     */
    public BinaryMdexRecordWriter(OutputStream out, long maxFileSize, boolean compress)
            throws IOException {
        // The public constructors always write the header of the format with dvals.
        this(out, maxFileSize, compress, true);
    }

    /**
     * Creates an instance of BinaryMdexRecordWriter.
     * @param out the <code>OutputStream</code> object associated with this instance.
     * @param compress <code>true</code> if the contents of the stream should be compressed in
     * gzip format: <code>false</code> if the stream should be uncompressed.
     * @param hasDvals if <code>true</code> this record store is the format with dvals,
     * otherwise it is in the format without dvals.
     * @throws NullPointerException if <code>out</code> is <code>null</code>.
     * @throws java.io.IOException if an I/O problem occurs writing to <code>out</code>.
     */
    BinaryMdexRecordWriter(OutputStream out, boolean compress, boolean hasDvals)
            throws IOException {
        this(out, Long.MAX_VALUE, compress, hasDvals);
    }

    /**
     * Creates an instance of BinaryMdexRecordWriter.
     * @param out the <code>OutputStream</code> object associated with this instance.
     * @param maxFileSize when the amount of data outputted to the currently open file
     * exceeds the given <code>maxFileSize</code>, this writer throws a
     * <code>StreamFullException</code>.
     * @param compress <code>true</code> if the contents of the stream should be compressed in
     * gzip format: <code>false</code> if the stream should be uncompressed.
     * @param hasDvals if <code>true</code> this record store is the format with dvals,
     * otherwise it is in the format without dvals.
     * @throws NullPointerException is <code>out</code> is <code>null</code>.
     * @throws java.io.IOException if an I/O problem occurs writing to out.
     */
    BinaryMdexRecordWriter(OutputStream out, long maxFileSize, boolean compress,
                           boolean hasDvals) throws IOException {
        OutputStream fileStream = out;
        if (compress) {
            // GZIPOutputStream writes its header on construction, so bytes reach out before any
            // record is written.
            fileStream = new GZIPOutputStream(fileStream);
        }
        // The size limit is checked against bytes handed to fileStream, that is, before
        // compression.
        mOut = new BinaryRecordOutputStream(fileStream, maxFileSize, hasDvals);
    }

    /**
     * Outputs the given record.
     * @param record the MdexRecord object you want to output.
     * @throws NullPointerException if <code>record</code> is <code>null</code>.
     * @throws com.midadex.itl.record.io.StreamFullException if this record is too big to fit in
     * the current file, as determined by the <code>maxFileSize</code> parameter.
     * @throws java.io.IOException if an I/O problem occurs writing to out.
     */
    @Override
    public synchronized void write(MdexRecord record) throws IOException {
        // When a record is rejected with StreamFullException, none of its bytes are written.
        // Earlier records stay intact.
        mOut.write(record);
    }

    @Override
    public void write(Collection<MdexRecord> records) throws IOException {
        // The batch is not synchronized as a whole. Each record takes the lock separately, so
        // records from other threads may interleave, and after an exception the earlier records in
        // the batch stay written.
        for(MdexRecord record: records) {
            write(record);
        }
    }

    /**
     * Closes this writer and the underlying <code>OutputStream</code> object.  Subsequent calls
     * to <code>write()</code> will likely throw an <code>IOException</code>.
     * @throws IOException if an I/O problem occurs writing to <code>out</code>.
     */
    @Override
    public synchronized void close() throws IOException {
        // Closing the gzip stream, when present, finishes the compressed data and then closes out.
        mOut.close();
    }
}
