/*
 * Copies every record obtained from the adapter handler into a RecordStore inside one read-write
 * transaction and passes each record on to the pipeline. The adapter only supplies an executor.
 * The executor's execute builds a writer and deletes all existing records first when the
 * configured write type is BASELINE. It then writes and emits records until the handler returns
 * null, flushes and closes the writer, and commits. Any throwable along the way rolls the
 * transaction back and is rethrown, so the commit is reached only when every step succeeded.
 */
package com.midadex.itl.recordstore.forge;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.Record;
import com.midadex.itl.recordstore.RecordStoreWriter;
import com.midadex.itl.recordstore.TransactionType;

import java.util.logging.Level;

/**
 * FORGE Adapter that populates a RecordStore with the input records.
 * All writes are done in a single read-write RecordStore transaction. Records are added to the RecordStore as
 * they are read in and are passed on to the pipeline.
 */
public class RecordStoreSink extends AbstractRecordStoreAdapter {
    /** {@inheritDoc} */
    @Override
    protected RecordStoreAdapterExecutor createExecutor(AdapterConfig adapterConfig, AdapterHandler adapterHandler) throws Exception {
        return new RecordStoreSinkExecutor(adapterConfig, adapterHandler);
    }
    
    /** Adapter executor */
    private static class RecordStoreSinkExecutor extends RecordStoreAdapterExecutor {
        public RecordStoreSinkExecutor(AdapterConfig adapterConfig, AdapterHandler adapterHandler) throws Exception {
            super(new RecordStoreSinkConfig(adapterConfig), adapterHandler, TransactionType.READ_WRITE);
        }
        
        /** {@inheritDoc} */
        @Override
        public void execute() throws Throwable {
            try {
                // The writer is bound to the same transaction id that this method later commits or
                // rolls back.
                RecordStoreWriter writer = RecordStoreWriter.createWriter(mRecordStore, mTransactionId, mConfig.getRecordsPerTransfer());
                // a baseline write replaces all existing records
                if (getConfig().getWriteType() ==  WriteType.BASELINE) {
                    writer.deleteAll();
                }
                writeRecords(writer);
                writer.close();
            } catch (Throwable t) {
                mLogger.log(Level.WARNING, "Failed writing records to RecordStore. Rolling back transaction " + mTransactionId.getId(), t);
                mRecordStore.rollbackTransaction(mTransactionId);
                throw t;
            }
            
            // Reached only when the try block completed, so one commit covers the optional delete,
            // all writes and the close together.
            mRecordStore.commitTransaction(mTransactionId);
            mLogger.info("Committed transaction " + mTransactionId.getId());
        }
        
        private void writeRecords(RecordStoreWriter writer) throws Exception {
            com.midadex.edf.adapter.Record cadkRecord = mAdapterHandler.getRecord();
            while (cadkRecord != null) {
                writer.write(createRecordStoreRecord(cadkRecord));
                // Emitting after the write means a record reaches the pipeline only once the
                // writer accepted it; a failing write stops the loop before that record is
                // emitted.
                mAdapterHandler.emit(cadkRecord);
                cadkRecord = mAdapterHandler.getRecord();
            }
            // Flushed once after the last record, before execute closes the writer.
            writer.flush();
        }
        
         private com.midadex.itl.record.Record createRecordStoreRecord(com.midadex.edf.adapter.Record cadkRecord) {
            com.midadex.itl.record.Record record = RecordConverter.createRecordStoreRecord(cadkRecord);
            if(mLogger.isLoggable(Level.FINE)) {
                mLogger.fine("Writing record: " + record);
            }
            return record;
        }

        /** Get the AdapterConfig as a RecordStoreSinkConfig */
        private RecordStoreSinkConfig getConfig() {
            return (RecordStoreSinkConfig)mConfig;
        }
    }
}
