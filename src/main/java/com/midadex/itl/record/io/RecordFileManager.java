package com.midadex.itl.record.io;

import com.midadex.itl.ItlRuntimeException;
import com.midadex.itl.util.FileUtils;
import com.midadex.itl.util.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility for managing output files. Use the static factory methods to get an
 * instance of this class. Then you can use the
 * {@link #archiveIfExists()} method to move old output files out
 * of the way when creating new output files.
 */
public class RecordFileManager {
    /**
     * Subfolder of the output directory that receives archived output. getOutputFiles never finds
     * files in it, because listFiles does not descend into subfolders.
     */
    public static final String ARCHIVE_DIRECTORY_NAME = "archive";

    private final Logger mLogger = Logger.getLogger(getClass());

    private final File mOutputDirectory;
    private final boolean mIsCompressed;
    private final String mOutputPrefix;
    private final File mArchiveDirectory;
    private final boolean mIsXml;

    public static RecordFileManager createForBinaryOutput(
        File outputDirectory, String outputPrefix, boolean isCompressed) {
        return new RecordFileManager(outputDirectory, outputPrefix, isCompressed, false);
    }

    public static RecordFileManager createForXmlOutput(
        File outputDirectory, String outputPrefix, boolean isCompressed) {
        return new RecordFileManager(outputDirectory, outputPrefix, isCompressed, true);
    }

    /**
     * An existing plain file in place of the output or archive directory is rejected before
     * anything is created. The archive directory itself is made only when there is something to
     * archive.
     */
    public RecordFileManager(File outputDirectory, String outputPrefix, boolean isCompressed, boolean isXml) {
        if (outputDirectory.exists() && !outputDirectory.isDirectory()) {
            throw new IllegalArgumentException(
                "Output directory cannot be a file: " + outputDirectory.getAbsolutePath());
        }

        mOutputPrefix = outputPrefix;
        mIsCompressed = isCompressed;
        mIsXml = isXml;
        mOutputDirectory = outputDirectory;
        mArchiveDirectory = new File(outputDirectory, ARCHIVE_DIRECTORY_NAME);

        if (mArchiveDirectory.isFile()) {
            throw new IllegalArgumentException(
                "Archive directory cannot be a file: " + mArchiveDirectory.getAbsolutePath());
        }

        // make an empty output folder, if one doesn't exist already.
        outputDirectory.mkdirs();
    }

    public void archiveIfExists() {
        File[] oldFiles = getOutputFiles();

        // With no output files, return before the archive directory is created.
        if (oldFiles.length < 1) {
            return;
        }

        mArchiveDirectory.mkdirs(); // creates the dir if it doesn't exist

        // All files of one run share one stamp, the newest last-modified time, so the segments of
        // one crawl stay grouped together in the archive.
        long timestamp = 0;
        for (File outputFile : oldFiles) {
            // Use the newest last-modified time among the existing output files.
            long lastModified = outputFile.lastModified();
            if (lastModified > timestamp) {
                timestamp = lastModified;
            }
        }

        // prepare to split up the extension from the prefix, so we can easily insert the timestamp.
        Pattern extensionPattern = Pattern.compile(getOutputSuffixRegex());

        // Find where each segment of previous crawl output should go in the archive folder.
        for (File outputFile : oldFiles) {
            // For prefix "out", binary "out-sgmt000.bin" becomes
            // "out-<yyyyMMddHHmmss>-sgmt000.bin", and XML "out.xml" becomes
            // "out-<yyyyMMddHHmmss>.xml".
            String archiveFilename = getArchiveFilename(outputFile.getName(), timestamp);
            // Put the file in the archive folder, with a timestamp (in yyyyMMddHHmmss format)
            // in the filename.
            File archiveFile = new File(mArchiveDirectory, archiveFilename);

            // If a file with that name already exists in the archive folder, don't overwrite it.
            // Insert a letter before the extension instead, and when the letters run out,
            // append another letter to the prefix and keep going.
            Matcher extensionMatcher = extensionPattern.matcher(archiveFilename);
            boolean found = extensionMatcher.find();
            assert found : "getOutputSuffixRegex() did not match on a file matched by getOutputRegex()";
            // The suffix match splits the archive name so that a letter goes before the segment
            // marker (binary) or the extension (XML), e.g. "out-<stamp>a-sgmt000.bin".
            int insertIndex = extensionMatcher.start();
            String archiveSuffix = archiveFilename.substring(insertIndex);
            String archivePrefix = archiveFilename.substring(0, insertIndex);
            char adjuster = 'a';
            while (archiveFile.exists()) {
                archiveFile = new File(mArchiveDirectory, archivePrefix + adjuster + archiveSuffix);

                // After 'z' the prefix gains a lasting 'a' and letters restart from 'b'. Names
                // stay distinct, and the loop stops at the first name not already present.
                if (adjuster == 'z') {
                    archivePrefix = archivePrefix + 'a';
                    adjuster = 'a';
                }
                adjuster++;
            }

            // move the old output out
            mLogger.debug("Archving old crawl output from {} to {}", outputFile.getAbsolutePath(),
                          archiveFile.getAbsolutePath());
            // renameTo reports failure only by returning false. Files moved before the failing one
            // stay in the archive.
            if (!outputFile.renameTo(archiveFile)) {
                throw new ItlRuntimeException("Error moving output file to archive folder.");
            }
        }
    }

    /**
     * Looks at all files currently in the output directory whose names match
     * this manager's output prefix and suffix, regardless of file modification
     * date. Subfolders such as the archive folder are not searched.
     */
    public File[] getOutputFiles() {
        return mOutputDirectory.listFiles(new FileFilter() {
            private Pattern mOutputPattern = Pattern.compile(getOutputRegex());

            @Override
            public boolean accept(File pathname) {
                return mOutputPattern.matcher(pathname.getName()).matches();
            }
        });
    }

    /**
     * A regular expression matching the end of a crawler output filename of
     * the appropriate type (compressed/uncompressed, xml/binary).
     */
    private String getOutputSuffixRegex() {
        return RecordFilenameUtils.getSuffixRegex(mIsXml, mIsCompressed);
    }

    /**
     * Inserts the formatted timestamp into the given output filename.
     * 
     * @param outputFilename A filename that matches the regex given by
     *        {@link #getOutputSuffixRegex()}
     * @param timestamp The time to insert into the filename.
     * @return the filename with the timestamp inserted.
     */
    private String getArchiveFilename(String outputFilename, long timestamp) {
        return RecordFilenameUtils.insertTimestamp(outputFilename, timestamp, mIsXml);
    }

    /**
     * Whole-name pattern, e.g. "^\Qout\E-sgmt\d\d\d\.bin\.gz$" for compressed binary output with
     * prefix "out"; the prefix is quoted, so a dot or plus in it matches only itself.
     */
    private String getOutputRegex() {
        return "^" + Pattern.quote(mOutputPrefix) + getOutputSuffixRegex();
    }

    /**
     * Deletes only the current output files and leaves the archive folder as it is.
     */
    public synchronized void deleteOutput() throws IOException {
        for (File file : getOutputFiles()) {
            FileUtils.delete(file);
        }
    }
}
