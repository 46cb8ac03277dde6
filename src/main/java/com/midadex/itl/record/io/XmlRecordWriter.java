package com.midadex.itl.record.io;

import com.midadex.itl.record.MdexRecord;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes Records in the XML format of XmlMdexRecordWriter.
 */
public class XmlRecordWriter extends RecordWriter {

    /**
     * Creates a writer of indented XML text, GZIP-compressed if asked.
     *
     * @param out - The OutputStream to which the records will be written
     * @param isCompressed - Flag indicating whether output should be compressed
     * @throws IOException if an I/O problem occurs writing to <code>out</code>.
     */
    public static XmlRecordWriter createTextWriter(OutputStream out, boolean isCompressed) throws IOException {
        return new XmlRecordWriter(XmlMdexRecordWriter.createTextWriter(out, isCompressed));
    }

    protected XmlRecordWriter(MidadexWriter<MdexRecord> writer) {
        super(writer);
    }
}
