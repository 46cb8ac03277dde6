/*
 * Stand-in for the Forge adapter API (com.midadex.edf.adapter): the failure of an adapter.
 */
package com.midadex.edf.adapter;

public class AdapterException extends Exception {

    private static final long serialVersionUID = 1L;

    public AdapterException(String message) {
        super(message);
    }

    public AdapterException(Throwable cause) {
        super(cause);
    }
}
