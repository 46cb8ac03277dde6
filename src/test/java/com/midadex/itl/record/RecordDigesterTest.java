/*
 * Tests RecordDigester. The digest of a record must not depend on the order of its values. An
 * include list or an exclude list narrows which properties count. A record with nothing selected
 * yields an empty digest.
 */
package com.midadex.itl.record;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class RecordDigesterTest {

    /**
     * Takes alternating names and values; an odd count runs past the array end.
     */
    static Record record(String... nameValues) {
        Record record = new Record();
        for (int i = 0; i < nameValues.length; i += 2) {
            record.addPropertyValue(new PropertyValue(nameValues[i], nameValues[i + 1]));
        }
        return record;
    }

    @Test
    void digestsAllIncludedOrNotExcludedValuesInAnyOrder() throws Exception {
        Record record = record("title", "One", "body", "text", "tag", "b", "tag", "a");
        RecordDigester all = new RecordDigester();
        byte[] digest = all.digest(record);
        // The same values in reverse order give the same bytes, so the values are ordered before
        // hashing.
        assertArrayEquals(digest, all.digest(record("tag", "a", "tag", "b", "body", "text", "title", "One")));
        // Worked example: sorted by name and then value, the values are body=text, tag=a, tag=b,
        // title=One. Each name and value are joined with no separator, giving
        // "bodytexttagatagbtitleOne", hashed as UTF-8 with MD5.
        assertArrayEquals(MessageDigest.getInstance("MD5").digest("bodytexttagatagbtitleOne".getBytes("UTF-8")), digest);

        RecordDigester included = new RecordDigester(List.of("title"));
        assertArrayEquals(included.digest(record), included.digest(record("title", "One", "body", "other")));
        assertFalse(Arrays.equals(included.digest(record), included.digest(record("title", "Two"))));

        // The true flag turns the list into exclusions, so everything except body counts.
        RecordDigester excluded = new RecordDigester(List.of("body"), true);
        assertArrayEquals(excluded.digest(record), excluded.digest(record("title", "One", "tag", "a", "tag", "b")));
        assertFalse(Arrays.equals(excluded.digest(record), excluded.digest(record("title", "One", "tag", "a"))));

        // With no selected value the digest is a zero-length array, not the MD5 of empty input.
        assertEquals(0, included.digest(record("body", "only")).length);
        assertEquals(0, all.digest(new Record()).length);
    }
}
