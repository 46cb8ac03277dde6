package com.midadex.itl.recordstore;

/**
 * The type of a Client-driven Transaction, determining which operations it can
 * perform.
 */

public enum TransactionType {
    /**
     * READ is the read-only type. Its write operations are refused with WriteNotAllowedException.
     */
    READ, READ_WRITE
}
