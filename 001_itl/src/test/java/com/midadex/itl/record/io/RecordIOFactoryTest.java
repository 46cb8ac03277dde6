package com.midadex.itl.record.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.midadex.itl.record.PropertyValue;
import com.midadex.itl.record.Record;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordIOFactoryTest {

    @TempDir
    File dir;

    static List<Record> sampleRecords() {
        return List.of(
            new Record(new PropertyValue("Midadex.Id", "1"), new PropertyValue("color", "red"),
                       new PropertyValue("color", "blue")),
            new Record(new PropertyValue("Midadex.Id", "2"), new PropertyValue("text", "a < b & c")));
    }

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

    @Test
    void xmlFilesRoundTrip() throws IOException {
        assertEquals(sampleRecords(), roundTrip(new File(dir, "out.xml"), sampleRecords()));
        assertEquals(sampleRecords(), roundTrip(new File(dir, "out.xml.gz"), sampleRecords()));
    }

    @Test
    void unknownExtensionAndDirectoryAreRefused() {
        assertThrows(IllegalArgumentException.class,
            () -> RecordIOFactory.createRecordWriter(new File(dir, "out.txt")));
        assertThrows(IllegalArgumentException.class, () -> RecordIOFactory.createRecordWriter(dir));
    }
}
