package com.midadex.itl.record.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads Records from an input stream in the XML format of XmlMdexRecordReader.
 */
public class XmlRecordReader extends RecordReader {

    /**
     * Creates a reader of plain or GZIP-compressed XML text.
     *
     * @param in            the stream to read records from.
     * @param isCompressed  whether the input is compressed in GZIP format.
     * @throws IOException  if the stream cannot be read or does not start a RECORDS document.
     */
    public static XmlRecordReader createTextReader(InputStream in, boolean isCompressed) throws IOException {
        return new XmlRecordReader(XmlMdexRecordReader.createTextReader(in, isCompressed));
    }

    protected XmlRecordReader(XmlMdexRecordReader reader) throws IOException {
        super(reader);
    }
}
