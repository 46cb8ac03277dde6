/*
 * Stand-in for the Forge adapter API (com.midadex.edf.adapter): Forge asks the adapter to stop.
 */
package com.midadex.edf.adapter;

public class ShutdownRequestAdapterException extends AdapterException {

    private static final long serialVersionUID = 1L;

    public ShutdownRequestAdapterException(String message) {
        super(message);
    }
}
