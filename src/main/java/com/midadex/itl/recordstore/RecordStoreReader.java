/*
 * Streams records from a Record Store read cursor in batches. Each factory either opens a cursor
 * with startBaselineRead or startDeltaRead, or adopts one the caller already holds. The private
 * constructor pairs that cursor with an empty FIFO buffer. hasNext and next call readRecords only
 * when the buffer is empty, so one remote call serves several next calls. close ends the cursor
 * with endRead.
 */
package com.midadex.itl.recordstore;

import com.midadex.itl.record.Record;
import com.midadex.itl.util.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Provides sequential access to all records associated with a generation, or
 * range of incremental generations.
 * Facades the stateful RecordStore.startBaselineRead/endRead, or 
 * RecordStore.startDeltaRead/endRead, and RecordStore.readRecords interfaces for
 * the given parameters.
 * 
 */
public class RecordStoreReader {
    /**
     * Passed unchanged to every readRecords call; null is accepted and forwarded as is, leaving
     * the batch size to the Record Store.
     */
    private final Integer mRecordsPerTransfer;
    private final ReadCursorId mReadCursorId;
    private final RecordStore mRecordStore;    
    /**
     * Records fetched but not yet returned, taken from the head by poll; hasNext, next and
     * fetchNextChunk all share it, which is why the public methods are synchronized.
     */
    private final Queue<Record> mRecordBuffer;
    
    private final Logger mLogger = Logger.getLogger(getClass());
    
    public static RecordStoreReader createBaselineReader(RecordStore recordStore, TransactionId transactionId, GenerationId generationId, Integer recordsPerTransfer) throws RecordStoreException, TransactionStateException, TransactionNotFoundException, InvalidGenerationException {
        // The cursor is opened before the reader is built, so if startBaselineRead throws there is
        // no reader or cursor to close.
        ReadCursorId readCursorId = recordStore.startBaselineRead(transactionId, generationId);
        return new RecordStoreReader(recordStore, readCursorId, recordsPerTransfer);
    }
    
    public static RecordStoreReader createBaselineReader(RecordStore recordStore, TransactionId transactionId, GenerationId generationId) throws RecordStoreException, TransactionStateException, TransactionNotFoundException, InvalidGenerationException {
        return createBaselineReader(recordStore, transactionId, generationId, null);
    }  
    
    /**
     * A null generation id and a null batch size are forwarded unchanged to startBaselineRead and
     * readRecords.
     */
    public static RecordStoreReader createBaselineReader(RecordStore recordStore, TransactionId transactionId) throws RecordStoreException, TransactionStateException, TransactionNotFoundException, InvalidGenerationException {
        return createBaselineReader(recordStore, transactionId, null, null);
    }      
    
    public static RecordStoreReader createDeltaReader(RecordStore recordStore, TransactionId transactionId, GenerationId startGenerationId, GenerationId endGenerationId, Integer recordsPerTransfer) throws RecordStoreException, TransactionStateException, TransactionNotFoundException, InvalidGenerationException {
        ReadCursorId readCursorId = recordStore.startDeltaRead(transactionId, startGenerationId, endGenerationId);
        return new RecordStoreReader(recordStore, readCursorId, recordsPerTransfer);
    }    
    
    public static RecordStoreReader createDeltaReader(RecordStore recordStore, TransactionId transactionId, GenerationId startGenerationId, GenerationId endGenerationId) throws RecordStoreException, TransactionStateException, TransactionNotFoundException, InvalidGenerationException {
        return createDeltaReader(recordStore, transactionId, startGenerationId, endGenerationId, null);
    }       
    
    public static RecordStoreReader createDeltaReader(RecordStore recordStore, TransactionId transactionId, GenerationId startGenerationId) throws RecordStoreException, TransactionStateException, TransactionNotFoundException, InvalidGenerationException {
        return createDeltaReader(recordStore, transactionId, startGenerationId, null, null);
    }       
    
    /**
     * Wraps a cursor opened elsewhere without starting a new read; close on this reader still ends
     * that cursor through endRead.
     */
    public static RecordStoreReader createReaderWithExistingCursor(RecordStore recordStore, ReadCursorId readCursorId, Integer recordsPerTransfer) {
        return new RecordStoreReader(recordStore, readCursorId, recordsPerTransfer);
    }
    
    public static RecordStoreReader createReaderWithExistingCursor(RecordStore recordStore, ReadCursorId readCursorId) {
        return new RecordStoreReader(recordStore, readCursorId, null);
    }
   

    private RecordStoreReader(RecordStore recordStore, ReadCursorId readCursorId, Integer recordsPerTransfer) {
        mRecordStore = recordStore;
        mRecordsPerTransfer = recordsPerTransfer;
        mReadCursorId = readCursorId;
        mRecordBuffer = new LinkedList<Record>();
    }


    /**
     * Returns false only when a fetch into an empty buffer adds nothing, so an empty batch from
     * readRecords marks the end. Records fetched here stay buffered for the following next.
     */
    public synchronized boolean hasNext() throws RecordStoreException, TransactionStateException, ReadCursorNotFoundException, TransactionNotFoundException{
        if (mRecordBuffer.isEmpty()) {
            fetchNextChunk();
        }
        return !mRecordBuffer.isEmpty();
    }

    /**
     * Needs no prior hasNext, because an empty buffer is refilled first; if the fetch adds
     * nothing, poll returns null instead of throwing.
     */
    public synchronized Record next() throws RecordStoreException, TransactionStateException, ReadCursorNotFoundException, TransactionNotFoundException {
        if (mRecordBuffer.isEmpty()) {
            fetchNextChunk();
        }
        return mRecordBuffer.poll();

    }

    private void fetchNextChunk() throws RecordStoreException, TransactionStateException, ReadCursorNotFoundException, TransactionNotFoundException{
        mLogger.debug("Fetching next batch of records from the Record Store");

        // For example, if this returns 3 records, the next three next calls are served from the
        // buffer and the fourth triggers another readRecords.
        List<Record> records = mRecordStore.readRecords(mReadCursorId, mRecordsPerTransfer);

        mLogger.debug("Fetched {} records from the Record Store", records.size());

        // Appends at the tail, and callers fetch only into an empty buffer, so records come out in
        // the order readRecords returned them.
        mRecordBuffer.addAll(records);
    }

    /**
     * Ends the read with endRead but leaves any records still in the local buffer untouched.
     */
    public synchronized void close() throws RecordStoreException, TransactionStateException, ReadCursorNotFoundException, TransactionNotFoundException {
        mRecordStore.endRead(mReadCursorId);
    }
}
