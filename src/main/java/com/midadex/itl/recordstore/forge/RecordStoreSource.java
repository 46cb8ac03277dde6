/*
 * Reads records from a RecordStore in one read-only transaction and emits them, converted to
 * adapter records, to the pipeline. execute first looks up the client's last read generation if a
 * ClientId is configured, then fetches the latest committed generation. createReader uses it to
 * build a baseline or delta reader, and readRecords emits records until the reader is exhausted.
 * After a full read, the previous last read generation is stored under the client id plus
 * "_backup" and the latest one under the client id, then the transaction commits. Any throwable
 * rolls the transaction back and is rethrown.
 */
package com.midadex.itl.recordstore.forge;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.ShutdownRequestAdapterException;
import com.midadex.itl.record.Record;
import com.midadex.itl.recordstore.ClientId;
import com.midadex.itl.recordstore.GenerationId;
import com.midadex.itl.recordstore.RecordStoreReader;
import com.midadex.itl.recordstore.TransactionType;

import java.util.logging.Level;

/**
 * FORGE Adapter that reads records from a RecordStore and emits them to the FORGE pipeline.
 * Reads can be done as baseline or delta. If reading as delta a ClientId is needed to keep
 * track of the last read generation.
 * All reads are done in a single read only RecordStore transaction.
 */
public class RecordStoreSource extends AbstractRecordStoreAdapter {
    /** Suffix appended to the ClientId under which the previous last read generation is kept as a backup */
    public static final String CLIENTID_BACKUP_SUFFIX = "_backup";
    
    /** {@inheritDoc} */
    @Override
    protected RecordStoreAdapterExecutor createExecutor(AdapterConfig adapterConfig, AdapterHandler adapterHandler) throws Exception {
        return new RecordStoreSourceExecutor(adapterConfig, adapterHandler);
    }
    
    /** Adapter Executor */
    private static class RecordStoreSourceExecutor extends RecordStoreAdapterExecutor {
        public RecordStoreSourceExecutor(AdapterConfig adapterConfig, AdapterHandler adapterHandler) throws Exception {
            super(new RecordStoreSourceConfig(adapterConfig), adapterHandler, TransactionType.READ);
        }
        
        /** {@inheritDoc} */
        @Override
        public void execute() throws Throwable {
            GenerationId lastReadGenerationId;
            try {
                // Stays null when no ClientId is configured; with a client it holds that client's
                // bookmark, which may itself be null if nothing was recorded yet, and is later
                // saved as the backup.
                lastReadGenerationId = null;
                if(getConfig().getClientId() != null) {
                    lastReadGenerationId = mRecordStore.getLastReadGenerationId(mTransactionId, getConfig().getClientId());
                }
                // The latest committed generation is taken once, so the reader's end point and the
                // newly stored bookmark refer to the same generation.
                GenerationId latestGenerationId = mRecordStore.getLastCommittedGenerationId(mTransactionId);
                RecordStoreReader reader = createReader(latestGenerationId);
                readRecords(reader);
                reader.close();
                //all records are emitted: keep the previous generation as backup and store the latest one for the client
                if(getConfig().getClientId() != null) {
                    // For a client id "orders", the previous bookmark goes to "orders_backup"
                    // before "orders" is moved to the latest generation, keeping one step of
                    // history.
                    mRecordStore.setLastReadGenerationId(mTransactionId, new ClientId(getConfig().getClientId().getId() + CLIENTID_BACKUP_SUFFIX), lastReadGenerationId);
                    mRecordStore.setLastReadGenerationId(mTransactionId, getConfig().getClientId(), latestGenerationId);
                }
            } catch (Throwable t) {
                mLogger.log(Level.WARNING, "Failed reading records from RecordStore. Rolling back transaction " +  mTransactionId.getId(), t);
                mRecordStore.rollbackTransaction(mTransactionId);
                throw t;
            }

            // Reached only when reading, emitting and both bookmark updates succeeded; otherwise
            // the catch above rolls back, taking the bookmark updates with it.
            mRecordStore.commitTransaction(mTransactionId);
            mLogger.info("Committed transaction " + mTransactionId.getId());
        }

        private RecordStoreReader createReader(GenerationId latestGenerationId) throws Exception {
            if(getConfig().getReadType() == ReadType.BASELINE) {
                return RecordStoreReader.createBaselineReader(mRecordStore, mTransactionId, latestGenerationId, mConfig.getRecordsPerTransfer());
            } else {
                // Delta reads always have a ClientId, because RecordStoreSourceConfig rejects
                // DELTA without CLIENT_ID; the bookmark is looked up again here within the same
                // transaction.
                GenerationId lastReadGenerationId = mRecordStore.getLastReadGenerationId(mTransactionId, getConfig().getClientId());
                // A null start means the client has no recorded read; it is still passed to the
                // delta reader, and the warning states that the read then begins at generation 0.
                if(lastReadGenerationId == null) {
                    mLogger.warning("No last read generation found for client '" + getConfig().getClientId() + "'. Delta " +
                            "read will start from generation 0.");
                }
                return RecordStoreReader.createDeltaReader(mRecordStore, mTransactionId,
                        lastReadGenerationId, latestGenerationId, mConfig.getRecordsPerTransfer());
            }
        }
        
        private void readRecords(RecordStoreReader reader) throws ShutdownRequestAdapterException, Exception {
            while (reader.hasNext()) {
               Record record = reader.next();
               try {
                   mAdapterHandler.emit(createCadkRecord(record));
               } catch (ShutdownRequestAdapterException e) {
                   String recordString = record.toTruncatedString(256);
                   mLogger.log(Level.WARNING, "Unexpected premature shutdown request from Forge while emitting record: " + recordString);
                   throw e;
               } catch (Exception e) {
                   String recordString = record.toTruncatedString(256);
                   mLogger.log(Level.WARNING, "Unexpected exception " + e + " from Forge while emitting record: " + recordString);
                   throw e;
               } 
            }
        }

        private com.midadex.edf.adapter.Record createCadkRecord(Record record) {
            com.midadex.edf.adapter.Record cadkRecord = RecordConverter.createCadkRecord(record);
            if(mLogger.isLoggable(Level.FINE)) {
                mLogger.fine("Read record " + cadkRecord);
            }
            return cadkRecord;
        }
        
        /** Get the AdapterConfig as a RecordStoreSourceConfig */
        private RecordStoreSourceConfig getConfig() {
            return (RecordStoreSourceConfig)mConfig;
        }
    }
}
