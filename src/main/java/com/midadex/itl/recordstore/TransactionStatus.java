package com.midadex.itl.recordstore;

/**
 * Possible states for a Client-driven Transaction.
 */

public enum TransactionStatus {
    /**
     * Transaction is open and ready to receive operations.
     */
    ACTIVE, /**
     * Transaction has been committed and thus made visible.
     */
    COMMITTED, /**
     * Transaction has been rolled back.
     */
    ROLLED_BACK
}
