package com.midadex.itl.recordstore.forge;

import com.midadex.edf.adapter.Adapter;
import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.ShutdownRequestAdapterException;
import com.midadex.itl.component.manager.ComponentInstanceDescriptor;
import com.midadex.itl.component.manager.ComponentInstanceManager;
import com.midadex.itl.component.manager.ComponentInstanceManagerLocator;
import com.midadex.itl.component.manager.ComponentInstanceStatus;
import com.midadex.itl.record.Record;
import com.midadex.itl.recordstore.ClientId;
import com.midadex.itl.recordstore.GenerationId;
import com.midadex.itl.recordstore.RecordStore;
import com.midadex.itl.recordstore.RecordStoreConstants;
import com.midadex.itl.recordstore.RecordStoreLocator;
import com.midadex.itl.recordstore.RecordStoreReader;
import com.midadex.itl.recordstore.TransactionId;
import com.midadex.itl.recordstore.TransactionType;
import com.midadex.itl.service.ServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adapter that reads records from every running Record Store instance on the configured server.<br/>
 * One read transaction is opened per record store; the stores are processed in order of their instance name.<br/>
 */
public class MultipleRecordStoreSource implements Adapter
{
    /**
     * The 'Main' method to execute the source adapter.
     */
    public void execute(AdapterConfig adapterConfig, AdapterHandler adapterHandler)
        throws AdapterException {

        // Same wrapping rule as the base adapter: an AdapterException passes through unchanged,
        // and any other Throwable is wrapped once.
        try {
            RecordStoreServerSourceExecutor  executor = createExecutor(adapterConfig, adapterHandler);

            executor.execute();
 
        } catch (AdapterException e) {
            throw e;
        } catch (Throwable t) {
            throw new AdapterException(t);
        }
    }

    /**
     * Creates the executor that performs the actual reading.
     */
    protected RecordStoreServerSourceExecutor createExecutor(AdapterConfig adapterConfig, 
                                                             AdapterHandler adapterHandler) 
                                             throws Exception {

        return new RecordStoreServerSourceExecutor(adapterConfig, adapterHandler);
    }

    /**
     * Represents context for each RecordStore, to make the code more readable.<br/> 
     * The 'equals' and 'hash code' method will only correspond to record store name.<br/>
     */
    private static class RecordStoreInstance implements Comparable<RecordStoreInstance>
    {
        /**
         * Identity, equality and ordering all rest on this name alone, and it must not be null.
         */
        private final String mInstanceName;
        private final RecordStore mRecordStore;
        /**
         * Null means no open transaction. Rollback skips the instance in that case.
         */
        private TransactionId mTransactionId;

        /**
         * Constructor will only set this fields, but not start a transaction.<br/>     
         * @param instance  name of the record store instance
         * @param recordStore the record store service
         */
        public RecordStoreInstance(String instance, RecordStore recordStore) {

            this.mInstanceName = instance;
            this.mRecordStore = recordStore;
            this.mTransactionId = null;
        }

        public String getInstanceName() {
            return mInstanceName;
        }

        public RecordStore getRecordStore() {
            return mRecordStore;
        }

        public TransactionId getTransactionId() {
            return mTransactionId;
        }

        public void setTransactionId(TransactionId transactionId) {
            this.mTransactionId = transactionId;
        }

        @Override
        public int hashCode() {
            // Consistent with equals, because both use only the instance name.
            return mInstanceName.hashCode();
        }

        @Override
        public boolean equals(Object other) {

            // A null or foreign argument fails the instanceof test and yields false.
            if (other instanceof RecordStoreInstance r) {
                return this.mInstanceName.equals(r.mInstanceName);
            }

            return false;
        }

        @Override
        public int compareTo(RecordStoreInstance o) {
            // Gives the ascending name order used to sort the stores before reading and
            // committing.
            return mInstanceName.compareTo(o.getInstanceName());
        }
    }
    
    /**
     * Main executor of the overall source adapter.
     */
    private static class RecordStoreServerSourceExecutor 
    {
        private final Logger mLogger = Logger.getLogger(getClass().getName());

        private final RecordStoreServiceAdapterConfig mConfig;
        private final AdapterHandler            mAdapterHandler;
        private final TransactionType           mTransactionType;

        // lazily created
        private ComponentInstanceManager        mManager;
        
        /**
         * Reads the adapter configuration; no transactions are started yet.
         *
         * @param adapterConfig
         * @param adapterHandler
         */
        public RecordStoreServerSourceExecutor(AdapterConfig adapterConfig, 
                                               AdapterHandler adapterHandler)
                                      throws Exception {

            this.mAdapterHandler = adapterHandler;
            // The field is typed as the base config, but it always holds a
            // MultipleRecordStoreSourceConfig, which getConfig relies on.
            this.mConfig = new MultipleRecordStoreSourceConfig(adapterConfig);

            this.mTransactionType = TransactionType.READ;

            mLogger.info("Starting transaction type " + mTransactionType);
        }

        /**
         * Executes the adapter functionality.<br/>
         */
        public void execute() throws Throwable {
            // List the components on the configured server
            List<ComponentInstanceDescriptor>  componentInstanceDescriptors = getManager().listComponentInstances();
 
            // With no components at all, no transaction is started and nothing is emitted.
            if (componentInstanceDescriptors.size() == 0) {
                mLogger.finest("No components found for specified server");
                return;
            }

            // This can still be empty if no component is a running RecordStore. The loops below
            // then do nothing.
            List<RecordStoreInstance> recordStoreInstances = getRecordStoreInstances(componentInstanceDescriptors);

            // Read from all record stores; if any read fails,
            // roll back every transaction that was started.
            String recordStoreInstance = "<no record store instance>";
            try {
                for (RecordStoreInstance rsi : recordStoreInstances) {
                    // Remembered so the warning can name the store whose read failed.
                    recordStoreInstance = rsi.getInstanceName();
                    readFromRecordStoreInstance(rsi);
                }
            } catch (Throwable t) {
                mLogger.log(Level.WARNING, 
                            "Failed reading records from RecordStore <"   + recordStoreInstance   + 
                            ">. Rolling back all transactions " + t);
                // Roll back every record store with an open transaction.
                for (RecordStoreInstance rsi : recordStoreInstances) {
                    // Stores whose transaction never started have a null id and are skipped. A
                    // failed rollback is only logged, so the remaining stores are still rolled
                    // back.
                    rollbackRecordStoreInstance(rsi);
                }
                // The original failure is rethrown after all rollbacks have been attempted.
                throw t;
            }

            // All records were read; commit each transaction, stopping at the first failure, after
            // which the transactions not yet committed are rolled back.
            try {
                for (RecordStoreInstance rsi : recordStoreInstances) {
                    commitRecordStoreInstance(rsi);
                }
            } catch (Throwable t) {
                for (RecordStoreInstance rsi : recordStoreInstances) {
                    // Committed stores have a null id and are skipped.
                    rollbackRecordStoreInstance(rsi);
                }
                throw t;
            }

        }


        private List<RecordStoreInstance> getRecordStoreInstances(List<ComponentInstanceDescriptor> componentInstanceDescriptors)
                throws AdapterException {

            List<RecordStoreInstance> recordStoreInstances = new ArrayList<>();

            String host = mConfig.getHost();
            int    port = mConfig.getPort();

            for (ComponentInstanceDescriptor componentInstanceDescriptor : componentInstanceDescriptors) {
                String typeId = componentInstanceDescriptor.getTypeId().getId();
                String instanceName = componentInstanceDescriptor.getInstanceId().getId();
                ComponentInstanceStatus status  = componentInstanceDescriptor.getInstanceStatus();

                // Only Record Store components are read.
                if (!typeId.equalsIgnoreCase(RecordStoreConstants.COMPONENT_TYPE_NAME)) {
                    mLogger.finest("Skipping component <" + instanceName + ">: wrong type <" + typeId + ">");
                    continue;
                }

                // Skip components that are not running.
                if (!status.equals(ComponentInstanceStatus.RUNNING)) {
                    mLogger.finest("Skipping component <" + instanceName + ">: wrong state <" + status + ">");
                    continue;
                }

                // Every store is reached through the same host and port as the manager. Only the
                // instance name differs.
                RecordStoreLocator recordStoreLocator = RecordStoreLocator.create(host, 
                                                                                  port, 
                                                                                  instanceName);
                // The SSL settings must be applied before getService so that the connection uses
                // them.
                mConfig.setSslStores(recordStoreLocator);

                final RecordStore recordStore = recordStoreLocator.getService();

                recordStoreInstances.add(new RecordStoreInstance(instanceName, recordStore));
            }

            // Sort by instance name.
            Collections.sort(recordStoreInstances);

            return recordStoreInstances;
        }

        /**
         * Starts a read transaction on the record store, emits its records and,
         * if a client is configured, updates the last read generation.<br/>
         * @throws Exception
         */
        private void readFromRecordStoreInstance(RecordStoreInstance rsi) throws Exception {

            final RecordStore recordStore = rsi.getRecordStore();
            TransactionId transactionId   = recordStore.startTransaction(mTransactionType);

            mLogger.info("Started transaction " + transactionId.getId());

            // Recorded straight after the start so a failure in any later step still gets this
            // transaction rolled back.
            rsi.setTransactionId(transactionId);

            // This stays null when no client is configured. It is the value saved to the backup
            // client below.
            GenerationId lastReadGeneration = null;
            if (getConfig().getClientId() != null) {
                lastReadGeneration  = recordStore.getLastReadGenerationId(transactionId, 
                                                                          getConfig().getClientId());
            }

            // Fixed once per transaction. Records committed after this point are not read now.
            // Because the client is advanced to this generation, a later delta run will pick them
            // up.
            final GenerationId latestGeneration = recordStore.getLastCommittedGenerationId(transactionId);
            final RecordStoreReader reader      = createReader(rsi, transactionId, latestGeneration);

            try {
                readRecords(reader);
            } finally {
                // Closed on failure too, so the reader's resources are released.
                reader.close();
            }
        
            // Update the last read generation ID, if a client is configured
            if (getConfig().getClientId() != null) {

                // For example, client "idx" gets "idx_backup", which keeps the generation this
                // client had before the current read.
                ClientId clientIdBackup = new ClientId(getConfig().getClientId().getId() + RecordStoreSource.CLIENTID_BACKUP_SUFFIX);

                // Both updates use the read transaction, so they are committed or rolled back
                // together with it.
                recordStore.setLastReadGenerationId(transactionId,
                                                    clientIdBackup, 
                                                    lastReadGeneration);
                recordStore.setLastReadGenerationId(transactionId,
                                                    getConfig().getClientId(),
                                                    latestGeneration);
            }

        }

        /**
         * Rolls back the open transaction of the record store, if any.
         *
         * @param rsi
         */
        private void rollbackRecordStoreInstance(RecordStoreInstance rsi) {

            TransactionId transactionId = rsi.getTransactionId();

            // A null id means the transaction was never started or has already ended, so no
            // rollback is attempted.
            if (transactionId != null) {
                final RecordStore recordStore = rsi.getRecordStore();
                String instance = rsi.getInstanceName();

                mLogger.log(Level.WARNING, 
                            "  Rolling back transaction " + transactionId.getId() + 
                            " for record store " + instance);
                
                try {
                    recordStore.rollbackTransaction(transactionId);
                    // Cleared only on success. After a failed rollback the id stays set.
                    rsi.setTransactionId(null);
                } catch (Throwable rollbackFailure) {
                    mLogger.log(Level.SEVERE, 
                                "  Failed to roll back transaction " + transactionId.getId() + 
                                " for record store " + instance + " "                     + rollbackFailure);

                }
            }
        }

        /**
         * Commits the open transaction of the record store.
         *
         * @throws Throwable
         */
        private void commitRecordStoreInstance(RecordStoreInstance rsi) throws Throwable {

            final RecordStore   recordStore = rsi.getRecordStore();
            String instance                 = rsi.getInstanceName();
            TransactionId transactionId     = rsi.getTransactionId();
            // The assert is checked only when assertions are enabled. Commits run only after every
            // read succeeded, and each read stored its id, so the id is set here.
            assert(transactionId != null);

            try {
                recordStore.commitTransaction(transactionId);
                // Cleared so this transaction is no longer treated as open.
                rsi.setTransactionId(null);
            } catch (Throwable t) {
                mLogger.log(Level.SEVERE, 
                            "  Aborting further commits: failed to commit transaction " + 
                            transactionId.getId() + " for record store " + instance + " " + t);
                // Rethrowing leaves the transactions of the later stores uncommitted; execute
                // rolls them back.
                throw t;
            }

            mLogger.info( "Committed transaction " + transactionId.getId() + 
                          " for record store " + instance);
        }


        /**
         * Obtains manager.
         *
         * @return the manager
         *
         * @throws Exception if unable to create the ComponentInstanceManager
         */
        protected ComponentInstanceManager getManager() throws Exception {

            // Created on first use, then reused for the rest of this executor's life.
            if (mManager == null) {
                String host = mConfig.getHost();
                int port = mConfig.getPort();

                mLogger.info("creating manager: " + host + ", " + port);

                ComponentInstanceManagerLocator managerLocator = ComponentInstanceManagerLocator
                                                                                     .create(host, 
                                                                                             port);
                // The SSL settings must be applied before getService, as for the record store
                // locators.
                mConfig.setSslStores(managerLocator);
                this.mManager = managerLocator.getService();
            }
            
            return mManager;
        }

        /**
         * Creates the appropriate RecordStoreReader based on the readType configuration
         *
         * @return The appropriate reader
         *
         * @throws Exception if the reader cannot be created
         */
        private RecordStoreReader createReader(RecordStoreInstance rsi,
                                               TransactionId        transactionId, 
                                               GenerationId         latestGeneration)
                                        throws Exception {

            final RecordStore recordStore = rsi.getRecordStore();

            // A baseline read returns every record as of latestGeneration, whatever any client has
            // read before.
            if (getConfig().getReadType() == ReadType.BASELINE) {
                return RecordStoreReader.createBaselineReader(recordStore,
                                                              transactionId,
                                                              latestGeneration, 
                                                              mConfig.getRecordsPerTransfer());
            } else {
                // For DELTA the config guarantees a client id, so this lookup always names a
                // client.
                GenerationId lastReadGeneration  = recordStore.getLastReadGenerationId(transactionId, 
                                                                                       getConfig().getClientId());
                // A null generation is still passed on. As the warning says, the delta read then
                // starts from generation 0.
                if (lastReadGeneration == null) {
                    mLogger.warning("No last read generation found for client '" + getConfig().getClientId()
                            + "' in Record Store " + rsi.getInstanceName() + ". Delta read will start from generation 0.");
                }
                
                return RecordStoreReader.createDeltaReader(recordStore, 
                                                           transactionId,
                                                           lastReadGeneration, 
                                                           latestGeneration, 
                                                           mConfig.getRecordsPerTransfer());
            }
        }

        /**
         * Iterates over the passed in RecordStoreReader, reads records and pushes them
         * into Forge.
         *
         * @param reader - the RecordStoreReader to read records from
         *
         * @throws Exception if an unexpected problem occurs
         */
        private void readRecords(RecordStoreReader reader) throws Exception {

            while (reader.hasNext()) {
                final Record record = reader.next();

                try {
                    // An emit failure ends this store's read, and the caller then rolls back every
                    // open transaction.
                    mAdapterHandler.emit(createCadkRecord(record));
                } catch (ShutdownRequestAdapterException e) {
                    mLogger.log(Level.WARNING, 
                                "Unexpected premature shutdown request from Forge while emitting record: " + 
                                record.toTruncatedString(256));

                    throw e;
                } catch (Exception e) {
                    mLogger.log(Level.WARNING, 
                                "Unexpected exception " + e + " from Forge while emitting record: " + 
                                record.toTruncatedString(256));

                    throw e;
                }
            }
        }

        private com.midadex.edf.adapter.Record createCadkRecord(Record record) {
            com.midadex.edf.adapter.Record cadkRecord = RecordConverter.createCadkRecord(record);

            if (mLogger.isLoggable(Level.FINEST)) {
                mLogger.fine("Read record " + cadkRecord);
            }
            return cadkRecord;
        }

        private MultipleRecordStoreSourceConfig getConfig() {

            // This cast always succeeds, because the constructor only ever assigns a
            // MultipleRecordStoreSourceConfig.
            return (MultipleRecordStoreSourceConfig) mConfig;
        }

    }
}
