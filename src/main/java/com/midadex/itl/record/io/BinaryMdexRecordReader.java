package com.midadex.itl.record.io;

import com.midadex.itl.record.DimensionValue;
import com.midadex.itl.record.MdexRecord;
import com.midadex.itl.record.PropertyValue;
import com.midadex.itl.record.Record;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Reads Midadex MDEX records from a binary-format stream or file.
 * <p/>
 * The binary MDEX record format used to have group key descriptions and message records in
 * addition to property values and dimension values.  These types of records are no longer
 * supported.  If they appear, a {@code RecordIOException} is thrown.
 * <p/>
 * This class is not thread-safe.
 */
public class BinaryMdexRecordReader extends AbstractRecordReader<MdexRecord> {
    private final BinaryRecordInputStream mIn;
    /**
     * This maps property name IDs to names for the whole stream. An ID defined in one record is
     * reused by later records, mirroring the writer's map.
     */
    private final Map<Integer, String> mPropNameIDs;

    /**
     * Creates a new {@code BinaryMdexRecordReader} from a stream.
     *
     * @param in            the stream to read records from.
     * @param isCompressed  whether the input is compressed in GZIP format.
     *
     * @throws IOException  if the stream does not exist or is not readable or when an I/O error occurs in the
     *                      process of reading from <code>input</code>.
     */
    public BinaryMdexRecordReader(InputStream in, boolean isCompressed) throws IOException {

        // GZIPInputStream reads the gzip header here, so input that is not gzip fails in this
        // constructor.
        if (isCompressed) {
            in = new GZIPInputStream(in);
        }

        // The stream header is read and discarded here, so a missing or truncated header fails in
        // this constructor.
        mIn = new BinaryRecordInputStream(in);
        mPropNameIDs = new HashMap<Integer, String>();
    }

    @Override
    protected MdexRecord fetchNextMdexRecord() throws IOException {

        Record record = new Record();
        final MdexRecord mdexRecord = new MdexRecord(record);

        boolean hasPvals;
        boolean hasDvals;
        int features = 0 ;

        try {
            features = mIn.readInt();
            hasPvals = (features & RECORD_HAS_PVALS) > 0;
            hasDvals = (features & RECORD_HAS_DVALS) > 0;
        }
        catch (EOFException eofe) {
            // End of stream counts as the end only between records. An EOF inside a record
            // propagates as EOFException.
            return null;
        }

        if ((features & RECORD_HAS_GRP_KEY_DESC) > 0) {
            throw new RecordIOException("Group key descriptions are not supported by " +
                                        "this binary record reader");
        }

        if ((features & RECORD_HAS_MSGS) > 0) {
            throw new RecordIOException("Messages are not supported by this binary " +
                                        "record reader");
        }

        if (hasPvals) {
            int numPvals = mIn.readInt();
            for (int i = 0; i < numPvals; i++) {
                // This skips the leading int of each value, which the writer always writes as 0.
                mIn.readInt();

                String name;
                final int propNameID = mIn.readInt();

                // An ID of 0 marks the first use of a name. The name and its newly assigned ID
                // follow inline.
                if (propNameID == 0) {
                    name = mIn.readString();
                    mPropNameIDs.put(mIn.readInt(), name);
                } else {
                    name = mPropNameIDs.get(propNameID);
                }

                String value = mIn.readString();

                record.addPropertyValue(new PropertyValue(name, value));
            }
        }

        if (hasDvals) {
            int numDvals = mIn.readInt();

            for (int i = 0; i < numDvals; i++) {
                final int dvalId = mIn.readInt();
                // This skips the dimension ID, which the writer always writes as 0.
                mIn.readInt();
                mdexRecord.addDimensionValue(new DimensionValue(dvalIdToLong(dvalId)));
            }
        }

        return mdexRecord;
    }

    /**
     * Closes this record reader and underlying stream.
     */
    @Override
    public void close() throws IOException {
        mIn.close();
    }

    /**
     * Converts the dval id retrieved from the stream to its unsigned
     * 32-bit value when it reads as a negative number.
     */
    private static long dvalIdToLong(int dvalId) {
        if (dvalId >= 0) {
            return dvalId;
        }

        // Adding 2^32 recovers the unsigned value: -1 becomes 4294967295, and -1294967296 becomes
        // 3000000000. An ID of 0 passes through unchanged and is rejected by DimensionValue.
        return MAX_UINT32 + dvalId + 1;
    }

    private final static int RECORD_HAS_PVALS       = 1;
    private final static int RECORD_HAS_DVALS       = 1 << 1;
    private final static int RECORD_HAS_MSGS        = 1 << 2;
    private final static int RECORD_HAS_GRP_KEY_DESC= 1 << 3;

    private final static long MAX_UINT32 = (2L << 31) - 1;
}
