/*
 * Tests FileUtils against a temporary directory that JUnit creates for each test method and
 * removes afterwards. The write helper builds every fixture file. The tests cover recursive and
 * filtered copying, touching and deleting, line-based text search and in-place token replacement.
 * They also cover path and name helpers, regex searches for files and directories, ancestor lookup
 * and overlap checks. The last group covers resource lookup through the context class loader,
 * directory permission checks and file counting.
 */
package com.midadex.itl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.itl.ItlRuntimeException;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    /**
     * JUnit sets this to a fresh directory before each test, so fixtures from one test never reach
     * another.
     */
    @TempDir
    File dir;

    /**
     * Creates the parent directories first, so nested paths such as "src/sub/b.log" can be written
     * in one call. Returns the file so callers can use it directly.
     */
    File write(String path, String... lines) throws Exception {
        File file = new File(dir, path);
        FileUtils.makeParentDirs(file);
        FileUtils.writeToFile(List.of(lines), file);
        return file;
    }

    @Test
    void copiesTouchesAndDeletes() throws Exception {
        write("src/a.txt", "alpha");
        write("src/sub/b.log", "beta");
        // The source holds a.txt and sub/b.log, so finding sub/b.log under the target proves the
        // copy recursed into subdirectories.
        FileUtils.copy(new File(dir, "src"), new File(dir, "all"));
        assertEquals("beta", FileUtils.readText(new File(dir, "all/sub/b.log")).trim());
        // The filter accepts directories as well as .txt files, so the only file left out is
        // b.log.
        FileUtils.copy(new File(dir, "src"), new File(dir, "txt"), file -> file.isDirectory() || file.getName().endsWith(".txt"));
        assertTrue(new File(dir, "txt/a.txt").exists());
        assertFalse(new File(dir, "txt/sub/b.log").exists());
        // Only the named a.txt is copied, which gives the count of 1 below.
        FileUtils.copyFiles(new File(dir, "src"), new File(dir, "some"), Set.of("a.txt"));
        assertEquals(1, FileUtils.getNumFiles(new File(dir, "some")));
        // some/a.txt already exists because of copyFiles, and this four-argument copy is expected
        // to refuse it.
        assertThrows(IllegalArgumentException.class,
            () -> FileUtils.copy(new File(dir, "src/a.txt"), new File(dir, "some/a.txt"), false, 1024));
        // A source that does not exist is rejected rather than ignored.
        assertThrows(IllegalArgumentException.class, () -> FileUtils.copy(new File(dir, "none"), new File(dir, "x")));

        File touched = new File(dir, "new/dir/touched");
        FileUtils.touch(touched);
        assertTrue(touched.isFile());
        // These bare names have no parent directory (getParentFile() is null), so the copy and the
        // touch land in the working directory. The finally block deletes them again.
        File bareCopy = new File("FileUtilsTest.copy");
        File bareTouched = new File("FileUtilsTest.touched");
        try {
            FileUtils.copy(new File(dir, "src/a.txt"), bareCopy);
            assertEquals("alpha", FileUtils.readText(bareCopy).trim());
            FileUtils.touch(bareTouched);
            assertTrue(bareTouched.isFile());
        } finally {
            bareCopy.delete();
            bareTouched.delete();
        }

        // Only the contents go: "all" must still be an empty directory afterwards, whereas delete
        // removes the whole src tree.
        FileUtils.deleteDirectoryContents(new File(dir, "all"));
        assertTrue(new File(dir, "all").isDirectory());
        assertEquals(0, new File(dir, "all").list().length);
        FileUtils.delete(new File(dir, "src"));
        assertFalse(new File(dir, "src").exists());
    }

    @Test
    void searchesCountsAndRewritesText() throws Exception {
        File file = write("text.txt", "Hello World", "version=@VERSION@", "name=@NAME@");
        // With false, the lowercase pattern matches "Hello World"; with true it does not. The flag
        // therefore turns on case-sensitive matching.
        assertTrue(FileUtils.grep("hello", file, false));
        assertFalse(FileUtils.grep("hello", file, true));
        assertTrue(FileUtils.grep("World", file));
        assertTrue(FileUtils.hasLineMatchingPattern("version=.*", file));
        // "^World" is anchored at the start of a line, and World only appears mid-line, so no line
        // matches.
        assertFalse(FileUtils.hasLineMatchingPattern("^World", file));
        assertEquals(3, FileUtils.lineCount(file));

        // A LinkedHashMap keeps the tokens in insertion order, so the replacements happen in a
        // predictable order.
        Map<String, String> tokens = new LinkedHashMap<>();
        tokens.put("@VERSION@", "1.0");
        tokens.put("@NAME@", "itl");
        // Input and output are the same file. The check at 88 confirms that no text.txt.out file
        // is left behind after the in-place rewrite.
        FileUtils.replaceTokens(tokens, file, file);
        assertEquals(List.of("Hello World", "version=1.0", "name=itl"), FileUtils.readTextLines(file));
        assertFalse(new File(dir, "text.txt.out").exists());
    }

    @Test
    void pathsAndFinding() throws Exception {
        write("a/b/c.xml", "x");
        write("a/b/d.txt", "x");
        // An empty directory e sits beside c.xml and d.txt, so the directory search has one
        // candidate among the regular files.
        assertTrue(new File(dir, "a/b/e").mkdirs());
        File b = new File(dir, "a/b");

        assertEquals(new File(new File("a", "b"), "c.xml"), FileUtils.getFile("a", "b", "c.xml"));
        assertEquals(new File(b, "c.xml").getPath(), FileUtils.getPath(b, "c.xml"));
        assertEquals("c.xml", FileUtils.parseName(new File(b, "c.xml").getPath()));
        assertEquals("xml", FileUtils.parseExtension("c.xml"));
        assertNull(FileUtils.parseExtension("c"));
        // The name regex picks c.xml out of c.xml, d.txt and e.
        assertEquals(List.of("c.xml"), Arrays.stream(FileUtils.findFiles(b, ".*\\.xml")).map(File::getName).toList());
        // "[a-z]" matches a single character, so only e qualifies; c.xml and d.txt are longer
        // names and are not directories.
        assertEquals(List.of("e"), Arrays.stream(FileUtils.findDirectories(b, "[a-z]")).map(File::getName).toList());
        // The search starts at a/b/e. Neither e nor a/b has a child named b; a does, so the
        // absolute form of a is returned.
        assertEquals(new File(dir, "a").getAbsoluteFile(), FileUtils.findAncestorWithChild(new File(b, "e"), "b"));
        // A null result means no ancestor, up to the root, has a child with that name.
        assertNull(FileUtils.findAncestorWithChild(b, "no-such-child-anywhere"));

        assertTrue(FileUtils.isOverlapping(b, new File(b, "c.xml")));
        assertTrue(FileUtils.isOverlapping(new File(dir, "a"), b));
        assertTrue(new File(dir, "a2").mkdirs());
        // "a" is a string prefix of "a2" yet the two do not overlap, so the check compares whole
        // path components.
        assertFalse(FileUtils.isOverlapping(new File(dir, "a"), new File(dir, "a2")));

        // Depends on a resource of that name being on the test classpath.
        assertTrue(FileUtils.getResourceFile("ESDataSource.properties").isFile());
        assertThrows(ItlRuntimeException.class, () -> FileUtils.getResourceFile("no/such/resource"));
        // The folder name contains a space. The URL from toURI().toURL() encodes it as %20, so
        // getResourceFile must turn that URL back into a usable file path.
        write("with space/r.txt", "r");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {new File(dir, "with space").toURI().toURL()}));
        try {
            assertTrue(FileUtils.getResourceFile("r.txt").isFile());
        } finally {
            // The original loader is restored even if the assertion fails, because the context
            // loader stays with this thread after the test.
            Thread.currentThread().setContextClassLoader(loader);
        }
        assertTrue(FileUtils.canWriteToDir(b));
        assertTrue(FileUtils.canReadFromDir(b));
        assertFalse(FileUtils.canReadFromDir(new File(dir, "missing")));
        assertThrows(IllegalArgumentException.class, () -> FileUtils.canWriteToDir(new File(b, "c.xml")));
        // Only c.xml and d.txt are counted; the directory e is not.
        assertEquals(2, FileUtils.getNumFiles(b));
    }
}
