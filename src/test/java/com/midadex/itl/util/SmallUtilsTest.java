/*
 * Tests several small helpers. SystemInfo's answers follow the os.name property and the cas root
 * and workspace properties. StreamReader copies a stream into a file. IOUtils copies, drains and
 * closes streams and saves and loads Properties. Stopwatch and TimeUtils do time arithmetic, and
 * StringUtils, ValidationUtils, Pair and LocaleUtils are covered too. System properties are
 * JVM-wide, so each one changed here is restored in a finally block.
 */
package com.midadex.itl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmallUtilsTest {

    @Test
    void systemInfoFollowsOsNameAndCasProperties(@TempDir File dir) {
        // Answers change between calls below as os.name changes, so SystemInfo reads the property
        // when asked.
        String osName = System.getProperty("os.name");
        try {
            System.setProperty("os.name", "Windows Server 2008 R2");
            assertTrue(SystemInfo.isWindows2008());
            assertFalse(SystemInfo.isWindows2003());
            assertEquals("x.dll", SystemInfo.getLibraryFileName("x"));
            assertEquals(".bat", SystemInfo.getBatchExtension());
            assertEquals("win32", SystemInfo.getOSType());
            assertEquals("win2k8", SystemInfo.getShortOSVersion());
            // Each new os.name value changes the OS type and the library naming: a bare name gets
            // a lib prefix and .so suffix, and the executable extension is empty.
            System.setProperty("os.name", "SunOS");
            assertEquals("solaris", SystemInfo.getOSType());
            System.setProperty("os.name", "Linux");
            assertTrue(SystemInfo.isLinux());
            assertEquals("libx.so", SystemInfo.getLibraryFileName("x"));
            assertEquals("", SystemInfo.getExecutableExtension());
        } finally {
            System.setProperty("os.name", osName);
        }

        // With no cas root property set, the root is invalid and asking for it throws
        // IllegalStateException.
        assertFalse(SystemInfo.hasValidCasRootDirectory());
        assertThrows(IllegalStateException.class, SystemInfo::getCasRootDirectory);
        try {
            System.setProperty("com.midadex.cas.root", new File(dir, "cas/root").getPath());
            // Setting only the root makes the workspace valid: it defaults to the sibling
            // "workspace" of the root, so cas/root gives cas/workspace, returned as an absolute
            // path.
            assertTrue(SystemInfo.hasValidCasWorkspaceDirectory());
            assertEquals(new File(dir, "cas/root").getAbsoluteFile(), SystemInfo.getCasRootDirectory());
            assertEquals(new File(dir, "cas/workspace").getAbsoluteFile(), SystemInfo.getCasWorkspaceDirectory());
            // An explicit workspace property overrides that sibling default.
            System.setProperty("com.midadex.cas.workspace", new File(dir, "elsewhere").getPath());
            assertEquals(new File(dir, "elsewhere").getAbsoluteFile(), SystemInfo.getCasWorkspaceDirectory());
        } finally {
            System.clearProperty("com.midadex.cas.root");
            System.clearProperty("com.midadex.cas.workspace");
        }
    }

    @Test
    void streamsPropertiesAndTimers(@TempDir File dir) throws Exception {
        File log = new File(dir, "out.log");
        StreamReader reader = new StreamReader(new ByteArrayInputStream("output".getBytes(StandardCharsets.UTF_8)), log);
        // StreamReader copies the input into the log by itself; waitFor blocks until the copy is
        // done, so the file can be read safely.
        reader.waitFor();
        assertEquals("output", Files.readString(log.toPath()));

        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // A 10,000-byte input checks that transfer copies every byte and not just one read's
        // worth.
        IOUtils.transfer(new ByteArrayInputStream(new byte[10_000]), copy);
        assertEquals(10_000, copy.size());
        ByteArrayInputStream drained = new ByteArrayInputStream(new byte[3]);
        IOUtils.drain(drained);
        assertEquals(0, drained.available());
        // Passing null must not throw; the cast selects the Closeable overload.
        IOUtils.safeClose((java.io.Closeable) null);

        Properties properties = new Properties();
        // The non-ASCII character checks that a save and load round trip keeps characters intact.
        properties.setProperty("key", "välue");
        File file = new File(dir, "p.properties");
        IOUtils.save(properties, file);
        Properties loaded = new Properties();
        IOUtils.load(loaded, file);
        assertEquals(properties, loaded);

        Stopwatch stopwatch = new Stopwatch();
        assertTrue(stopwatch.getTimeSoFar() >= 0);
        stopwatch.stop();
        // After stop, the total is end minus start, and getTimeSoFar stops growing and returns
        // that same total.
        assertEquals(stopwatch.getEndTime() - stopwatch.getStartTime(), stopwatch.getTotalTime());
        assertEquals(stopwatch.getTotalTime(), stopwatch.getTimeSoFar());
        // 1.5 hours × 3,600,000 ms per hour = 5,400,000 ms.
        assertEquals(5_400_000L, TimeUtils.convertHoursToMilliSeconds(1.5));
    }

    @Test
    void stringsPairsAndMessages() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // Only null and "" count as empty; whitespace does not.
        assertFalse(StringUtils.isEmpty(" "));
        assertEquals("'a'", StringUtils.wrap("a", "'"));
        assertEquals(List.of("\"a\"", "\"b\""), StringUtils.wrap(List.of("a", "b"), "\""));
        // The message is built from the field label and the limit, which is 64 for this constant.
        assertEquals("Name cannot have more than 64 characters",
            ValidationUtils.getMaxLengthErrorMessage("Name", ValidationUtils.MANIPULATOR_ID_MAX_LENGTH));
        // Pair equality and hashing accept a null member, and order matters: ("a", 1) differs from
        // (1, "a").
        assertEquals(Pair.create("a", null), new Pair<>("a", null));
        assertEquals(Pair.create("a", 1).hashCode(), new Pair<>("a", 1).hashCode());
        assertNotEquals(Pair.create("a", 1), Pair.create(1, "a"));
        assertEquals("Pair(a,null)", Pair.create("a", null).toString());
        // A missing key and a null key both give the STRING_NOT_FOUND marker instead of throwing.
        assertEquals(LocaleUtils.STRING_NOT_FOUND, LocaleUtils.getString("no.such.key"));
        assertEquals(LocaleUtils.STRING_NOT_FOUND, LocaleUtils.getString(null));
    }
}
