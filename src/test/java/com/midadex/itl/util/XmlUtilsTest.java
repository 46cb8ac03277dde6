package com.midadex.itl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.itl.record.io.RecordIOException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.dom4j.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlUtilsTest {

    static final String XML = "<root><item name=\"a\">x</item></root>";

    @Test
    void parsesSavesAndPrintsDocuments(@TempDir File dir) throws Exception {
        Document document = XmlUtils.parseXml(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
        File file = new File(dir, "doc.xml");
        XmlUtils.saveXml(document, file);
        assertEquals("a", XmlUtils.parseXml(file).getRootElement().element("item").attributeValue("name"));

        File compressed = new File(dir, "doc.xml.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(compressed))) {
            out.write(XML.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("x", XmlUtils.parseXml(compressed, true).getRootElement().elementText("item"));

        assertTrue(XmlUtils.toString(document).contains("<item name=\"a\">x</item>"));
        assertTrue(XmlUtils.toString(document.getRootElement()).trim().startsWith("<root>"));
    }

    @Test
    void verifiesStreamElements() throws Exception {
        XMLStreamReader reader = XMLInputFactory.newInstance()
            .createXMLStreamReader(new StringReader("<a><!-- note --><b/></a>"));
        reader.nextTag();
        XmlUtils.verifyStartElement(reader, "a");
        assertThrows(RecordIOException.class, () -> XmlUtils.verifyStartElement(reader, "b"));
        assertThrows(RecordIOException.class, () -> XmlUtils.verifyEndElement(reader, "a"));
        XmlUtils.verifyStartElementNext(reader, "b");
        XmlUtils.verifyEndElementNext(reader, "b");
        XmlUtils.verifyEndElement(reader, "b");
        assertThrows(RecordIOException.class, () -> XmlUtils.verifyElementName(reader, "a"));
        assertThrows(RecordIOException.class, () -> XmlUtils.verifyStartElementNext(reader, "c"));
    }

    @Test
    void replacesIllegalCharactersMakesNamesAndIndents() throws Exception {
        assertEquals("a\uFFFDb", XmlUtils.replaceIllegalXmlCharacters("a\u0000b"));
        assertEquals("a\uD83D\uDE00b\uFFFD", XmlUtils.replaceIllegalXmlCharacters("a\uD83D\uDE00b\uD83D"));
        assertEquals("a?b?", XmlUtils.replaceIllegalXmlCharacters("a\u0001b\u001F", "?"));
        assertTrue(XmlUtils.isLegalXmlCharacters('\t'));
        assertFalse(XmlUtils.isLegalXmlCharacters(0xFFFE));
        assertEquals("_1_bad_name", XmlUtils.convertToNCName("1 bad name", '_'));
        assertEquals("a-b", XmlUtils.convertToNCName(" a::b ", '-'));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLStreamWriter writer = XmlUtils.createIndentingXmlWriter(out);
        writer.writeStartDocument();
        writer.writeStartElement("a");
        writer.writeEmptyElement("b");
        writer.writeEndElement();
        writer.writeEndDocument();
        XmlUtils.safeClose(writer);
        assertTrue(out.toString("UTF-8").contains("<a>\n  <b"), out.toString("UTF-8"));
    }
}
