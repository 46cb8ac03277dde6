/*
 * Tests RecordIOFactory and its file helpers, each test in its own JUnit temporary directory. The
 * file extension picks the format: XML or binary, each plain or GZIP. The tests check round trips
 * in every format, MdexRecord dimension ids above the int range, and rolling writers that split
 * output into numbered segment files. They also cover Fast Infoset streams, filename utilities,
 * RecordIOException on malformed input, and RecordFileManager archiving and deleting output. Most
 * tests use the same path: write a list, close the writer, reopen the file through the factory and
 * read until hasNext is false.
 */
package com.midadex.itl.record.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.itl.record.DimensionValue;
import com.midadex.itl.record.MdexRecord;
import com.midadex.itl.record.PropertyValue;
import com.midadex.itl.record.Record;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordIOFactoryTest {

    /**
     * JUnit gives each test method a fresh directory, so file names may repeat across tests.
     */
    @TempDir
    File dir;

    /**
     * Includes a repeated property name, and text with < and & that XML output must escape.
     */
    static List<Record> sampleRecords() {
        return List.of(
            new Record(new PropertyValue("Midadex.Id", "1"), new PropertyValue("color", "red"),
                       new PropertyValue("color", "blue")),
            new Record(new PropertyValue("Midadex.Id", "2"), new PropertyValue("text", "a < b & c")));
    }

    /**
     * The writer is closed before reading, so the reader sees the whole file, including the GZIP
     * trailer of a .gz name.
     */
    static List<Record> roundTrip(File file, List<Record> records) throws IOException {
        RecordWriter writer = RecordIOFactory.createRecordWriter(file);
        writer.write(records);
        writer.close();
        List<Record> read = new ArrayList<>();
        RecordReader reader = RecordIOFactory.createRecordReader(file);
        while (reader.hasNext()) {
            read.add(reader.next());
        }
        reader.close();
        return read;
    }

    static <T> List<T> readAll(MidadexReader<T> reader) throws IOException {
        List<T> read = new ArrayList<>();
        while (reader.hasNext()) {
            read.add(reader.next());
        }
        reader.close();
        return read;
    }

    /**
     * 3_000_000_000 exceeds Integer.MAX_VALUE (2,147,483,647), so the dimension id can only
     * survive as a long.
     */
    static List<MdexRecord> mdexRecords() {
        List<MdexRecord> records = new ArrayList<>();
        for (Record record : sampleRecords()) {
            MdexRecord mdexRecord = new MdexRecord(record);
            mdexRecord.addDimensionValue(new DimensionValue(3_000_000_000L));
            mdexRecord.addDimensionValue(new DimensionValue(7));
            records.add(mdexRecord);
        }
        return records;
    }

    static List<String> names(File[] files) {
        return Arrays.stream(files).map(File::getName).sorted().collect(Collectors.toList());
    }

    @Test
    void xmlFilesRoundTrip() throws IOException {
        // Only the extension differs between these two calls; the factory derives both format and
        // compression from it.
        assertEquals(sampleRecords(), roundTrip(new File(dir, "out.xml"), sampleRecords()));
        assertEquals(sampleRecords(), roundTrip(new File(dir, "out.xml.gz"), sampleRecords()));
    }

    @Test
    void unknownExtensionAndDirectoryAreRefused() {
        // A .txt name is not a record file, and a directory is refused as well.
        assertThrows(IllegalArgumentException.class,
            () -> RecordIOFactory.createRecordWriter(new File(dir, "out.txt")));
        assertThrows(IllegalArgumentException.class, () -> RecordIOFactory.createRecordWriter(dir));
    }

    @Test
    void binaryFilesRoundTrip() throws IOException {
        assertEquals(sampleRecords(), roundTrip(new File(dir, "out.bin"), sampleRecords()));
        assertEquals(sampleRecords(), roundTrip(new File(dir, "out.bin.gz"), sampleRecords()));
    }

    @Test
    void mdexRecordsKeepDimensionValuesAboveTwoToThe31() throws IOException {
        for (String name : new String[] {"mdex.xml", "mdex.bin.gz"}) {
            File file = new File(dir, name);
            MidadexWriter<MdexRecord> writer = RecordIOFactory.createMdexRecordWriter(file);
            writer.write(mdexRecords());
            writer.close();
            List<MdexRecord> read = readAll(RecordIOFactory.createMdexRecordReader(file));
            assertEquals(mdexRecords(), read, name);
            // If the id were cut to an int, 3,000,000,000 would read back as -1,294,967,296 and
            // the maximum would be 7.
            assertEquals(3_000_000_000L, read.get(0).getAllDimensionValues().stream()
                .mapToLong(DimensionValue::getDvalId).max().getAsLong());
        }
    }

    @Test
    void rollingWritersStartANewSegmentWhenFull() throws IOException {
        // A limit of 200 per segment, which six records carrying the filler text exceed, so a
        // second segment must be opened.
        MidadexWriter<Record> writer = RecordIOFactory.createRollingBinaryRecordWriter(dir, "out", false, 200);
        List<Record> records = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            records.add(new Record(new PropertyValue("Midadex.Id", Integer.toString(i)),
                new PropertyValue("text", "some text to fill the segment")));
        }
        writer.write(records);
        writer.close();
        File[] segments = RecordFileManager.createForBinaryOutput(dir, "out", false).getOutputFiles();
        // Uses containsAll rather than equality, so at least the first two segments must exist and
        // more are allowed; the message shows the actual names.
        assertTrue(names(segments).containsAll(List.of("out-sgmt000.bin", "out-sgmt001.bin")), names(segments).toString());
        List<Record> read = new ArrayList<>();
        // Sorted names put segments in write order, because the numbers are zero-padded to three
        // digits.
        for (String name : names(segments)) {
            read.addAll(readAll(RecordIOFactory.createRecordReader(new File(dir, name))));
        }
        assertEquals(records, read);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        RecordWriter full = new BinaryRecordWriter(bytes, 200, false);
        full.write(records.get(0));
        // A record too large for the remaining space throws StreamFullException. The next read
        // shows that the rejected record left nothing behind, while a smaller one still fits
        // afterwards.
        assertThrows(StreamFullException.class, () -> full.write(new Record(new PropertyValue("late", "x".repeat(200)))));
        full.write(new Record(new PropertyValue("late", "fits")));
        full.close();
        assertEquals(List.of(records.get(0), new Record(new PropertyValue("late", "fits"))),
            readAll(new BinaryRecordReader(new ByteArrayInputStream(bytes.toByteArray()), false)));

        // A compressed MdexRecord rolling writer with a limit of 150 is expected to produce
        // exactly segments 000 and 001 here.
        MidadexWriter<MdexRecord> mdexWriter = RecordIOFactory.createRollingMdexRecordWriter(dir, "mdex", true, 150);
        mdexWriter.write(mdexRecords());
        mdexWriter.close();
        List<MdexRecord> mdexRead = new ArrayList<>(readAll(RecordIOFactory.createMdexRecordReader(new File(dir, "mdex-sgmt000.bin.gz"))));
        mdexRead.addAll(readAll(RecordIOFactory.createMdexRecordReader(new File(dir, "mdex-sgmt001.bin.gz"))));
        assertEquals(mdexRecords(), mdexRead);
    }

    @Test
    void fastInfosetStreamsRoundTrip() throws IOException {
        // The compression flag given to the reader must match the one used by the writer.
        for (boolean isCompressed : new boolean[] {false, true}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MidadexWriter<MdexRecord> writer = XmlMdexRecordWriter.createFastInfosetWriter(out, isCompressed);
            writer.write(mdexRecords());
            writer.close();
            assertEquals(mdexRecords(), readAll(XmlMdexRecordReader.createFastInfosetReader(
                new ByteArrayInputStream(out.toByteArray()), isCompressed)));
        }
    }

    @Test
    void filenameUtilsNameAndRecogniseRecordFiles() {
        assertEquals(".xml.gz", RecordFilenameUtils.getExtension(true, true));
        assertEquals(".bin", RecordFilenameUtils.getExtension(false, false));
        // ".binary" is recognised alongside ".bin".
        assertTrue(RecordFilenameUtils.hasValidExtension("a.binary.gz"));
        assertFalse(RecordFilenameUtils.hasValidExtension("a.txt"));
        // Segment numbers are zero-padded to three digits.
        assertEquals("-sgmt007", RecordFilenameUtils.getSegment(7));
        assertTrue("out-sgmt007.bin.gz".matches("out" + RecordFilenameUtils.getSuffixRegex(false, true)));
        // The suffix pattern requires a segment part, so a plain "out.bin" does not match.
        assertFalse("out.bin".matches("out" + RecordFilenameUtils.getSuffixRegex(false, false)));
        // Only the length of the stamp is checked, not its text, so the test holds in any time
        // zone.
        String stamp = RecordFilenameUtils.formatTimestamp(0);
        assertEquals(14, stamp.length());
        // The stamp goes before the segment part when there is one, and otherwise before the
        // extension.
        assertEquals("out-" + stamp + "-sgmt002.bin", RecordFilenameUtils.insertTimestamp("out-sgmt002.bin", 0, false));
        assertEquals("feed-" + stamp + ".xml.gz", RecordFilenameUtils.insertTimestamp("feed.xml.gz", 0, true));
        assertTrue(RecordFilenameUtils.isFileCompressed(new File("a.xml.gz")));
        assertTrue(RecordFilenameUtils.isXmlFile(new File("a.xml.gz")));
        assertFalse(RecordFilenameUtils.isXmlFile(new File("a.binary")));
        // A compressed file with an unknown inner extension makes isXmlFile throw rather than
        // return false.
        assertThrows(IllegalArgumentException.class, () -> RecordFilenameUtils.isXmlFile(new File("a.txt.gz")));
    }

    @Test
    void malformedInputFailsWithRecordIOException() throws IOException {
        File wrongRoot = new File(dir, "root.xml");
        Files.writeString(wrongRoot.toPath(), "<ITEMS><RECORD/></ITEMS>");
        // A wrong root element fails as soon as the reader is created.
        assertThrows(RecordIOException.class, () -> RecordIOFactory.createRecordReader(wrongRoot));

        File wrongElement = new File(dir, "element.xml");
        Files.writeString(wrongElement.toPath(), "<RECORDS><RECORD><VALUE/></RECORD></RECORDS>");
        RecordReader reader = RecordIOFactory.createRecordReader(wrongElement);
        // An unknown element inside RECORD fails only when next() parses it.
        assertThrows(RecordIOException.class, reader::next);
        reader.close();

        File messages = new File(dir, "messages.bin");
        RecordIOFactory.createRecordWriter(messages).close();
        try (OutputStream out = new FileOutputStream(messages, true)) {
            // Appends to a valid empty binary file four bytes holding the int 4 in native byte
            // order, which the reader must reject as malformed.
            out.write(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(1 << 2).array());
        }
        RecordReader binary = RecordIOFactory.createRecordReader(messages);
        assertThrows(RecordIOException.class, binary::next);
        binary.close();
    }

    @Test
    void fileManagerArchivesRunsUnderTimestampsAndLetters() throws IOException {
        File output = new File(dir, "output");
        RecordFileManager manager = RecordFileManager.createForBinaryOutput(output, "out", false);
        // A fixed modification time makes the stamp in the archived names predictable.
        long modified = 1_700_000_000_000L;
        // Both runs archive a segment with the same name and time, so the second name collides and
        // gets the letter "a" after the stamp.
        for (int run = 0; run < 2; run++) {
            File segment = new File(output, "out-sgmt000.bin");
            RecordIOFactory.createRecordWriter(segment).close();
            assertTrue(segment.setLastModified(modified));
            assertEquals(1, manager.getOutputFiles().length);
            // Archiving moves the file out of the output directory, leaving no output files.
            manager.archiveIfExists();
            assertEquals(0, manager.getOutputFiles().length);
        }
        String stamp = RecordFilenameUtils.formatTimestamp(modified);
        assertEquals(List.of("out-" + stamp + "-sgmt000.bin", "out-" + stamp + "a-sgmt000.bin"),
            names(new File(output, RecordFileManager.ARCHIVE_DIRECTORY_NAME).listFiles()));

        RecordFileManager xml = RecordFileManager.createForXmlOutput(output, "feed", true);
        RecordIOFactory.createRecordWriter(new File(output, "feed.xml.gz")).close();
        RecordIOFactory.createRecordWriter(new File(output, "other.xml.gz")).close();
        // Only files with the manager's prefix count, so "other.xml.gz" is ignored and survives
        // deleteOutput.
        assertArrayEquals(new File[] {new File(output, "feed.xml.gz")}, xml.getOutputFiles());
        xml.deleteOutput();
        assertEquals(0, xml.getOutputFiles().length);
        assertTrue(new File(output, "other.xml.gz").exists());
    }
}
