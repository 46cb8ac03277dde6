package com.midadex.itl.recordstore;

/**
 * Parent class for exceptions that can be thrown by some of the helper classes and utility
 * functions provided as part of the Record Store client API.
 */

public class RecordStoreRuntimeException
    extends RuntimeException {
    
    /**
     * A fixed value keeps serialized instances compatible across rebuilds while the fields stay
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public RecordStoreRuntimeException(String message,
                                       Throwable cause) {
        super(message,
              cause);
    }

    public RecordStoreRuntimeException(String message) {
        super(message);
    }

    public RecordStoreRuntimeException(Throwable cause) {
        super(cause);
    }
}
