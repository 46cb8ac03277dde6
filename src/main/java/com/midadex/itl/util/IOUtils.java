package com.midadex.itl.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Properties;

/**
 * <code>IOUtils</code> is a collection of input / output operations. It
 * simplifies many common I/O operations.
 */
public class IOUtils {

    /**
     * Reads all of the data from the input stream, copying it data to the
     * output stream. Neither the input stream nor output stream is closed or
     * flushed by this method.
     * 
     * @param in the input stream to read
     * @param out the output stream to write
     * @throws IOException if there is an error reading the input stream or
     *             writing the output stream
     */
    public static void transfer(InputStream in, OutputStream out)
            throws IOException {

        int numRead = 0;
        // A 4096-byte buffer is used. A read that returns 0 bytes writes nothing, and the loop
        // ends only at -1.
        byte[] buffer = new byte[4096];

        while (numRead != -1) {
            numRead = in.read(buffer);

            if (numRead != -1) {
                out.write(buffer, 0, numRead);
            }
        }
    }

    /**
     * Drains the input stream by repeatedly calling the <code>read()</code>
     * method until end-of-file is reached. The input stream is not closed by
     * this method.
     * 
     * @param in the input stream to drain
     * @throws IOException if there is an error reading the input stream
     */
    public static void drain(InputStream in) throws IOException {

        while (in.read() != -1);
    }

    /**
     * This method will safely close the closable type. Nothing is done if
     * closable is null; errors on close are ignored.
     * 
     * @param closable the source which implements {@link Closeable}
     */
    public static void safeClose(Closeable closable) {

        // do nothing if we have nothing to do
        if (closable == null) {
            return;
        }

        try {
            // An IOException from close is dropped, so a failure while flushing on close is not
            // reported to the caller.
            closable.close();
        }
        catch (IOException e) {
            // ignored
        }
    }

    /**
     * This method will safely close the given Socket
     * 
     * @param socket
     */
    public static void safeClose(Socket socket) {

        // do nothing if we have nothing to do
        if (socket == null) {
            return;
        }

        try {
            socket.close();
        }
        catch (IOException e) {
            // ignored
        }
    }

    /**
     * Load this properties file
     * 
     * @param properties the properties to load into
     * @param file the properties file to load
     * @throws IOException if the file can't be found
     */
    public static void load(Properties properties, File file)
            throws IOException {

        FileInputStream in = new FileInputStream(file);

        try {

            // Properties.load(InputStream) decodes the file as ISO 8859-1.
            properties.load(in);

        }
        finally {
            safeClose(in);
        }
    }

    /**
     * Save this properties instance to the file
     * 
     * @param properties the properties to save
     * @param file the file to save to
     * @throws IOException if the file can't be written to
     */
    public static void save(Properties properties, File file)
            throws IOException {

        // Opening the stream truncates any existing file before store runs.
        FileOutputStream out = new FileOutputStream(file);

        try {

            // store writes ISO 8859-1 with escapes for other characters, plus an empty comment
            // line and a timestamp line ahead of the entries.
            properties.store(out, "");

        }
        finally {
            safeClose(out);
        }
    }

}
