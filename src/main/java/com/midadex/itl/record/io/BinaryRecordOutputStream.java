package com.midadex.itl.record.io;

import com.midadex.itl.record.DimensionValue;
import com.midadex.itl.record.MdexRecord;
import com.midadex.itl.record.PropertyValue;
import com.google.common.collect.Maps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;

class BinaryRecordOutputStream {
    private final long mMaxFileSize;
    private final OutputStream mOut;
    private long mByteCount;
    private final long mHeaderSize;
    /**
     * IDs start at 1 in order of first use and persist across records, so 0 stays free to mark an
     * inline name. For example, names a then b get 1 and 2.
     */
    private final Map<String, Integer> mPropNameIDs = Maps.newHashMap();

    /**
    * Creates an instance of BinaryRecordOutputStream.
    * @param underlier the underlying <code>OutputStream</code> object associated with this instance.
    * @param maxFileSize when the amount of data outputted to the currently open file
    * exceeds the given <code>maxFileSize</code>, this writer throws a
    * <code>StreamFullException</code>.
    * @param hasDvals if <code>true</code> this record store is in the format with dvals,
    * otherwise it is in the format without dvals.
    * @throws java.io.IOException if an I/O problem occurs writing to underlier.
    */
        public BinaryRecordOutputStream(OutputStream underlier, long maxFileSize, boolean hasDvals) throws IOException {
            int featuresUsed;

            mMaxFileSize = maxFileSize;
            mOut = underlier;

            featuresUsed = RECORD_HAS_PVALS;

            if (hasDvals) {
                // The flags are distinct bits, so adding them is the same as OR.
                featuresUsed += RECORD_HAS_DVALS;
            }

            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            BinaryRecordOutputStream.write(buf, VERSION);
            BinaryRecordOutputStream.write(buf, featuresUsed);
            // The header counts toward the size limit.
            mHeaderSize = buf.size();
            mByteCount = mHeaderSize;
            buf.writeTo(underlier);
        }


    /**
     * Writes a record into the output stream.
     *
     * @param r the <code>MdexRecord</code> to write into the output stream.
     * @throws java.io.IOException if an I/O problem occurs writing to out.
     */
    public void write(MdexRecord r) throws IOException {
        int recordHasFeatures = 0;
        final int namesBefore = mPropNameIDs.size();

        final PropertyValue[] pVals = r.getRecord().getAllPropertyValues();

        if (pVals.length > 0) {
            recordHasFeatures = RECORD_HAS_PVALS;
        }

        List<DimensionValue> dVals = r.getAllDimensionValues();

        if (dVals.size() > 0) {
            recordHasFeatures += RECORD_HAS_DVALS;
        }

        // The whole record is serialized into a buffer first, so its exact
        // size is known before anything is pushed to the output stream.

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // A record with neither pvals nor dvals is still written, as a lone flags int of 0. The
        // reader returns it as an empty record.
        write(buf, recordHasFeatures);

        if ((recordHasFeatures & RECORD_HAS_PVALS) > 0) {
            write(buf, pVals.length);
            for (PropertyValue pVal : pVals) {
                write(buf, pVal);
            }
        }

        if ((recordHasFeatures & RECORD_HAS_DVALS) > 0) {
            write(buf, dVals.size());
            for (DimensionValue dVal : dVals) {
                write(buf, dVal);
            }
        }

        long projectedByteCount = mByteCount + buf.size();

        // Refuse a record that would push the stream past its size limit, unless it is the first.

        if ((mByteCount != mHeaderSize) && (projectedByteCount > mMaxFileSize)) {
            // The names this record used first were never written, so their IDs are dropped.
            mPropNameIDs.values().removeIf(id -> id > namesBefore);
            throw new StreamFullException();
        }

        // Nothing reaches mOut before the limit check, so a rejected record leaves no partial
        // bytes and mByteCount and the name IDs stay unchanged.
        buf.writeTo(mOut);
        mByteCount = projectedByteCount;
    }

    /**
     * Closes the writer.
     *
     * @throws java.io.IOException if an I/O problem occurs writing to out.
     */
    public void close() throws IOException {
        mOut.close();
    }


    private void write(OutputStream out, PropertyValue pVal) throws IOException {

        // This is the leading int of each value, always 0, which the reader skips.
        BinaryRecordOutputStream.write(out, PVAL_FEATURES);

        Integer result = mPropNameIDs.get(pVal.getName());

        if (result == null) {
            result = mPropNameIDs.size() + 1;
            mPropNameIDs.put(pVal.getName(), result);

            // On first use, the writer emits a 0 ID, then the name, then the new ID, so the reader
            // can record the mapping.
            BinaryRecordOutputStream.write(out, 0);
            BinaryRecordOutputStream.write(out, pVal.getName());
        }

        BinaryRecordOutputStream.write(out, result.intValue());
        BinaryRecordOutputStream.write(out, pVal.getValue());
    }

    private void write(OutputStream out, DimensionValue dimValue) throws IOException {
        // The cast keeps the low 32 bits, so 3000000000 is written as -1294967296 and the reader
        // adds 2^32 back.
        BinaryRecordOutputStream.write(out, (int)dimValue.getDvalId());

        // The dimension ID is not tracked, so 0 is written in its place.
        int dimensionId = 0;
        BinaryRecordOutputStream.write(out, dimensionId);
    }


    private static void write(OutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes("UTF-8");

        int offset = 0;
        // This writes every full 1024-byte chunk. Lengths count UTF-8 bytes, not chars.
        for (; offset <= bytes.length - CHUNK_SIZE; offset += CHUNK_SIZE) {
            BinaryRecordOutputStream.write(out, bytes, offset, CHUNK_SIZE);
        }

        // A final chunk shorter than CHUNK_SIZE (possibly empty) ends the string.
        int unwritten = bytes.length % CHUNK_SIZE;

        // For 2048 bytes, unwritten is 0 and an empty chunk is written, which the reader needs in
        // order to stop. An empty string becomes a single empty chunk.
        BinaryRecordOutputStream.write(out, bytes, bytes.length - unwritten, unwritten);
    }

    private static void write(OutputStream out, int n) throws IOException {
        // The int is written in native order, matching BinaryRecordInputStream. For example,
        // 0x01020304 becomes 04 03 02 01 on a little-endian host.
        if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)){
            for (int i = 24; i >= 0; i -= 8) {
                out.write(n >>> i & 0xFF);
            }
        }else{
            for (int i = 0; i < 32; i += 8) {
                out.write(n >>> i & 0xFF);
            }
        }
    }

    private static void write(OutputStream out, byte[] b, int offset, int len) throws IOException {
        BinaryRecordOutputStream.write(out, len);
        out.write(b, offset, len);
    }

    private static final String VERSION = "040000001";
    private static final int CHUNK_SIZE = 1024;

    private final static int RECORD_HAS_PVALS = 1;
    private final static int RECORD_HAS_DVALS = 1 << 1;

    private static final int PVAL_FEATURES = 0;
}
