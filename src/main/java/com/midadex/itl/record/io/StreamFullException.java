package com.midadex.itl.record.io;

/**
 * Signals a full segment. RollingMidadexWriter catches it to start the next one.
 */
public class StreamFullException extends RecordIOException {
    private static final long serialVersionUID = -4137734459883846824L;

    public StreamFullException() {
        super();
    }

    public StreamFullException(String message) {
        super(message);
    }
}
