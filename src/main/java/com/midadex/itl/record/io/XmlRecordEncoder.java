/*
 * Converts records to and from XML with StAX. A record is a RECORD element holding one PROP per
 * property, each with a NAME attribute and a single PVAL child carrying the value as text,
 * followed for MdexRecord by one DVAL_ID per dimension value, carrying its id in an ID attribute.
 * Decoding accepts PROP and DVAL_ID in any order and rejects any other element or attribute with
 * RecordIOException.
 */
package com.midadex.itl.record.io;

import com.midadex.itl.record.DimensionValue;
import com.midadex.itl.record.MdexRecord;
import com.midadex.itl.record.PropertyValue;
import com.midadex.itl.record.Record;
import com.midadex.itl.util.XmlUtils;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class XmlRecordEncoder {

    /**
     * Writes only properties, so output from this method never contains DVAL_ID elements.
     */
    public static void encode(Record record, XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("RECORD");
        encodeRecordProperties(record, writer);
        writer.writeEndElement();
    }

    public static void encodeMdexRecord(MdexRecord record, XMLStreamWriter writer) throws
                                                                              XMLStreamException {
        // Properties are written before dimension values, though decodeRecord accepts them
        // interleaved.
        writer.writeStartElement("RECORD");
        encodeRecordProperties(record.getRecord(), writer);
        encodeDvalProperties(record, writer);
        writer.writeEndElement();
    }

    protected static void encodeRecordProperties(Record record, XMLStreamWriter writer) throws
                                                                                        XMLStreamException {
        // For example, a property named title with value abc becomes a PROP with NAME="title"
        // wrapping a PVAL whose text is abc.
        for (PropertyValue pval : record.getAllPropertyValues()) {
            writer.writeStartElement("PROP");
            writer.writeAttribute("NAME", pval.getName());
            writer.writeStartElement("PVAL");
            writer.writeCharacters(pval.getValue());
            writer.writeEndElement();
            writer.writeEndElement();
        }
    }

    protected static void encodeDvalProperties(MdexRecord record, XMLStreamWriter writer) throws
                                                                                          XMLStreamException {
        for (DimensionValue dval : record.getAllDimensionValues()) {
            writer.writeStartElement("DVAL_ID");
            // The id is written as decimal text, for example 42 becomes "42", which decoding reads
            // back with Long.parseLong.
            writer.writeAttribute("ID", Long.toString(dval.getDvalId()));
            writer.writeEndElement();
        }
    }
    
    public static Record decode(XMLStreamReader reader) throws
                                                       XMLStreamException, RecordIOException {
        Record record = new Record();
        // Passing null as the MdexRecord makes any DVAL_ID in the input fail with
        // RecordIOException.
        decodeRecord(reader, record, null, "RECORD");
        return record;
    }
    
    public static MdexRecord decodeMdexRecord(XMLStreamReader reader) throws
                                                       XMLStreamException, RecordIOException {
        Record record = new Record();
        MdexRecord mdexRecord = new MdexRecord(record);
        // Properties are added to record and dimension values to mdexRecord as the children are
        // read.
        decodeRecord(reader, record, mdexRecord, "RECORD");
        return mdexRecord;
    }


    protected static void decodeRecord(XMLStreamReader reader, Record record, MdexRecord mdexRecord,
                                       String recordElement) throws XMLStreamException,
                                                                    RecordIOException {
        // The reader may be sitting on whitespace or a comment before the record; after skipping
        // them it must be on the start tag of recordElement.
        XmlUtils.skipWhitespaceAndComments(reader);
        XmlUtils.verifyStartElement(reader, recordElement);

        while (reader.hasNext()) {
            // nextTag skips whitespace and comments and throws XMLStreamException on other text,
            // so only start and end tags get past this call.
            int eventType = reader.nextTag();

            // End element type RECORD
            if (eventType == XMLStreamConstants.END_ELEMENT) {
                // The end tag must close the record itself; the method returns with the reader
                // left on it, which is where the caller expects to continue.
                XmlUtils.verifyElementName(reader, recordElement);
                return;
            } else if (eventType != XMLStreamConstants.START_ELEMENT) {
                throw new RecordIOException("Unexpected XML event: " + eventType);
            }

            String elementName = reader.getName().getLocalPart();

            if ("PROP".equals(elementName)) {
                record.addPropertyValue(readPropertyValue(reader));
            } else if ("DVAL_ID".equals(elementName)) {
                if (mdexRecord == null) {
                    throw new RecordIOException(
                        "Unexpected DVAL_ID element in non-Mdex record source");
                }
                addDimensionValue(mdexRecord, reader);
            } else {
                throw new RecordIOException("Unexpected XML element: " + elementName);
            }
        }
        // Reached when the stream runs out before the record's closing tag.
        throw new RecordIOException("Unexpected EOF");
    }

    private static PropertyValue readPropertyValue(XMLStreamReader reader) throws
                                                                           RecordIOException,
                                                                           XMLStreamException {
        // A PROP must have exactly one attribute, and it must be NAME.
        if (reader.getAttributeCount() != 1 || !reader.getAttributeLocalName(0).equals("NAME")) {
            throw new RecordIOException("PROPERTY element should only have NAME attribute");
        }
        String propertyName = reader.getAttributeValue(0);
        
        XmlUtils.verifyStartElementNext(reader, "PVAL");
        // getElementText reads the text and leaves the reader on the PVAL end tag, which is why
        // PVAL is checked next and PROP must close straight after, so a second PVAL inside a PROP
        // is rejected.
        String propertyValue = reader.getElementText();
        
        XmlUtils.verifyElementName(reader, "PVAL");
        XmlUtils.verifyEndElementNext(reader, "PROP");
        
        return new PropertyValue(propertyName, propertyValue);
    }

    private static void addDimensionValue(MdexRecord record, XMLStreamReader reader) throws
                                                                                    RecordIOException,
                                                                                    XMLStreamException {
        // One or two attributes are allowed so that DIMENSION_ID may accompany ID; for example,
        // ID="7" with DIMENSION_ID="3" is accepted, while DIMENSION_ID alone passes this check but
        // fails the ID check below.
        if (reader.getAttributeCount() < 1 || reader.getAttributeCount() > 2) {
            throw new RecordIOException("DVAL_ID element should have one or two attributes");
        }

        String dvalId = null;
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            String attributeName = reader.getAttributeLocalName(i);
            if ("DIMENSION_ID".equals(attributeName)) {
                // the DIMENSION_ID attribute is accepted but ignored
            } else if ("ID".equals(attributeName)) {
                // The value is kept as text here and only parsed as a long once the closing tag
                // has been verified, so a non-numeric ID raises NumberFormatException rather than
                // RecordIOException.
                dvalId = reader.getAttributeValue(i);
            } else {
                throw new RecordIOException("DVAL_ID element had unknown attribute: " +
                    attributeName);
            }
        }

        if (dvalId == null) {
            throw new RecordIOException("DVAL_ID element should have ID attribute");
        }

        // verify the end element
        XmlUtils.verifyEndElementNext(reader, "DVAL_ID");

        // finally, add a DimensionValue to the record
        record.addDimensionValue(new DimensionValue(Long.parseLong(dvalId)));
    }
    
    
}
