package com.midadex.itl.record.io;

import com.midadex.itl.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a skeleton implementation of the {@code MidadexReader} interface
 * for reading MDEX records in XML formats.
 * <p/>
 * This class is not thread-safe, and it's not meant to be serialized.
 */
public abstract class AbstractXmlRecordReader<T> extends AbstractRecordReader<T> {
    protected final XMLStreamReader mXmlReader;
    private final InputStream mInputStream;

    private static final Logger mLogger = LoggerFactory.getLogger(AbstractXmlRecordReader.class);

    /**
     * The given reader must read from in, because close closes both. On return, the reader is
     * positioned at the containing element's start tag.
     */
    protected AbstractXmlRecordReader(InputStream in,XMLStreamReader reader,
                                      String containingElement) throws IOException {
        mInputStream = in;
        mXmlReader = reader;

        String error = "";
        // available() is only a hint. It is used here only to add a note to the error message,
        // never to reject the stream.
        if (in.available() == 0) {
            error = FILE_IS_EMPTY;
        }

        try {
            skipProlog(containingElement);
        } catch (XMLStreamException e) {
            mLogger.error("Error creating XmlRecordReader. " +error, e);
            throw new RecordIOException("Error creating XmlRecordReader. " +error, e);
        }
    }

    protected static XMLStreamReader createFastInfosetXmlStreamReader(InputStream in, boolean compressed)
            throws IOException {

        // GZIPInputStream reads the gzip header in its constructor, so input that is not gzip
        // fails here with an IOException.
        if (compressed) {
            in = new GZIPInputStream(in);
        }

        return XmlUtils.createFastInfosetReader(in);
    }

    protected static XMLStreamReader createTextXmlStreamReader(InputStream in, boolean compressed)
            throws IOException {

        if (compressed) {
            in = new GZIPInputStream(in);
        }

        XMLInputFactory factory = XMLInputFactory.newInstance();
        //prevent XML external entity injections.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);

        XMLStreamReader reader;
        try {
            reader = factory.createXMLStreamReader(in);
        } catch (XMLStreamException e) {
            throw new RecordIOException(e);
        }
        return reader;
    }

    private static final String FILE_IS_EMPTY = "The specified input file is empty.";

    /**
     * This method skips the XML header/prolog in the input stream when
     * it is created. It moves to the first start element tag, checks that
     * it is the expected containing element, and stops there so that
     * records can be read from that point.
     */
    private void skipProlog(String containingElement) throws IOException, XMLStreamException {
        // If the document has no start element at all, this returns without error and leaves the
        // reader at the end.
        while (mXmlReader.hasNext()) {
            int eventType = mXmlReader.next();
            if (eventType == XMLStreamConstants.START_ELEMENT) {
                XmlUtils.verifyElementName(mXmlReader, containingElement);
                return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        try {
            mXmlReader.close();
        } catch (XMLStreamException e) {
            throw new RecordIOException(e);
        }
        // XMLStreamReader.close does not close the underlying input, so the stream is closed
        // explicitly.
        mInputStream.close();
    }
}
