package com.midadex.itl.util;

import java.util.Iterator;

/**
 * An Iterator over a resource that must be released with close() when iteration ends.
 */
public interface CloseableIterator<T> extends Iterator<T> {

    /**
     * Releases the resource behind this iterator.
     */
    void close();
}
