/*
 * Writes MdexRecord values as XML. The constructor opens the document and the RECORDS root
 * element, each write appends one RECORD element through XmlRecordEncoder, and close writes the
 * end tags and then closes the stream. The factories wrap the stream in gzip first when
 * compression is asked for, so both the XML writer and the final close act on the compressed
 * stream.
 */
package com.midadex.itl.record.io;

import com.midadex.itl.record.MdexRecord;
import com.midadex.itl.util.XmlUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.zip.GZIPOutputStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class XmlMdexRecordWriter implements MidadexWriter<MdexRecord> {
    private boolean mIsOpen = true;
    private final OutputStream mOutputStream;
    private final XMLStreamWriter mXmlWriter;

    public static MidadexWriter<MdexRecord> createFastInfosetWriter(
        OutputStream out, boolean isCompressed) throws IOException {
        // Reassigning out means the constructor keeps the gzip stream, so closing it later writes
        // the gzip trailer.
        out = isCompressed ? new GZIPOutputStream(out) : out;
        return new XmlMdexRecordWriter(out, XmlUtils.createFastInfosetWriter(out));
    }
    
    public static MidadexWriter<MdexRecord> createTextWriter(OutputStream out, boolean isCompressed)
        throws IOException {
        out = isCompressed ? new GZIPOutputStream(out) : out;
        XMLStreamWriter writer;
        try {
            writer = XmlUtils.createIndentingXmlWriter(out);
        }
        catch (XMLStreamException e) {
            throw new RecordIOException(e);
        }
        return new XmlMdexRecordWriter(out, writer);
    }

    /**
     * Writing the header here means a writer closed with no records still yields a well-formed,
     * empty RECORDS document.
     */
    protected XmlMdexRecordWriter(OutputStream out, XMLStreamWriter writer) throws IOException {
        mOutputStream = out;
        mXmlWriter = writer;

        try {
            mXmlWriter.writeStartDocument();
            mXmlWriter.writeStartElement("RECORDS");
        }
        catch (XMLStreamException e) {
            throw new RecordIOException(e);
        }
    }

    @Override
    public synchronized void write(MdexRecord record) throws IOException {
        try {
            XmlRecordEncoder.encodeMdexRecord(record, mXmlWriter);
        }
        catch (XMLStreamException e) {
            throw new RecordIOException(e);
        }
    }

    @Override
    public void write(Collection<MdexRecord> records) throws IOException {
        for (MdexRecord record : records) {
            write(record);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        // A repeated close returns at once, so the end tags are never written twice.
        if (!mIsOpen) {
            return;
        }

        try {
            mXmlWriter.writeEndElement();
            mXmlWriter.writeEndDocument();
            // The flag is cleared only after both end tags are written; if writing them throws,
            // the finally block leaves the stream open and a later close tries again.
            mIsOpen = false;
            mXmlWriter.close();
        }
        catch (XMLStreamException e) {
            throw new RecordIOException(e);
        }
        finally {
            // XMLStreamWriter.close does not close the underlying stream, so it is closed here,
            // once the end tags are written, even when closing the XML writer fails.
            if (!mIsOpen) {
                mOutputStream.close();
            }
        }
    }
}
