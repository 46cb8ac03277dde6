package com.midadex.itl.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads an input stream on a background thread and pipes it
 * to a file or to another stream.
 */
public final class StreamReader
{
    private final Thread mThread;

    /**
     * Creates StreamReader instance from an inputStream and the filename.
     *
     * @param inputStream input stream
     * @param fileName file to output captured input.
     */
    public StreamReader( InputStream inputStream, String fileName )
        throws IOException
    {
        this(inputStream, new File(fileName));
    }

    /**
     * Creates StreamReader instance.
     *
     * @param inputStream   input stream to read data from.
     * @param file          file to append data to.
     */
    public StreamReader( InputStream inputStream, File file )
        throws IOException
    {
        // Opens the file in append mode and keeps existing content. An open failure throws here,
        // before any thread starts.
        this(inputStream, new FileOutputStream(file, true));
    }

    /**
     * Creates StreamReader instance.
     *
     * @param inputStream  input stream to read data from.
     * @param outputStream output stream data will be piped to
     */
    public StreamReader( final InputStream inputStream, final OutputStream outputStream )
    {
        // Copying starts in the constructor. The thread inherits daemon status from the creating
        // thread.
        mThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    byte[] buf = new byte[1024];
                    int got;
                    // Copies in chunks of up to 1024 bytes until end of stream.
                    while((got = inputStream.read(buf)) != -1)
                        outputStream.write(buf, 0, got);
                    // The output is closed after end of stream or a failure; the input stream is not
                    // closed here.
                    outputStream.close();
                } catch(IOException e)
                {
                    e.printStackTrace();
                    IOUtils.safeClose(outputStream);
                    // This ends only the background thread. waitFor() still returns normally after
                    // it.
                    throw new RuntimeException(e);
                }
            }

        };
        mThread.start();
    }

    public void waitFor() throws Exception
    {
        // Blocks until copying ends, whether it finished or failed.
        mThread.join();
    }
}
