package com.midadex.itl.recordstore.forge;

import com.midadex.edf.adapter.Adapter;
import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.itl.recordstore.RecordStore;
import com.midadex.itl.recordstore.TransactionId;
import com.midadex.itl.recordstore.TransactionType;

import java.util.logging.Logger;

/**
 * Abstract Adapter implementation responsible for handling 
 * AdapterExceptions and Throwables.<br/>
 * Extended by RecordStore-related Adapters.<br/>
 */
public abstract class AbstractRecordStoreAdapter implements Adapter
{
    /**
     * Runs the adapter and wraps any non-adapter exception
     * in an AdapterException.
     */
    public void execute(AdapterConfig adapterConfig, AdapterHandler adapterHandler)
        throws AdapterException {

        // Both the executor's creation and its run sit inside the try, so a failure while
        // connecting or starting the transaction is reported the same way as a failure while
        // running.
        try {

            RecordStoreAdapterExecutor executor = createExecutor(adapterConfig, adapterHandler);
            executor.execute();

        } catch (AdapterException e) {
            // Rethrown unchanged so an AdapterException is never wrapped a second time.
            throw e;
        } catch (Throwable t) {
            // Anything else, including Errors, is wrapped so that callers only ever see
            // AdapterException.
            throw new AdapterException(t);
        }
    }

    /**
     * @return An appropriate RecordStoreAdapterExecutor 
     */
    protected abstract RecordStoreAdapterExecutor createExecutor(AdapterConfig adapterConfig,
                                                                 AdapterHandler adapterHandler) 
                                                        throws Exception;

    /**
     * A base class containing common functionality for RecordStore-related adapters.
     */
    protected static abstract class RecordStoreAdapterExecutor
    {
        /**
         * getClass() is the concrete subclass, so each adapter logs under its own class name.
         */
        protected final Logger mLogger = Logger.getLogger(getClass().getName());
        
        protected final RecordStoreServiceAdapterConfig mConfig;
        protected final RecordStore mRecordStore;
        protected final TransactionId mTransactionId;
        protected final AdapterHandler mAdapterHandler;
        
        /**
         * Connects to the configured record store and starts a transaction.
         *
         * @param config
         * @param adapterHandler
         * @param transactionType
         */
        public RecordStoreAdapterExecutor(RecordStoreAdapterConfig config,
                                          AdapterHandler           adapterHandler,
                                          TransactionType          transactionType)
                                                            throws Exception {
            this.mAdapterHandler = adapterHandler;
            this.mConfig = config;

            // The transaction is started here, in the constructor, so every executor that gets
            // built already holds an open transaction.
            mLogger.info("Starting transaction type " + transactionType);

            mRecordStore = config.getRecordStoreServiceLocator().getService();
            // If this call throws, the constructor fails and no executor exists, so there is
            // nothing for execute to run.
            mTransactionId = mRecordStore.startTransaction(transactionType);
            mLogger.info("Started transaction " + mTransactionId.getId());
        }

        /**
         * Executes the adapter functionality.<br/>
         */
        public abstract void execute() throws Throwable;

    }
}
