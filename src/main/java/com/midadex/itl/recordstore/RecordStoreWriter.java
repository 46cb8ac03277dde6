package com.midadex.itl.recordstore;

import com.midadex.itl.record.Record;
import com.midadex.itl.record.RecordHelper;
import com.midadex.itl.util.Logger;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Provides batching capabilities for the RecordStore.writeRecords(...) interface.
 * 
 */
public class RecordStoreWriter {

    /**
     * Ordinary batches flush under the read lock and may overlap. A batch holding a delete-all
     * takes the write lock, so it is sent only after all earlier batches finish and before any
     * later one starts.
     */
    private final ReadWriteLock mFlushDeleteAllLock = new ReentrantReadWriteLock();

    private final int mRecordsPerTransfer;
    private final TransactionId mTransactionId;
    private final RecordStore mRecordStore;
    private List<Record> mRecordBuffer;

    private final Logger mLogger = Logger.getLogger(getClass());

    /**
     * Creates a RecordStoreWriter object, which batches up records and writes them to the record store.
     * In order to set the maximum number of records to write/flush at a time, the records per transfer
     * parameter can be set here.
     * 
     * @param recordStore the Record Store to write records to.
     * @param transactionId the Record Store transaction to write on.
     * @param recordsPerTransfer the maximum number of records to write/flush at a time to the Record Store.
     * @return the Record Store Writer.
     */
    public static RecordStoreWriter createWriter(RecordStore recordStore, TransactionId transactionId, Integer recordsPerTransfer) {
        return new RecordStoreWriter(recordStore, transactionId, recordsPerTransfer);
    }

    /**
     * Creates a RecordStoreWriter object, which batches up records and writes them to the record store.
     * Takes the default number of records per transfer from the <code>RecordStoreConfiguration</code>.
     * 
     * @param recordStore the Record Store to write records to.
     * @param transactionId the Record Store transaction to write on.
     * @return the Record Store Writer.
     */
    public static RecordStoreWriter createWriter(RecordStore recordStore, TransactionId transactionId) {
        RecordStoreConfiguration config = recordStore.getConfiguration(false);
        // A null configuration falls back to the default batch size set in the constructor.
        return new RecordStoreWriter(recordStore, transactionId, config == null ? null  : config.getRecordsPerTransfer());
    }

    /**
     * Constructor.  We wait until records are added to the internal buffer before we acquire one of the
     * two locks of the ReadWriteLock so that we can use the presence of delete-all records in the pending
     * buffer to determine which lock to acquire when performing the actual write.  When performing the
     * write, we need to acquire a read lock on mFlushDeleteAllLock, but for the special case of delete-all
     * records, we need to acquire the write lock.  Doing this ensures that only records that occurred prior
     * to the delete-all operation are deleted.
     * 
     * @param recordStore the Record Store Web service that can be used to write records.
     * @param transactionId the transaction ID to use for the write.
     * @param recordsPerTransfer the number of records to write/flush at one time.
     */
    private RecordStoreWriter(RecordStore recordStore, TransactionId transactionId, Integer recordsPerTransfer) {
        mRecordStore = recordStore;
        // Defaults to 500 records per batch. With 0, the buffer size never equals the limit, so
        // write never flushes on its own and records wait for flush().
        mRecordsPerTransfer = (recordsPerTransfer == null) ? RecordStoreConfiguration.DEFAULT_RECORDS_PER_TRANSFER : recordsPerTransfer;
        // newArrayListWithCapacity rejects a negative size, so a negative recordsPerTransfer fails
        // here.
        mRecordBuffer = Lists.newArrayListWithCapacity(mRecordsPerTransfer);
        mTransactionId = transactionId;
    }

    /**
     * Forces a delete of all records from the Record Store.
     * 
     * @throws RecordStoreException if there are any server-related error conditions
     * @throws TransactionStateException if the transaction is not in "active" state and open
     * @throws TransactionNotFoundException if the transaction is not found
     * @throws WriteNotAllowedException if the transaction was opened as read-only
     * @throws InvalidRecordException if the record is not formatted properly.
     */
    public void deleteAll() throws RecordStoreException, TransactionStateException, TransactionNotFoundException, WriteNotAllowedException, InvalidRecordException {
        // The delete-all record goes through the same buffer, so it is sent after every record
        // written before it.
        write(RecordHelper.createDeleteAllRecord());
    }

    /**
     * Buffers the record to be written to the Record Store.
     * 
     * @param record the record to write.
     * @throws RecordStoreException if there are any server-related error conditions
     * @throws TransactionStateException if the transaction is not in "active" state and open
     * @throws TransactionNotFoundException if the transaction is not found
     * @throws WriteNotAllowedException if the transaction was opened as read-only
     * @throws InvalidRecordException if the record is not formatted properly.
     */
    public void write(Record record) throws RecordStoreException, TransactionStateException, TransactionNotFoundException, WriteNotAllowedException, InvalidRecordException {
        List<Record> bufferToFlush = null;
        Lock flushLock = null;

        try {
            synchronized (this) {
                // Adding and cutting a batch happen under the monitor. The network write happens
                // outside it, so other threads keep buffering while a batch is sent.
                mRecordBuffer.add(record);

                // Equality is enough because each add grows the buffer by one and the buffer is
                // replaced at the limit. For example, with 500 the 500th add cuts a batch.
                if (mRecordBuffer.size() == mRecordsPerTransfer) {
                    // The flush lock is taken while still holding the monitor, so batches lock in
                    // the order they were cut. A delete-all batch blocks all writers here until
                    // earlier flushes release their read locks.
                    flushLock = acquireBufferFlushLock();
                    // The full list now belongs to this thread alone. Other threads only see the
                    // fresh list.
                    bufferToFlush = mRecordBuffer;
                    mRecordBuffer = Lists.newArrayListWithCapacity(mRecordsPerTransfer);
                }
            }

            if (bufferToFlush != null) {
                // If doFlush throws, this batch is not put back into the buffer.
                doFlush(bufferToFlush);
            }

        } finally {
            // flushLock is still null when no batch was cut. Otherwise it is released even if
            // writeRecords throws.
            if (flushLock != null) {
                flushLock.unlock();
            }
        }
    }

    /**
     * Buffers the list of records to be written to the Record Store.
     * 
     * @param records a list of records to write.
     * @throws RecordStoreException if there are any server-related error conditions
     * @throws TransactionStateException if the transaction is not in "active" state and open
     * @throws TransactionNotFoundException if the transaction is not found
     * @throws WriteNotAllowedException if the transaction was opened as read-only
     * @throws InvalidRecordException if the record is not formatted properly.
     */
    public void write(Collection<Record> records) throws RecordStoreException, TransactionStateException, TransactionNotFoundException, WriteNotAllowedException, InvalidRecordException {
        // Each record goes through write one at a time, so a collection can span several batches.
        // A failure part-way leaves earlier records already sent or still buffered.
        for (Record record: records) {
            write(record);
        }
    }

    /**
     * Flushes buffered records to the Record Store.
     * 
     * @throws RecordStoreException if there are any server-related error conditions
     * @throws TransactionStateException if the transaction is not in "active" state and open
     * @throws TransactionNotFoundException if the transaction is not found
     * @throws WriteNotAllowedException if the transaction was opened as read-only
     * @throws InvalidRecordException if the record is not formatted properly.
     */
    public void flush() throws RecordStoreException, TransactionStateException, TransactionNotFoundException, WriteNotAllowedException, InvalidRecordException {
        List<Record> bufferToFlush = null;
        Lock flushLock = null;

        try {
            synchronized (this) {
                // An empty buffer sends nothing and takes no lock.
                if (!mRecordBuffer.isEmpty()) {
                    flushLock = acquireBufferFlushLock();
                    bufferToFlush = mRecordBuffer;
                    mRecordBuffer = Lists.newArrayListWithCapacity(mRecordsPerTransfer);
                }
            }

            if (bufferToFlush != null) {
                doFlush(bufferToFlush);
            }
        } finally {
            if (flushLock != null) {
                flushLock.unlock();
            }
        }
    }

    /**
     * Same as <code>this.flush()</code>.
     * 
     * @throws RecordStoreException if there are any server-related error conditions
     * @throws TransactionStateException if the transaction is not in "active" state and open
     * @throws TransactionNotFoundException if the transaction is not found
     * @throws WriteNotAllowedException if the transaction was opened as read-only
     * @throws InvalidRecordException if the record is not formatted properly.
     */
    public void close() throws RecordStoreException, TransactionStateException, TransactionNotFoundException, WriteNotAllowedException, InvalidRecordException {
        // Only flushes. The transaction itself stays open.
        flush();
    }

    /**
     * Writes all records in the given buffer to the Record Store.
     */
    private void doFlush(List<Record> buffer) throws RecordStoreException, TransactionStateException, TransactionNotFoundException, WriteNotAllowedException, InvalidRecordException {

        mLogger.debug("Writing {} records to the Record Store", buffer.size());

        // numWritten is only logged. It is not compared with the batch size.
        int numWritten = mRecordStore.writeRecords(mTransactionId, buffer);

        mLogger.debug("Successfully wrote {} of {} records to the Record Store", numWritten, buffer.size());
    }


    /**
     * Acquires the appropriate lock to use for flushing the current buffer.
     */
    private Lock acquireBufferFlushLock() {
        // Called under the monitor before the swap, so mRecordBuffer is exactly the batch about to
        // be flushed.
        Lock flushLock = isDeleteAllRecordBuffered() ? mFlushDeleteAllLock.writeLock() : mFlushDeleteAllLock.readLock();
        flushLock.lock();
        return flushLock;
    }

    /**
     * Inspects the current buffer to see if it contains a delete-all record.
     * 
     * @return <code>true</code> if the buffer contains a delete-all record, <code>false</code> otherwise.
     */
    private boolean isDeleteAllRecordBuffered() {
        for (Record record : mRecordBuffer) {
            if (RecordHelper.isDeleteAll(record)) return true;
        }

        return false;
    }

}
