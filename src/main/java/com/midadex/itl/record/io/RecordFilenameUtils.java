package com.midadex.itl.record.io;

import com.google.common.collect.Lists;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * Helper methods for generating record file names, including segment suffixes and compression
 * extensions.
 */
public class RecordFilenameUtils {

    public static final String SGMT = "-sgmt";

    public static String getExtension(boolean isXml, boolean isCompressed) {
        if (isXml) {
            return isCompressed ? ".xml.gz" : ".xml";
        }
        else {
            return isCompressed ? ".bin.gz" : ".bin";
        }
    }
    
    public static boolean hasValidExtension(String filename) {

        for (String extension : getValidExtensions()) {
            if (filename.endsWith(extension)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a new list on each call, so callers may modify it. It includes ".binary" forms that
     * getExtension never produces.
     */
    public static Collection<String> getValidExtensions() {
        return Lists.newArrayList(".xml", ".xml.gz", ".bin", ".bin.gz", ".binary", ".binary.gz");
    }

    /**
     * getSegment(7) gives "-sgmt007". Only 0 to 999 give the three digits that getSuffixRegex
     * expects.
     */
    public static String getSegment(int index) {
        return RecordFilenameUtils.SGMT + new DecimalFormat("000").format(index);
    }

    /**
     * A regular expression to determine whether the given filename is a crawler output file of
     * the appropriate type (compressed/uncompressed and xml/binary).
     */
    public static String getSuffixRegex(boolean isXml, boolean isCompressed) {
        // XML output has no segment marker. Binary output must end in "-sgmt" plus exactly three
        // digits before the extension.
        if (isXml) {
            String ext = isCompressed ? "\\.xml\\.gz" : "\\.xml";
            return ext + "$";
        }
        else {
            String sgmt = "-sgmt\\d\\d\\d";
            String ext = isCompressed ? "\\.bin\\.gz" : "\\.bin";
            return sgmt + ext + "$";
        }
    }

    /**
     * Inserts "-" and the formatted timestamp into the filename: before the last ".xml" for xml
     * files, or before the last segment marker for binary files.
     * 
     * @param outputFilename A filename that matches the regex given by
     *        {@link #getSuffixRegex(boolean, boolean)}.
     * @param timestamp The time to insert into the filename.
     * @return the filename with the timestamp inserted.
     */
    public static String insertTimestamp(String outputFilename, long timestamp, boolean isXml) {
        // The name must contain ".xml" (XML) or "-sgmt" (binary); otherwise the index is -1 and
        // substring throws. "out-sgmt002.bin" becomes "out-<stamp>-sgmt002.bin".
        int insertIndex;
        if (isXml) {
            insertIndex = outputFilename.lastIndexOf(".xml");
        }
        else {
            // Put the time before the segment marker instead of at the end of the filename.
            insertIndex = outputFilename.lastIndexOf(SGMT);
        }

        return outputFilename.substring(0, insertIndex) + "-" + formatTimestamp(timestamp)
            + outputFilename.substring(insertIndex);
    }

    public static String formatTimestamp(long timestamp) {
        // A new instance is made per call because SimpleDateFormat is not thread-safe. The default
        // time zone is used.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date(timestamp));
    }

    public static boolean isFileCompressed(File file) {
        return file.getName().endsWith(".gz");
    }

    public static boolean isXmlFile(File file) {
        String fileName = file.getName();
        if (isFileCompressed(file)) {
            // Cuts at the first ".gz" and then checks the inner extension.
            String newFileName = fileName.substring(0, fileName.indexOf(".gz"));
            return isXml(newFileName);
        }
        else {
            return isXml(file.getName());
        }
    }

    private static boolean isXml(String fileName) {
        if (fileName.endsWith(".xml")) {
            return true;
        }
        else if (fileName.endsWith(".bin") || fileName.endsWith(".binary")) {
            return false;
        }
        else {
            throw new IllegalArgumentException("Invalid file name: " + fileName +
                ". The file name needs to end in (.xml|.bin|.binary) optionally followed by .gz.");
        }
    }
}
