/*
 * Reads MdexRecord values from an XML stream whose root element is RECORDS, given in text or Fast
 * Infoset form and optionally gzip-compressed. The static factories build the matching
 * XMLStreamReader, and each fetch hands one RECORD element to XmlRecordEncoder.
 */
package com.midadex.itl.record.io;

import com.midadex.itl.record.MdexRecord;
import com.midadex.itl.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XmlMdexRecordReader extends AbstractXmlRecordReader<MdexRecord> {

    public static XmlMdexRecordReader createFastInfosetReader(
        InputStream in, boolean isCompressed) throws IOException {
        XMLStreamReader reader = createFastInfosetXmlStreamReader(in, isCompressed);
        return new XmlMdexRecordReader(in, reader);
    }
    
    public static XmlMdexRecordReader createTextReader(InputStream in, boolean isCompressed) throws IOException {
        XMLStreamReader reader = createTextXmlStreamReader(in, isCompressed);
        return new XmlMdexRecordReader(in, reader);
    }

    protected XmlMdexRecordReader(InputStream in, XMLStreamReader reader) throws IOException {
        super(in, reader, "RECORDS");
    }
    
    @Override
    protected MdexRecord fetchNextMdexRecord() throws IOException {
        try {
            int startEventType = mXmlReader.nextTag();
            if (startEventType == XMLStreamConstants.END_ELEMENT) {
                XmlUtils.verifyElementName(mXmlReader, "RECORDS");
                return null;
            } else {
                return XmlRecordEncoder.decodeMdexRecord(mXmlReader);
            }
        }
        catch (XMLStreamException e) {
            // Wrapping XMLStreamException keeps callers dealing only with IOException.
            throw new RecordIOException("Error reading XML record stream", e);
        }
    }
}
