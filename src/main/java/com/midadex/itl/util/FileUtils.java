package com.midadex.itl.util;

import com.midadex.itl.ItlRuntimeException;
import com.google.common.collect.Lists;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFileFilter;

/**
 * <code>FileUtils</code> is a collection of file related methods. It makes many
 * common tasks easier. Also, it provides a central location for file
 * operations.
 */
public class FileUtils {

    /**
     * Create and preload the temp directory so that things don't get slowed
     * down during our real processing.
     */
    static {
        
        // Any IOException here becomes ExceptionInInitializerError, so the class fails to load and
        // every later use of FileUtils fails with NoClassDefFoundError.
        try {
                        
            //first create the temp directory if it doesn't already exist.
            getTempDir().mkdirs();
            
            // Now create a file and copy to another - then delete both. Loads
            // all of the classes needed for this so that it doesn't impact
            // real operations.         
            File src = File.createTempFile("crawl", ".tmp");
            FileWriter writer = new FileWriter(src);
            writer.write("hello");
            writer.close();
            
            File dest = File.createTempFile("crawl", ".tmp");
            
            // createTempFile has already created dest, so this copy overwrites an existing empty
            // file, which exercises the overwrite path.
            FileUtils.copy(src, dest);
            // delete ignores a missing file, so a temp file already removed does not abort class
            // initialization.
            delete(src);
            delete(dest);
                        
        }
        catch (IOException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * Provide an easy way to move a file contents to another directory on JVM
     * shutdown.
     * 
     * @param src source file
     * @param dest destination file
     */
    public static void moveOnShutdown(final File src, final File dest) {

        // The hook runs on its own thread during JVM shutdown. An IOException ends only this hook,
        // not the shutdown.
        Runnable shutDownRestore = new Runnable() {
            public void run() {
                try {
                    // src is deleted only after the copy returns, so a failed copy leaves the
                    // source in place.
                    FileUtils.copy(src, dest);
                    FileUtils.delete(src);
                } catch (IOException ioe) {
                    throw new RuntimeException("Could not move "
                            + src.getAbsolutePath() + " to "
                            + dest.getAbsolutePath(), ioe);

                }
            }
        };

        // Each call registers another hook. Shutdown hooks start in no defined order relative to
        // one another.
        Runtime.getRuntime().addShutdownHook(new Thread(shutDownRestore));
    }

    /**
     * This method performs a fast copy of the file from the source
     * <code>srcFile</code> to the destination <code>destFile</code>.
     * 
     * @param srcFile the source file abstraction
     * @param dstFile the destination file abstraction
     * @param allowOverwrite boolean value indicating if we want to allow the
     *            destination file to be overwritten
     * @param blockSize the number of bytes to transfer at one time. This is the
     *            internal block size that the OS will use to process the copy.
     * @throws IOException if the input or output file cannot be opened
     */
    public static void copy(File srcFile,
                            File dstFile,
                            boolean allowOverwrite,
                            long blockSize) throws IOException {

        // allow quiet return if source and destination the same
        if (srcFile.getCanonicalPath().equals(dstFile.getCanonicalPath())) {
            // Paths are compared in canonical form, so relative spellings, '..' segments and
            // symbolic links to the same file count as equal. Copying a file onto itself would
            // truncate it before it is read.
            return;
        }
        if (!srcFile.exists()) {
            throw new IllegalArgumentException("Source file is invalid:  "
                                               + srcFile.getAbsolutePath()
                                               + " does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IllegalArgumentException("Source file is invalid:  "
                                               + "A file is required but "
                                               + srcFile.getAbsolutePath()
                                               + " is a directory.");
        }
        // If overwrite is allowed, the existing destination is truncated when the output stream is
        // opened below.
        if (dstFile.exists() && dstFile.isFile() && !allowOverwrite) {
            throw new IllegalArgumentException("Destination file "
                                               + dstFile.getAbsolutePath()
                                               + " exists but overwrite was not specified.");
        }
        if (dstFile.exists() && dstFile.isDirectory()) {
            throw new IllegalArgumentException("Destination file is invalid:  "
                                               + "A file is required but "
                                               + dstFile.getAbsolutePath()
                                               + " is a directory.");
        }

        // ensure that the destination directory exists; the absolute form gives a bare name a parent
        dstFile.getAbsoluteFile().getParentFile().mkdirs();

        // we'll outline our streams & channels
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {

            // open our source file channels
            fis = new FileInputStream(srcFile.getAbsolutePath());
            FileChannel sourceChannel = fis.getChannel();
            // The size is read once, before copying. Bytes appended to the source during the copy
            // are not copied.
            long nSize = sourceChannel.size();

            // now open our destination file channels
            fos = new FileOutputStream(dstFile.getAbsoluteFile());
            // Opening this stream truncates an existing destination to zero length.
            FileChannel dstChannel = fos.getChannel();

            long bytesTransferred = 0;

            // do the transfer - at most blockSize bytes at a time until the
            // whole source has been copied.
            while (bytesTransferred < nSize) {
                // transferTo may move fewer than blockSize bytes, so the position advances by the
                // count it returns. Example: a 2500-byte file with blockSize 1024 takes at least
                // three calls (1024, 1024, 452). A 0-byte source skips the loop and leaves an
                // empty destination.
                bytesTransferred += sourceChannel.transferTo(bytesTransferred,
                                                             blockSize,
                                                             dstChannel);
            }

        }
        finally {
            // Both streams are closed even if one close fails, because safeClose ignores
            // IOException from close.
            IOUtils.safeClose(fis);
            IOUtils.safeClose(fos);
        }
    }

    /**
     * This method performs a fast copy of the file or directory from the source
     * <code>srcFile</code> to the destination <code>destFile</code>. An
     * existing destination file is overwritten. A block size of 1K is used
     * during the copy operation.
     * 
     * @param srcFile the file to be copied
     * @param dstFile the destination file to copy to
     * @throws IOException if the input or output file cannot be opened
     */
    public static void copy(File srcFile, File dstFile) throws IOException {

        // The accept-all filter means a directory source is copied completely and recursively.
        FileFilter filter = new FileFilter() {
            public boolean accept(File file) {
                return true;
            }
        };

        copy(srcFile, dstFile, filter);

    }

    /**
     * This method performs a fast copy of the file or directory from the source
     * <code>srcFile</code> to the destination <code>destFile</code>. An
     * existing destination file is overwritten. A block size of 1K is used
     * during the copy operation.
     * 
     * @param srcFile the file to be copied
     * @param dstFile the destination file to copy to
     * @param filter FileFilter which determines which files get copied if
     *            srcFile is a directory
     * @throws IOException if the input or output file cannot be opened
     */
    public static void copy(File srcFile, File dstFile, FileFilter filter)
            throws IOException {

        if (!srcFile.exists()) {
            throw new IllegalArgumentException("Copy source doesn't exist: "
                                               + srcFile.getAbsolutePath());
        }

        if (srcFile.isFile()) {

            // Single files are always overwritten and copied in 1024-byte blocks.
            copy(srcFile, dstFile, true, 1024);
        }
        else {

            // The destination directory is created even if the filter rejects every child.
            dstFile.mkdirs();

            for (File file : srcFile.listFiles()) {

                // The filter also applies to subdirectories. A rejected directory is skipped
                // together with everything under it.
                if (filter.accept(file)) {

                    if (file.isDirectory()) {

                        copy(file, new File(dstFile, file.getName()), filter);
                    }
                    else {

                        copy(file,
                             new File(dstFile, file.getName()),
                             true,
                             1024);
                    }
                }
            }
        }
    }

    /**
     * This method copies the list of specified files to the new destination
     * directory. This method does <b>NOT</b> preserve original directory
     * structure used in the source directory.
     * 
     * @param srcDir the source directory
     * @param dstDir the destination directory
     * @param fileSet the names of the files to be copied
     * @throws Exception if the directory doesn't exist or can't be written to
     */
    public static void copyFiles(File srcDir, File dstDir, Set<String> fileSet)
            throws Exception {

        // process all of the files.
        for (String file : fileSet) {

            // do the copy.
            FileUtils.copy(new File(srcDir, file),
                           new File(dstDir, file),
                           true,
                           1024);
        }
    }

    /**
     * Simulates the equivalent of the <code>touch</code> command.
     * 
     * @param file file to touch
     * 
     * @throws IOException if the file could no be touched
     * @throws InterruptedException if the process was interrupted
     */
    public static void touch(File file) throws IOException, InterruptedException {

        // On Windows, commons-io touch is used. Elsewhere the system touch command creates the
        // file if it is missing and updates its modification time.
        if (SystemInfo.isWindows()) {

            org.apache.commons.io.FileUtils.touch(file);
        }
        else {

            // make sure the parent directory exists.
            file.getAbsoluteFile().getParentFile().mkdirs();

            // now make sure the file exists.
            Process p = Runtime.getRuntime().exec(new String[] {"touch", file.getPath()});
            // Waiting here means the file exists on return. The exit status of touch is not
            // examined.
            p.waitFor();

            // This runs after waitFor, so the process has exited before its streams are closed.
            ProcessUtilities.closeStreams(p);
        }
    }

    /**
     * This method deletes a file from the filesystem.
     * 
     * @param file the file to delete
     * @throws IOException if the file can't be removed
     */
    public static void delete(File file) throws IOException {

        // forceDelete throws if the file/dir can't be deleted instead of
        // returning false
        try {
            // forceDelete removes directories recursively. A missing file is treated as already
            // deleted, so repeated calls do not throw.
            org.apache.commons.io.FileUtils.forceDelete(file);
        }
        catch (FileNotFoundException ex) {
            // nothing to delete
        }
    }

    /**
     * This method deletes the contents of a directory file from the filesystem.
     * 
     * @param dir the directory for which the content to delete
     * @throws IOException if the file can't be removed
     */
    public static void deleteDirectoryContents(File dir) throws IOException {

        // list returns null when dir is not a directory or cannot be read. Both cases return
        // quietly with nothing deleted.
        String[] contents = dir.list();

        if (contents == null) {
            return;
        }

        for (String content : contents) {
            // Each entry goes through delete, so subdirectories are removed with their contents
            // while dir itself remains.
            delete(new File(dir, content));
        }
    }
    
    /**
     * Checks if a file is locked on Windows. Since Java has no built-in way to do this, we try to rename the file, and
     * then change the name back. If the rename succeeds, we consider it 'not locked'.
     * 
     * @param file the file to check
     * @return true if the file is locked, false if not.
     */
    public static boolean isFileLocked(File file) {

        // Off Windows, or for a file that does not exist, the result is always false.
        if (SystemInfo.isWindows() && file.exists()) {
            // The temporary name is in the same directory, so the rename stays on one volume.
            File renamedTmpFile = getFile(file.getParentFile(), file.getName() + ".renameTmp");

            try {
                // A rename that fails is counted as locked.
                return !file.renameTo(renamedTmpFile);
            }
            finally {
                // This runs whether or not the first rename succeeded, and its own result is
                // ignored.
                renamedTmpFile.renameTo(file);
            }
        }
        return false;
    }

    /**
     * This method provides a convenient way to construct a <code>File</code>
     * instance from string varargs/strings.
     * 
     * @param pathElements list of path elements
     * @return the new <code>File</code> instance
     */
    public static File getFile(String... pathElements) {

        StringBuilder path = new StringBuilder();

        // Elements are joined with the platform separator and are not normalized. Example: ("a",
        // "b", "c.txt") gives "a/b/c.txt" on Unix.
        for (int i = 0; i < pathElements.length; ++i) {

            if (i != 0) {
                path.append(File.separator);
            }

            path.append(pathElements[i]);
        }

        return new File(path.toString());
    }

    /**
     * This method provides a convenient way to construct a <code>File</code>
     * instance from string varargs/strings.  Then, it will return the
     * absolute file.
     * 
     * @param pathElements list of path elements
     * @return the new <code>File</code> instance
     */
    public static File getAbsoluteFile(String... pathElements) {
       // A relative result is resolved against the current working directory.
       return getFile(pathElements).getAbsoluteFile();
    }

    /**
     * This method provides a convenient way to construct a <code>File</code>
     * instance from string varargs/strings.  Then, it will return the
     * absolute file path string.
     * 
     * @param pathElements list of path elements
     * @return the absolute path
     */
    public static String getAbsolutePath(String... pathElements) {
        return getFile(pathElements).getAbsolutePath();
    }
    
    /**
     * This method provides a convenient way to construct a <code>File</code>
     * instance from string varargs/strings.  Then, it will return the
     * absolute file.
     * 
     * @param pathElements list of path elements
     * @return the new <code>File</code> instance
     */
    public static File getAbsoluteFile(File baseDir, String... pathElements) {
       return getFile(baseDir, pathElements).getAbsoluteFile();
    }

    /**
     * This method provides a convenient way to construct a <code>File</code>
     * instance from string varargs/strings.  Then, it will return the
     * absolute file path string.
     * 
     * @param pathElements list of path elements
     * @return the absolute path
     */
    public static String getAbsolutePath(File baseDir, String... pathElements) {
        return getFile(baseDir, pathElements).getAbsolutePath();
    }
    
    /**
     * This method provides a convenient way to construct a path from string
     * varargs/strings, starting from the first root provided by the filesystem.
     * 
     * @param pathElements list of path elements
     * @return the path
     */
    public static String getAbsolutePathStartingAtRoot(String... pathElements) {

        // The path starts at the first entry of File.listRoots(), which on Unix is "/".
        return getFile(File.listRoots()[0], pathElements).getPath();
    }

    /**
     * This method provides a convenient way to construct a <code>File</code>
     * instance from string varargs/strings.
     * 
     * @param baseDir the base directory for the file
     * @param pathElements list of path elements to append
     * @return the new <code>File</code> instance
     */
    public static File getFile(File baseDir, String... pathElements) {

        // Every element gets a separator in front of it. Example: baseDir "/opt" with ("x", "y")
        // gives "/opt/x/y".
        StringBuilder path = new StringBuilder(baseDir.getPath());

        for (int i = 0; i < pathElements.length; ++i) {
            path.append(File.separator);
            path.append(pathElements[i]);
        }

        return new File(path.toString());
    }
    
    /**
     * This method provides a convenient way to construct a path from
     * string varargs/strings.
     * @return the path
     */
    public static String getPath(File baseDir, String... pathElements) {
        return getFile(baseDir, pathElements).getPath();        
    }
 
    /**
     * This method provides a convenient way to construct a path from
     * string varargs/strings.
     * @return the path
     */
    public static String getPath(String... pathElements) {

        return getFile(pathElements).getPath();        
    }
     
    /**
     * Returns an array with the absolute paths of a list of files.
     * 
     * @param files the files.
     * @return an array of paths as strings.
     */
    public static String[] getAbsolutePaths(Collection<File> files) {
    	
    	// The array is sized before iterating, and the collection's iteration order sets the array
    	// order.
    	String[] paths = new String[files.size()];
    	Iterator<File> iter = files.iterator();
    	int i = 0;
    	while (iter.hasNext()) {
    		
    		paths[i] = iter.next().getAbsolutePath();
    		i++;
    	}
    	
    	return paths;
    }
    
    /**
     * Converts a list of paths to a list of File objects, preserving order if
     * the collection is ordered.
     * @param paths the paths to convert
     * @return a list of files
     */
    public static List<File> getFiles(Collection<String> paths) {
        
        // LinkedList keeps insertion order, so the result follows the iteration order of paths.
        List<File> files = Lists.<File>newLinkedList();
        
        for (String path : paths) {
            files.add(new File(path));
        }
        
        return files;
    }
    

    /**
     * This method reports if the specified file contains the specified
     * <code>searchString</code>. If the file contains the
     * <code>searchString</code>, the method returns true.
     * 
     * @param searchString the string to search for
     * @param file the text file in which to search
     * @return true if the text contains the search string; false otherwise
     * @throws IOException if the file is not found or cannot be read
     */
    public static boolean grep(String searchString, File file)
            throws IOException {

        return grep(new String[] {searchString}, file, null, false);
    }

    /**
     * This method reports if the specified file contains the specified
     * <code>searchString</code>. If the file contains the
     * <code>searchString</code>, the method returns true. If the
     * <code>matchCase</code> parameter is set to true, the search is
     * case-sensitive.
     * 
     * @param searchString the string to search for
     * @param file the text file in which to search
     * @param matchCase a flag indicating whether to perform a case-sensitive
     *            search; true means to perform a case-sensitive search
     * @return true if the text contains the search string; false otherwise
     * @throws IOException if the file is not found or cannot be read
     */
    public static boolean grep(String searchString,
                               File file,
                               boolean matchCase) throws IOException {

        return grep(new String[] {searchString}, file, null, matchCase);
    }

    /**
     * This method reports if the specified file contains the specified
     * <code>searchString</code>. If the file contains the
     * <code>searchString</code>, the method returns true.
     * 
     * @param searchString the string to search for
     * @param file the text file in which to search
     * @param charsetName the name of a supported charset
     * @return true if the text contains the search string; false otherwise
     * @throws IOException if the file is not found or cannot be read
     */
    public static boolean grep(String searchString,
                               File file,
                               String charsetName) throws IOException {

        return grep(new String[] {searchString},
                    file,
                    charsetName,
                    false);
    }

    /**
     * This method reports if the specified file contains the specified
     * <code>searchString</code>. If the file contains the
     * <code>searchString</code>, the method returns true. If the
     * <code>matchCase</code> parameter is set to true, the search is
     * case-sensitive.
     * 
     * @param searchString the string to search for
     * @param file the text file in which to search
     * @param charsetName the name of a supported <code>Charset</code>
     * @param matchCase a flag indicating whether to perform a case-sensitive
     *            search; true means to perform a case-sensitive search
     * @return true if the text contains the search string; false otherwise
     * @throws IOException if the file is not found or cannot be read
     */
    public static boolean grep(String searchString,
                               File file,
                               String charsetName,
                               boolean matchCase) throws IOException {

        return grep(new String[] {searchString}, file, charsetName, matchCase);
    }

    /**
     * This method reports if the specified file contains any of the specified
     * <code>searchStrings</code>. If the file contains any of the
     * <code>searchStrings</code>, the method returns true. If the
     * <code>matchCase</code> parameter is set to true, the search is
     * case-sensitive.
     * 
     * @param searchStrings an array of strings to search for
     * @param file the text file in which to search
     * @param charsetName the name of a supported <code>Charset</code>
     * @param matchCase a flag indicating whether to perform a case-sensitive
     *            search; true means to perform a case-sensitive search
     * @return true if the text contains the search string; false otherwise
     * @throws FileNotFoundException if the file is not found or cannot be read
     * @throws IOException if the file is not found or cannot be read
     */
    public static boolean grep(String[] searchStrings,
                               File file,
                               String charsetName,
                               boolean matchCase)
            throws FileNotFoundException, IOException {

        // if we don't have to match case, lowercase everything now so that we
        // don't incur the cost for every line
        for (int i = 0; i < searchStrings.length; ++i) {
            // This lowercases the caller's array in place. When matchCase is false, callers that
            // reuse searchStrings see the lowercased values. toLowerCase uses the default locale
            // for both the terms and the lines, so both are folded the same way.
            searchStrings[i] = matchCase
                ? searchStrings[i]
                : searchStrings[i].toLowerCase();
        }

        BufferedReader reader = null;

        try {

            if (charsetName == null) {
                // With no charset, FileReader decodes using the platform default encoding.
                reader = new BufferedReader(new FileReader(file));
            }
            else {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                                                                  charsetName));
            }
            // Matching is per line, so a search string that spans a line break never matches.
            String line = reader.readLine();

            while (line != null) {

                // lowercase the line if we are not matching case
                line = matchCase
                    ? line
                    : line.toLowerCase();

                for (String string : searchStrings) {
                    if (line.indexOf(string) != -1) {
                        // Returning on the first hit still closes the reader in the finally block.
                        return true;
                    }
                }

                line = reader.readLine();
            }

            return false;

        }
        finally {

            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * This method reports if the specified file contains the specified
     * <code>regex</code>. If the file contains the <code>regex</code>, the
     * method returns true.
     * 
     * @param regex the string to search for
     * @param file the text file in which to search
     * @return true if the text contains the search string; false otherwise
     * @throws IOException if the file is not found or cannot be read
     */
    public static boolean hasLineMatchingPattern(String regex, File file)
            throws IOException {

        // The pattern is compiled once per call. An invalid regex throws PatternSyntaxException
        // before the file is opened.
        Pattern pattern = Pattern.compile(regex);

        BufferedReader reader = null;

        try {

            // The file is decoded with the platform default encoding.
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();

            while (line != null) {

                Matcher matcher = pattern.matcher(line);

                // find accepts a match anywhere in the line, not only the whole line. readLine
                // strips terminators, so a pattern cannot span lines.
                if (matcher.find()) {
                    return true;
                }

                line = reader.readLine();
            }

            return false;

        }
        finally {

            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * This method reports the number of lines in the specified file, using the
     * platform default encoding.
     * 
     * @param file the text file
     * @return the number of lines in the file
     * @throws IOException
     */
    public static int lineCount(File file) throws IOException {

        BufferedReader reader = null;

        try {

            int lineCount = 0;

            reader = new BufferedReader(new FileReader(file));
            // readLine also returns a last line that has no terminator. "a\nb" and "a\nb\n" both
            // give 2, and an empty file gives 0.
            String line = reader.readLine();

            while (line != null) {
                lineCount++;

                line = reader.readLine();
            }

            return lineCount;

        }
        finally {

            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * This method performs token replacement on the specified <code>inFile</code>
     * and writes out the result at <code>outFile</code>. If <code>inFile</code>
     * is equal to <code>outFile</code>, it will be overwritten.
     * <p>
     * The names of the input parameters are specified in such a way that <code>fromFile</code> is
     * the first parameter of the method and <code>toFile</code> is second.
     * 
     * @param replacements the map of token replacements.
     * @param inFile the file to operate on.
     * @param outFile the file to write the result to.
     * @throws IOException if there's an error with reading/writing the file.
     */
    public static void replaceTokens(Map<String, String> replacements,
                                     File inFile,
                                     File outFile) throws IOException {

        // Writing straight into inFile would truncate it before it is read. In that case the
        // output goes to a sibling "<name>.out" file and is copied back afterwards. equals
        // compares path strings, not the files they name.
        File actualOutFile = inFile.equals(outFile)
            ? new File(outFile + ".out")
            : outFile;

        BufferedReader reader = null;
        PrintWriter writer = null;

        try {

            // Both input and output use UTF-8, whatever the platform default.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(inFile),
                                                              "UTF-8"));

            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(actualOutFile),
                                                            "UTF-8"));

            String line = reader.readLine();

            while (line != null) {

                // Replacements run in the map's iteration order, and each one sees the result of
                // the earlier ones. Example: {a->b, b->c} turns "a" into "c" if a is visited
                // first, and into "b" otherwise.
                for (Map.Entry<String, String> replacementEntry : replacements.entrySet()) {

                    String oldValue = replacementEntry.getKey();
                    String newValue = replacementEntry.getValue();

                    // replace the values
                    line = line.replace(oldValue, newValue);
                }

                // println writes the platform line separator. Original line endings are not kept,
                // and the last line always ends with a separator.
                writer.println(line);

                line = reader.readLine();
            }
        }
        finally {
            IOUtils.safeClose(reader);
            IOUtils.safeClose(writer);
        }

        // The copy back happens only after both streams are closed, so the .out file is complete.
        if (!actualOutFile.equals(outFile)) {
            copy(actualOutFile, outFile);
            delete(actualOutFile);
        }
    }

    /**
     * Reads text from a file and returns it as a <code>String.</code>
     * 
     * @param file the file to read from.
     * @return the text in the file.
     * @throws IOException if there is an error reading the file
     */
    public static String readText(File file) throws IOException {

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        // Every line, including the last, is followed by the platform line separator.
        for (String line : readTextLines(file)) {
            printWriter.println(line);
        }

        printWriter.close();

        return writer.toString();
    }

    /**
     * Reads the lines of a text file.
     * 
     * @param file the file to read from
     * @return the lines of the file
     * @throws IOException if the file can't be read
     */
    public static List<String> readTextLines(File file) throws IOException {

        // The commons-io readLines overload without a charset decodes with the platform default
        // encoding.
        return org.apache.commons.io.FileUtils.readLines(file);
    } 

    /**
     * Writes lines of text to a file.
     * 
     * @param lines the lines of text
     * @param file the file to write to
     * @throws IOException if the file cannot be written to
     */
    public static void writeToFile(Collection<String> lines, File file)
            throws IOException {

        // Existing content is replaced. The output is UTF-8 with platform line separators.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)),
                                                                    "UTF-8"));
        try {

            for (String line : lines) {
                writer.println(line);
            }

        }
        finally {
            // PrintWriter does not throw on write errors. close flushes the buffered stream to the
            // file.
            writer.close();
        }
    }

    /**
     * This method returns the canonical path of the file. On Windows, the path
     * is returned in extended-length syntax: local paths are prefixed with
     * "\\?\" and UNC paths are rewritten as "\\?\UNC\server\share...".
     * 
     * @param file
     * @return canonical path to this file
     * @throws IOException
     */
    public static String getExtendedFilePath(File file) throws IOException {

        // The canonical form comes first, so the prefix is applied to an absolute path with no '.'
        // or '..' segments, as extended-length syntax requires.
        String path = file.getCanonicalPath();

        // only windows paths are rewritten
        if (!SystemInfo.isWindows()) {
            return path;
        }

        // if a UNC network path
        if (path.startsWith("\\\\")) {

            // A path made of only the two leading backslashes has no server part to rewrite.
            if (path.length() == 2) {
                throw new IOException("\\\\ is not a valid Windows file path");
            }

            // notice that this only works for \\unc\share path formatting.
            // There's more to windows pathing then this so may need a legit
            // support class at some point
            path = "\\\\?\\UNC\\" + path.substring(2);

        }
        else {

            // local paths just get the prefix
            path = "\\\\?\\" + path;
        }

        return path;
    }

    /**
     * This method will normalize the given file instance: the path is made
     * absolute, "." and ".." segments are removed, separators are normalized
     * and no trailing separator is kept.
     * 
     * @param file the file instance for analyzing.
     * @return the normalized file object.
     */
    public static File normalize(File file) {

        // The path is made absolute before normalizing, so leading '..' segments resolve against
        // the working directory. Example: "/opt/a/../b/" becomes "/opt/b".
        return new File(FilenameUtils.normalizeNoEndSeparator(file.getAbsolutePath()));
    }

    /**
     * This method find all the normalized files of the given files.
     * 
     * @param files the files
     * @return the normalized files accordingly.
     */
    public static File[] normalize(File[] files) {

        File[] ret = new File[files.length];

        for (int i = 0; i < ret.length; ++i) {
            ret[i] = normalize(files[i]);
        }

        return ret;
    }

    /**
     * Return the last name of the given file.
     * <p>
     * For example, if file path is "/opt/temp/abc.txt", return "abc.txt".
     * 
     * @param path the path of file.
     * @return last name of the file; return null if file path is invalid.
     */
    public static String parseName(String path) {

        if (path == null) {
            return null;
        }

        int lastSep = -1;

        if (SystemInfo.isWindows()) {

            // On Windows, both '/' and the native separator are accepted
            lastSep = Math.max(path.lastIndexOf("/"),
                               path.lastIndexOf(File.separator));
        }
        else {
            lastSep = path.lastIndexOf(File.separator);
        }

        // lastIndexOf gives -1 when there is no separator, so the whole string becomes the name. A
        // trailing separator leaves an empty name, which returns null. Example: "/opt/temp/" gives
        // null.
        String name = path.substring(lastSep + 1);

        if (name.length() > 0) {
            return name;
        }
        else {
            return null;
        }
    }

    /**
     * Return the extension name of the given file.
     * <p>
     * For example, if file name is "abc.txt", return "txt".
     * 
     * @param name the name of file.
     * @return extension name of the file; return null if file name is invalid.
     */
    public static String parseExtension(String name) {

        // Only the text after the last dot counts. "a.tar.gz" gives "gz", and a name without a dot
        // gives null.
        String extension = FilenameUtils.getExtension(name);

        if (extension.length() > 0) {
            return extension;
        }

        return null;
    }

    /**
     * Interacts with File.listFiles to return the list of files that satisfy the file search pattern criteria
     * 
     * @param oBaseDir base directory from which files are to be extracted
     * @param sFileSearchPattern file search pattern as String. Standard regular expression pattern
     * @return File[]
     */
    public static File[] findFiles(File oBaseDir, final String sFileSearchPattern) {

        // matches() must cover the whole file name, not the path. ".*\.xml" matches "a.xml", but
        // "xml" does not match it. If oBaseDir cannot be listed, listFiles returns null and that
        // null is returned unchanged.
        File[] aoOutputFiles = oBaseDir.listFiles(new FileFilter() {

            // pattern for which the input is to be checked
            private Pattern mOutputPattern = Pattern.compile(sFileSearchPattern);

            public boolean accept(File oPathName) {

                return mOutputPattern.matcher(oPathName.getName()).matches();
            }
        });

        return aoOutputFiles;
    }

    /**
     * Lists the direct child directories whose names match the pattern.
     * 
     * @param directory the directory to list
     * @param sDirectorySearchPattern regular expression the directory names must match
     * @return the matching directories
     */
    public static File[] findDirectories(File directory, final String sDirectorySearchPattern) {

        File[] candidates = directory.listFiles(new FileFilter() {

            // pattern for which the input is to be checked
            private Pattern mOutputPattern = Pattern.compile(sDirectorySearchPattern);

            public boolean accept(File oPathName) {

                // A directory must also have a name the pattern fully matches, not just a name
                // that contains a match.
                return oPathName.isDirectory()
                       && mOutputPattern.matcher(oPathName.getName()).matches();
            }
        });

        return candidates;
    }

    /**
     * Make all file parent directories, for example if passing in abc/def/whatever.txt, creates the directory for
     * "abc/def/".
     * 
     * @param file the file to create the directories for
     */
    public static void makeParentDirs(File file) {

        //skip if file exists
        if (file.exists()) {
            return;
        }

        // ensure we are using absolute path
        file = file.getAbsoluteFile();

        // The absolute form gives any relative name, such as "x.txt", a parent. Only a filesystem
        // root has none.
        if (file.getParentFile() != null) {

            // make all parent dirs
            file.getParentFile().mkdirs();
        }
    }

    /**
     * @return a File referring to the temp directory
     */
    public static File getTempDir() {

        // If java.io.tmpdir is unset, the working directory is used.
        return new File(System.getProperty("java.io.tmpdir", "."));
    }

    /**
     * Walks up a directory hierarchy looking for a child directory with the given name. If it is found in
     * one of the directories, then that directory is returned (which is the parent of the child directory) otherwise
     * null is returned.
     * 
     * @param startDir the dir to start at, will walk up from here
     * @param childName the name of the child to look for
     * @return the directory which has child <code>childName</code> or null if no dir was found
     */
    public static File findAncestorWithChild(File startDir, final String childName) {

        // The start is made absolute so getParentFile can walk above a relative start. The loop
        // stops at the root and returns null if no level has the child.
        File dir = startDir.getAbsoluteFile();
        while (dir != null && !hasChildDirectory(dir, childName)) {
            dir = dir.getParentFile();
        }

        return dir;
    }

    /**
     * Check if the given directory has a child directory with the given name.
     * 
     * @param file the directory to check
     * @param childName the name of the child directory to look for
     * @return true if the directory has a child directory with the given name, false otherwise
     */
    public static boolean hasChildDirectory(File file, final String childName) {

        FilenameFilter childFilter = new FilenameFilter() {

            public boolean accept(File parent, String name) {

                return name.equals(childName) && new File(parent, name).isDirectory();
            }
        };

        File[] children = file.listFiles(childFilter);

        // Only one entry can have a given name, so a count of one means the child directory
        // exists.
        return children.length == 1;
    }

    /**
     * Determines if a given file is located within the contents of another directory. Will return true if file1 and
     * file2 are equal or if either file contains the other. Canonical paths are compared; on Windows the comparison
     * is case insensitive.
     * 
     * @param file1 - can be a file or directory.
     * @param file2 - can be a file or directory.
     * @return true if the two paths overlap or are equal, false otherwise
     * @throws IOException if an error occurs when obtaining the canonical path of either File
     * 
     */
    public static boolean isOverlapping(File file1, File file2)
            throws IOException {

        // add a separator to the ends of the paths since we want
        // prevent false positives when a is able to find b like:
        // C:\data\conf2 contains C:\data\conf
        // C:\data\conf contains C:\data\conf2
        String path1 = file1.getCanonicalPath()
                       + (file1.isDirectory()
                                             ? File.separator
                                             : "");
        // Example: "/data/conf/" and "/data/conf2/" do not overlap, but "/data/conf/" and
        // "/data/conf/a.txt" do.
        String path2 = file2.getCanonicalPath()
                       + (file2.isDirectory()
                                             ? File.separator
                                             : "");

        // Windows file names are case-insensitive, so both paths are lowercased before comparing.
        if (SystemInfo.isWindows()) {
            path1 = path1.toLowerCase();
            path2 = path2.toLowerCase();
        }

        return path1.startsWith(path2) || path2.startsWith(path1);
    }

    /**
     * Retrieves the file with the specified path as a resource on the classpath. Assumes the current thread context
     * class loader is set to a loader that knows about standard resources.
     * 
     * @param filePath file path
     * @return the specified file resource
     * @exception ItlRuntimeException if the file resource can't be found
     */
    public static File getResourceFile(String filePath)
            throws ItlRuntimeException {

        URL resource = Thread.currentThread()
            .getContextClassLoader()
            .getResource(filePath);

        if (resource == null) {
            throw new ItlRuntimeException("File " + filePath + " was not found on the class path");
        }

        File resourceFile;
        try {
            // The URL's path is percent-encoded, so a folder named "a b" appears as "a%20b".
            resourceFile = new File(resource.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            // Not a plain file URL, such as a resource inside a jar.
            resourceFile = new File(resource.getFile());
        }

        return resourceFile;
    }

    /**
     * Returns whether it is possible to write to the given directory. This test will fail if another process has disk
     * locks on the directory.
     * 
     * @param dir
     * @return boolean
     */
    public static boolean canWriteToDir(File dir) {

        if (!dir.isDirectory()) {
            throw new IllegalArgumentException(dir.getAbsolutePath() + " is not a directory.");
        }

        try {
            // Creating and deleting a real file is the test. Any exception, including
            // SecurityException, counts as not writable.
            File tempFile = File.createTempFile("canWriteTest", "tmp", dir);
            tempFile.delete();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns whether it is possible to list the contents of the given directory. This test will fail if another
     * process has disk locks on the directory.
     * 
     * @param dir - a directory
     * @return boolean true if it's possible to list the files in this directory, false otherwise
     */
    public static boolean canReadFromDir(File dir) {

        try {
            // listFiles returns null for an unreadable directory, and the NullPointerException
            // that follows is what maps to false.
            int length = dir.listFiles().length;
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * For the given directory, return the count of files contained.
     * 
     * @param dir the directory
     * @return the number of plain files directly in the directory
     */
    public static int getNumFiles(File dir) {

        // FileFileFilter.FILE keeps plain files only. Subdirectories are neither counted nor
        // descended into.
        int iNumFiles = dir.listFiles((FileFilter) FileFileFilter.FILE).length;
        return iNumFiles;
    }

}
