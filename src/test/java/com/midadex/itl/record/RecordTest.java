package com.midadex.itl.record;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RecordTest {

    static PropertyValue pv(String name, String value) {
        return new PropertyValue(name, value);
    }

    @Test
    void recordsAddRemoveRenameAndCompareWithoutOrder() {
        Record record = new Record(pv("color", "red"), pv("color", "blue"), pv("size", "L"));
        assertEquals(3, record.getNumPropertyValues());
        assertEquals(2, record.getNumPropertyValues("color"));
        assertEquals(Set.of("color", "size"), record.getAllPropertyNames());
        assertEquals(new Record(pv("size", "L"), pv("color", "blue"), pv("color", "red")), record);
        assertEquals(new Record(pv("size", "L"), pv("color", "blue"), pv("color", "red")).hashCode(), record.hashCode());
        assertNotEquals(new Record(pv("size", "L"), pv("color", "red"), pv("color", "red")), record);

        record.renamePropertyValues("color", "colour");
        assertFalse(record.hasProperty("color"));
        assertArrayEquals(new PropertyValue[] {pv("colour", "red"), pv("colour", "blue")},
            record.getPropertyValues("colour"));
        record.removePropertyValue(pv("colour", "red"));
        assertEquals(pv("colour", "blue"), record.getPropertySingleValue("colour"));
        assertTrue(record.hasPropertyValue(pv("colour", "blue")));
        record.removePropertyValues("colour");
        assertNull(record.getPropertySingleValue("colour"));

        record.addPropertyValues(pv("tag", "a"), pv("tag", "b"));
        assertThrows(IllegalArgumentException.class, () -> record.getPropertySingleValue("tag"));
        assertEquals("[tag=a, tag=b]", new Record(pv("tag", "a"), pv("tag", "b")).toString());
        assertEquals("[text=abc...]", new Record(pv("text", "abcdef")).toTruncatedString(3));
        assertThrows(NullPointerException.class, () -> record.addPropertyValue(null));
    }

    @Test
    void propertyValuesReplaceIllegalCharactersAndConvertObjects() {
        assertEquals("a\uFFFDb", pv("name", "a\u0001b").getValue());
        assertEquals("\uD83D\uDE00", pv("name", "\uD83D\uDE00").getValue());
        assertEquals("tab\tok", pv("name", "tab\tok").getValue());
        assertEquals("1000", PropertyValue.toPropertyValue("when", new Date(1000)).getValue());
        assertEquals("", PropertyValue.toPropertyValue("empty", null).getValue());
        assertEquals("42", PropertyValue.toPropertyValue("n", 42).getValue());
        assertThrows(NullPointerException.class, () -> pv("name", null));
        assertTrue(pv("a", "2").compareTo(pv("b", "1")) < 0);
    }

    @Test
    void recordHelperReadsTheAction() {
        Record deleteAll = RecordHelper.createDeleteAllRecord();
        assertTrue(RecordHelper.isDeleteAll(deleteAll));
        assertTrue(RecordHelper.isDelete(deleteAll));
        assertEquals("DELETE", RecordHelper.getActionPropertyValue(deleteAll));

        Record delete = new Record(pv(RecordConstants.RECORD_ID_PROP, "1"), pv(RecordConstants.RECORD_ACTION_PROP, "DELETE"));
        assertTrue(RecordHelper.isDelete(delete));
        assertFalse(RecordHelper.isDeleteAll(delete));

        Record upsert = new Record(pv(RecordConstants.RECORD_ID_PROP, "1"));
        assertFalse(RecordHelper.isDelete(upsert));
        assertTrue(RecordHelper.hasValidAction(upsert));
        assertNull(RecordHelper.getActionPropertyValue(upsert));

        Record unknown = new Record(pv(RecordConstants.RECORD_ACTION_PROP, "REMOVE"));
        assertFalse(RecordHelper.hasValidAction(unknown));
        assertFalse(RecordHelper.isDelete(unknown));
        Record twice = new Record(pv(RecordConstants.RECORD_ACTION_PROP, "UPSERT"), pv(RecordConstants.RECORD_ACTION_PROP, "DELETE"));
        assertFalse(RecordHelper.hasValidAction(twice));
        assertThrows(IllegalArgumentException.class, () -> RecordHelper.getActionPropertyValue(twice));
    }
}
