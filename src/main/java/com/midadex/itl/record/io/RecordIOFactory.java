package com.midadex.itl.record.io;

import com.midadex.itl.record.MdexRecord;
import com.midadex.itl.record.Record;
import com.midadex.itl.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Factory methods for creating record readers and writers for single files, chosen by file
 * extension, and rolling binary writers that write segmented files named
 * [prefix]-sgmtNNN.bin(.gz), where NNN is the 3 digit zero padded segment number.
 */
public class RecordIOFactory {

    /**
     * 512 MiB (536,870,912 bytes), the default size limit for each segment of a rolling writer.
     */
    public final static long DEFAULT_MAX_FILE_SIZE = 1024L * 1024L * 512L;

    /**
     * Create a reader capable of reading both Xml and Binary based data files.
     * <p>
     * If the file extension is not recognized, an {@link IllegalArgumentException} will be throw.
     * In this way the method is strict as to what file formats it supports.
     * 
     * @param inputFile
     * @return RecordReader configured and ready for use.
     * @throws IOException
     */
    public static RecordReader createRecordReader(File inputFile) throws IOException {
        // We determine the file type based on the file extension. If we don't have
        // a known file extension, we will let it fail.
        boolean isCompressed = RecordFilenameUtils.isFileCompressed(inputFile);
        // An unknown extension throws IllegalArgumentException here, before the file is opened, so
        // no stream is created in that case.
        boolean isXml = RecordFilenameUtils.isXmlFile(inputFile);

        InputStream in = new BufferedInputStream(new FileInputStream(inputFile));

        return isXml ? XmlRecordReader.createTextReader(in, isCompressed) : new BinaryRecordReader(
            in, isCompressed);
    }

    public static MidadexReader<MdexRecord> createMdexRecordReader(File inputFile)
        throws IOException {
        // We determine the file type based on the file extension. If we don't have
        // a known file extension, we will let it fail.
        boolean isCompressed = RecordFilenameUtils.isFileCompressed(inputFile);
        boolean isXml = RecordFilenameUtils.isXmlFile(inputFile);

        InputStream in = new BufferedInputStream(new FileInputStream(inputFile));

        return isXml ? XmlMdexRecordReader.createTextReader(in, isCompressed)
            : new BinaryMdexRecordReader(in, isCompressed);
    }

    /**
     * Create an MidadexWriter based on the file suffix of the given file. If the file suffix is
     * unrecognized, this will fail.
     */
    public static RecordWriter createRecordWriter(File outputFile) throws IOException {
        // Checked before any directory is made. An unknown extension fails in isXmlFile after the
        // parent directories exist but before the file is created or truncated.
        if (outputFile.isDirectory()) {
            throw new IllegalArgumentException("Output file cannot be a directory: " + outputFile);
        }

        FileUtils.makeParentDirs(outputFile);
        boolean isCompressed = RecordFilenameUtils.isFileCompressed(outputFile);
        boolean isXml = RecordFilenameUtils.isXmlFile(outputFile);
        // FileOutputStream truncates an existing file of the same name.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));

        return isXml ? XmlRecordWriter.createTextWriter(out, isCompressed) :
                       new BinaryRecordWriter(out, isCompressed);
    }

    public static MidadexWriter<MdexRecord> createMdexRecordWriter(File outputFile)
        throws IOException {
        if (outputFile.isDirectory()) {
            throw new IllegalArgumentException("Output file cannot be a directory: " + outputFile);
        }

        FileUtils.makeParentDirs(outputFile);
        boolean isCompressed = RecordFilenameUtils.isFileCompressed(outputFile);
        boolean isXml = RecordFilenameUtils.isXmlFile(outputFile);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));

        return isXml ? XmlMdexRecordWriter.createTextWriter(out, isCompressed) :
                       new BinaryMdexRecordWriter(out, isCompressed);
    }

    public static MidadexWriter<Record> createRollingBinaryRecordWriter(
        final File outputDir, final String outputPrefix, final boolean isCompressed)
        throws IOException {
        // Each segment uses DEFAULT_MAX_FILE_SIZE.
        return createRollingBinaryRecordWriter(
            outputDir, outputPrefix, isCompressed, DEFAULT_MAX_FILE_SIZE);
    }

    public static MidadexWriter<Record> createRollingBinaryRecordWriter(
        final File outputDir, final String outputPrefix, final boolean isCompressed,
        final long maxFileSize) throws IOException {
        if (outputDir.isFile()) {
            throw new IllegalArgumentException("Output directory cannot be a file: " + outputDir);
        }

        // make an empty output folder, if one doesn't exist already
        outputDir.mkdirs();

        // The first segment file, number 000, is created as soon as this writer is constructed,
        // even if nothing is ever written to it.
        return new RollingMidadexWriter<Record>() {
            @Override
            protected MidadexWriter<Record> createWriter(int segment) throws IOException {
                // Prefix "out", segment 3, compressed gives "out-sgmt003.bin.gz", which is the
                // pattern RecordFileManager looks for.
                File outputFile =
                    new File(outputDir, outputPrefix + RecordFilenameUtils.getSegment(segment) +
                        RecordFilenameUtils.getExtension(false, isCompressed));
                OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
                // Each segment writer gets the size limit. RollingMidadexWriter moves on to the
                // next segment when a write throws StreamFullException.
                return new BinaryRecordWriter(out, maxFileSize, isCompressed);
            }
        };
    }

    public static MidadexWriter<MdexRecord> createRollingMdexRecordWriter(
        final File outputDir, final String outputPrefix, final boolean isCompressed,
        final long maxFileSize) throws IOException {
        if (outputDir.isFile()) {
            throw new IllegalArgumentException("Output directory cannot be a file: " + outputDir);
        }

        // make an empty output folder, if one doesn't exist already
        outputDir.mkdirs();

        // Segment naming and size limits match the Record variant, but the writers take
        // MdexRecord.
        return new RollingMidadexWriter<MdexRecord>() {
            @Override
            protected MidadexWriter<MdexRecord> createWriter(int segment) throws IOException {
                File outputFile =
                    new File(outputDir, outputPrefix + RecordFilenameUtils.getSegment(segment) +
                        RecordFilenameUtils.getExtension(false, isCompressed));
                OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
                return new BinaryMdexRecordWriter(out, maxFileSize, isCompressed);
            }
        };
    }
}
