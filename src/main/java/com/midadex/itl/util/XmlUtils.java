package com.midadex.itl.util;

import com.ctc.wstx.api.WriterConfig;
import com.ctc.wstx.sw.BaseStreamWriter;
import com.midadex.itl.ItlRuntimeException;
import com.midadex.itl.record.io.RecordIOException;
import com.sun.xml.fastinfoset.org.apache.xerces.util.XMLChar;
import com.sun.xml.fastinfoset.stax.StAXDocumentParser;
import com.sun.xml.fastinfoset.stax.StAXDocumentSerializer;
import com.sun.xml.txw2.output.IndentingXMLStreamWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.zip.GZIPInputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * <p>
 * Utility class for interacting with XML streaming parsers.
 *
 */
public class XmlUtils {
    /**
     * Create an indenting xml writer to the output stream to use for output.
     *
     * @param out the output stream of the XML output.
     * @return an indenting xml stream writer
     */
    public static XMLStreamWriter createIndentingXmlWriter(OutputStream out) throws XMLStreamException {
        // JAXWS RI (reference Sun implementation of JAXWS) has a utility wrapper class in the txw
        // package that indents the XML stream as it is generated and shoves it in the OutputStream
        return new IndentingXMLStreamWriter(createXmlWriter(out));
    }

    /**
     * Create a standard xml writer to the output stream to use for output.
     *
     * @param out the output stream of the XML output.
     * @return an xml stream writer
     */
    public static XMLStreamWriter createXmlWriter(OutputStream out) throws XMLStreamException {
        // The implementation is chosen by the StAX factory lookup. The Woodstox-specific step
        // below runs only when Woodstox is the one found.
        final XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);

        // If the writer is a Woodstox XML Writer implementation, clear out the
        // buffer recycler held by its configuration so the buffer is not retained.
        if (writer instanceof BaseStreamWriter) {
            try {
                // Depends on private Woodstox field names. If they are missing, every writer
                // creation fails with ItlRuntimeException rather than skipping this step.
                final Field configField = BaseStreamWriter.class.getDeclaredField("mConfig");
                configField.setAccessible(true);
                final WriterConfig wc = (WriterConfig)configField.get(writer);
                final Field recyclerField = WriterConfig.class.getDeclaredField("mCurrRecycler");
                recyclerField.setAccessible(true);
                recyclerField.set(wc, null);
            } catch (NoSuchFieldException nsfe) {
                throw new ItlRuntimeException("Unexpected error updating BufferRecycler", nsfe);
            } catch (IllegalAccessException iae) {
                throw new ItlRuntimeException("Unexpected error updating BufferRecycler", iae);
            }
        }
        return writer;
    }

    /**
     * Produces binary Fast Infoset, not text XML. The caller owns both the stream and the
     * serializer.
     */
    public static XMLStreamWriter createFastInfosetWriter(OutputStream out) {
        // The serializer must be given its stream before any write call.
        final StAXDocumentSerializer serializer = new StAXDocumentSerializer();
        serializer.setOutputStream(out);
        return serializer;
    }

    public static XMLStreamReader createFastInfosetReader(InputStream in) {
        return new StAXDocumentParser(in);
    }

    /**
     * Parse an XML file and return the document.
     *
     * @param file the XML file to load.
     * @return the DOM4J Document instance.
     * @throws Exception loading the XML file.
     */
    public static Document parseXml(File file)
      throws Exception {
        return parseXml(file, false);
    }

    /**
     * Parse an XML file and return the document.
     *
     * @param file the XML file to load.
     * @param isCompressed whether the file is gzip compressed
     * @return the DOM4J Document instance.
     * @throws Exception loading the XML file.
     */
    public static Document parseXml(File file, boolean isCompressed)
      throws IOException, DocumentException, SAXException {
        InputStream input = null;
        try {
            // The gzip stream wraps the buffered one and replaces it in input, so the finally
            // block closes the outermost stream and with it the file. If the gzip header is bad,
            // input still holds the buffered stream and that is closed.
            input = new BufferedInputStream(new FileInputStream(file));
            if (isCompressed) {
                input = new GZIPInputStream(input);
            }
            return parseXml(input);

        } finally {
            IOUtils.safeClose(input);
        }
    }

    /**
     * @param input
     *            the xml input stream stream to parse
     * @return the Document
     * @throws IOException
     *             if the stream cannot be read
     * @throws DocumentException
     *             if the xml is otherwise malformed
     * @throws SAXException
     *             if a parser feature cannot be set
     */
    public static Document parseXml(InputStream input) throws IOException, DocumentException, SAXException {

        final SAXReader saxReader = new SAXReader();
        // With these settings the parser does not fetch external DTDs and does not resolve
        // external general or parameter entities.
        saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxReader.setIncludeExternalDTDDeclarations(false);
        // Because a Reader is passed, the input is always decoded as UTF-8, whatever encoding the
        // XML declaration names.
        return saxReader.read(new InputStreamReader(input, "UTF-8"));
    }

    /**
     * Save a DOM4J Document to an XML file.
     *
     * @param document the document.
     * @param file the XML file to write.
     * @throws IOException saving the XML file.
     */
    public static void saveXml(Document document, File file) throws IOException {
        XMLWriter writer = null;

        try {
            // Always writes UTF-8 with pretty printing and replaces any existing file content.
            writer = new XMLWriter(
                new OutputStreamWriter(new FileOutputStream(file), "UTF-8"),
                OutputFormat.createPrettyPrint());
            writer.write(document);
        } finally {
            if (writer != null) {
                // Closing the XMLWriter also closes the file stream it wraps.
                writer.close();
            }
        }
    }

    /**
     * Return a pretty printed XML string.
     *
     * @param document the document.
     * @return the pretty printed XML string.
     * @throws Exception if writing the document fails.
     */
    public static String toString(Document document) throws Exception {
        // Closing a StringWriter has no effect, so its content can still be read after the finally
        // block.
        final StringWriter stringWriter = new StringWriter();
        final XMLWriter writer = new XMLWriter(stringWriter, OutputFormat.createPrettyPrint());

        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return stringWriter.toString();
    }

    public static String toString(Element element) throws Exception {
        final StringWriter stringWriter = new StringWriter();
        final XMLWriter writer = new XMLWriter(stringWriter, OutputFormat.createPrettyPrint());

        try {
            writer.write(element);
        } finally {
            writer.close();
        }
        return stringWriter.toString();
    }

    /**
     * Verifies that the given reader points to an start element and its name is as expected.
     *
     * @param reader the reader
     * @param expectedElementName the expected element name
     *
     * @throws RecordIOException if the event is not a start element or the element name is not as
     * expected
     */
    public static void verifyStartElement(final XMLStreamReader reader, final String expectedElementName)
      throws RecordIOException, XMLStreamException {
        // Checks the current event only; the reader is not advanced.
        if(reader.getEventType() != XMLStreamConstants.START_ELEMENT) {
            throw new RecordIOException("Element " + expectedElementName + " expected");
        }
        verifyElementName(reader, expectedElementName);
    }

    /**
     * Verifies that the given reader points to an end element and its name is as expected.
     *
     * @param reader the reader
     * @param expectedElementName the expected element name
     *
     * @throws RecordIOException if the event is not an end element or the element name is not as
     * expected
     */
    public static void verifyEndElement(final XMLStreamReader reader, final String expectedElementName)
      throws RecordIOException, XMLStreamException {
        if(reader.getEventType() != XMLStreamConstants.END_ELEMENT) {
            throw new RecordIOException("Element " + expectedElementName + " expected");
        }
        verifyElementName(reader, expectedElementName);
    }

    /**
     * Moves the given reader to the next element, verifies it is a start element and its name is
     * as expected.
     *
     * @param reader the reader
     * @param expectedElementName the expected element name
     *
     * @throws RecordIOException if the next event is not a start element or the element name is
     * not as expected
     */
    public static void verifyStartElementNext(final XMLStreamReader reader, final String expectedElementName)
      throws RecordIOException, XMLStreamException {
        // nextTag skips whitespace, comments and processing instructions. It throws
        // XMLStreamException on any other text before the next tag.
        if(reader.nextTag() != XMLStreamConstants.START_ELEMENT) {
            throw new RecordIOException("Element " + expectedElementName + " expected");
        }
        verifyElementName(reader, expectedElementName);
    }

    /**
     * Moves the given reader to the next element, verifies it is an end element and its name is as
     * expected.
     *
     * @param reader the reader
     * @param expectedElementName the expected element name
     *
     * @throws RecordIOException if the next event is not an end element or the element name is not
     * as expected
     */
    public static void verifyEndElementNext(final XMLStreamReader reader, final String expectedElementName)
      throws RecordIOException, XMLStreamException {
        if(reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
            throw new RecordIOException("End element " + expectedElementName + " expected");
        }
        verifyElementName(reader, expectedElementName);
    }

    /**
     * Verifies that the given reader is on the element specified.
     *
     * @param reader the reader
     * @param expectedElementName the expected element name
     *
     * @throws RecordIOException if the element name is not as expected
     */
    public static void verifyElementName(final XMLStreamReader reader, final String expectedElementName)
      throws RecordIOException {
        // Only the local part is compared, so the namespace and prefix are ignored.
        final String elementName = reader.getName().getLocalPart();
        if(!expectedElementName.equals(elementName)) {
            throw new RecordIOException("Expected element " + expectedElementName +
              " but got " + elementName);
        }
    }

    /**
     * Moves the reader forward as long as it points to comments or ignorable whitespace.
     *
     * @param reader the reader
     *
     * @throws XMLStreamException if there is a problem reading
     */
    public static void skipWhitespaceAndComments(final XMLStreamReader reader) throws XMLStreamException {
        // Stops at any other event, including whitespace that the parser reports as CHARACTERS.
        while(reader.getEventType() == XMLStreamConstants.COMMENT ||
          reader.getEventType() == XMLStreamConstants.SPACE) {
            reader.next();
        }
    }

    /**
     * Replaces illegal xml chars in the given string with the replacement character U+FFFD.
     *
     * @param cdata the character data to sanitize.
     *
     * @return string with the illegal chars replaced.
     */
    public static String replaceIllegalXmlCharacters(String cdata) {
        return replaceIllegalXmlCharacters(cdata, "\uFFFD");
    }

    /**
     * Replaces illegal xml chars in the given string with the replacement char.
     *
     * @param cdata the character data to sanitize.
     * @param replacement the replacement string
     *
     * @return string with the illegal chars replaced.
     */
    public static String replaceIllegalXmlCharacters(String cdata, String replacement) {
        final char[] chars = cdata.toCharArray();
        //lazy create optimization for this buffer
        StringBuilder buffer = null;
        // Index of the last replaced char. Text after it has not been copied yet, so each
        // replacement first copies the clean run since the previous one.
        int previousIllegalCharIndex = -1;
        for (int index = 0; index < chars.length; ++index) {
            // A surrogate pair is judged as the one character it encodes.
            final int codePoint = Character.codePointAt(chars, index);
            if (isLegalXmlCharacters(codePoint)) {
                index += Character.charCount(codePoint) - 1;
            } else {
                if (buffer == null) {
                    buffer = new StringBuilder(chars.length);
                }
                //add previous clean chunk
                buffer.append(chars, previousIllegalCharIndex + 1, index -(previousIllegalCharIndex + 1));
                //add a replacement for the illegal char
                buffer.append(replacement);
                previousIllegalCharIndex = index;
            }
        }
        // if there was any illegal characters there will be a builder containing the clean result.
        if (buffer != null) {
            //add the remaining clean text after the last illegal char
            buffer.append(chars, previousIllegalCharIndex + 1,
                    chars.length -(previousIllegalCharIndex + 1));
            return buffer.toString();
        } else {
            //otherwise just return the original string as is.
            return cdata;
        }
    }

    /**
     * Checks for legal xml chars.
     *
     * @param c the character to check
     *
     * @return true if the char is legal per the spec, false otherwise.
     */
    public static boolean isLegalXmlCharacters(int c) {
        // quick check to keep all ASCII special chars first instead of defaulting to the 
        // slower isDefined(char) method.
        if (c >= 0x20 && c < 0x237) {
            // Everything from 0x20 to 0x236 also falls inside the 0x20–0xD7FF range below, so the
            // shortcut cannot accept a char the full rule would reject.
            return true;
        } else if (!Character.isDefined(c)) {
            // Code points that Character does not define are rejected here, before the range rule
            // is applied.
            return false;
        } else {
            // Char ::=#x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD]
            //        | [#x10000-#x10FFFF]
            return (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
              || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF));
        }
    }

    public static String convertToNCName(final String name, final char replacementCharacter) {
        boolean lastCharacterWasReplaced = false;
        // One extra slot for the possible leading '_'.
        final StringBuffer sb = new StringBuffer(name.length() + 1);
        int cp;
        final String modname = name.trim();
        if (modname.length() < 1 || !XMLChar.isNCNameStart(modname.codePointAt(0))) {
            // Add an ASCII "_" as the first character, since the NCName isn't legal.
            sb.append('_');
            lastCharacterWasReplaced = true;
        }
        for (int i = 0; i < modname.length(); i += 1) {
            cp = modname.codePointAt(i);
            if (!XMLChar.isNCName(cp)) {
                if (!lastCharacterWasReplaced) {
                    sb.append(replacementCharacter);
                }
                lastCharacterWasReplaced = true;
            } else {
                sb.appendCodePoint(cp);
                lastCharacterWasReplaced = false;
            }
        }
        return sb.toString();
    }

    /**
     * Null is accepted, and close failures are ignored, so this never throws an
     * XMLStreamException.
     */
    public static void safeClose(XMLStreamWriter writer) {
        if (null != writer) {
            try {
                writer.close();
            } catch (XMLStreamException e) {
                // ignore this
            } 
        }
    }

    
}
