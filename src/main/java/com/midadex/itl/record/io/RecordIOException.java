/*
 * An IOException subtype for record reading and writing failures. The cause-taking constructors
 * attach the cause through initCause, and the cause-only form leaves the message null.
 */
package com.midadex.itl.record.io;

import java.io.IOException;

public class RecordIOException extends IOException {
    private static final long serialVersionUID = -2823005057822078437L;

    public RecordIOException() {
        super();
    }
    
    public RecordIOException(String message) {
        super(message);
    }
    
    public RecordIOException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
    
    public RecordIOException(Throwable cause) {
        super();
        initCause(cause);
    }
}
