package com.midadex.itl.util;

/**
 * Helpers for processes started with Runtime.exec.
 */
public class ProcessUtilities {

    private ProcessUtilities() {
    }

    /**
     * Quietly closes the input, output and error streams of the process.
     *
     * @param process the process
     */
    public static void closeStreams(Process process) {
        IOUtils.safeClose(process.getInputStream());
        IOUtils.safeClose(process.getOutputStream());
        IOUtils.safeClose(process.getErrorStream());
    }
}
