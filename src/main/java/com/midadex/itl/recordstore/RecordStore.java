package com.midadex.itl.recordstore;

import com.midadex.itl.record.Record;

import java.util.List;

/**
 * Defines the interface for the RecordStore.
 * 
 * <p>All operations on the RecordStore are transactional. Each RecordStore client which
 * wishes to communicate with the RecordStore should follow the transactional sequence of
 * starting a transaction, doing the work, and then either committing or rolling back the
 * transaction. Currently, only one write transaction is allowed at a given time, though
 * client is allowed to have an active read transaction concurrently while the write
 * transaction is progressing.
 * 
 * <p>In response to queries from clients, the RecordStore provides read cursors, which
 * provide a point-in-time view of the records in the RecordStore. While a read cursor is
 * open, it is guaranteed that non of the records of that point-in-time view changes even
 * though new updates are written to their respective files. In order to prevent the
 * RecordStore from growing indefinitely in size, there is a cleaning thread which runs
 * periodically on the RecordStore in order to reclaim space occupied by records which are
 * not going to be seen by any read cursors and which do not represent the latest view of
 * the data. In order not to delete generations which are currently being read, the
 * cleaning thread examines which generation are being viewed while it determines which
 * generations can be deleted.
 * 
 * <p>In order to make sure applications can stop reading records from the RecordStore
 * after a given number of generations, those application should let the RecordStore know
 * of their success in processing the records by keeping track of the last read generation.
 * Similarly, tenant applications which may want to process multiple
 * generations at once and produce a snapshot may need to let the RecordStore know when
 * they finish the generations that are under processing. As in the case of read cursors,
 * any generation for which there is a live last read generation id are not deleted by the
 * cleaning thread of the RecordStore in order to prevent them from accessing any deleted
 * records.
 */
@javax.jws.WebService(targetNamespace = "http://recordstore.itl.midadex.com/")
@org.apache.cxf.feature.Features(features = {
        "org.apache.cxf.feature.FastInfosetFeature",
        "org.apache.cxf.transport.common.gzip.GZIPFeature"
    })
public interface RecordStore {

    /**
     * Returns the last read generation ID, or null if there is none.
     * 
     * @param transactionId the id of an active read transaction.
     * @param clientId id of the client for which the generation id should be returned
     * @return the last read generation ID, or null if there is none
     * @throws RecordStoreException if an unexpected error occurs.
     * @throws TransactionStateException if there is no active transaction.
     * @throws ConcurrentClientStateModificationException if there is a concurrent modification.
     * @throws TransactionNotFoundException if the transaction ID is not an active transaction.
     */
    GenerationId getLastReadGenerationId(
        @javax.jws.WebParam(name = "transactionId") TransactionId transactionId,
        @javax.jws.WebParam(name = "clientId") ClientId clientId)
        throws RecordStoreException, TransactionStateException,
               ConcurrentClientStateModificationException, TransactionNotFoundException;

    /**
     * Sets the last read generation ID.
     * 
     * @param transactionId the id of an active read transaction.
     * @param clientId id of tenant application which should store its last read generation id
     * @param generationId generation ID to be persisted as the last read generation ID
     * @throws RecordStoreException if an unexpected error occurs.
     * @throws TransactionStateException if there is no active transaction.
     * @throws ConcurrentClientStateModificationException if there is a concurrent modification.
     * @throws TransactionNotFoundException if the transaction ID is not an active transaction.
     * @throws InvalidGenerationException if the generation is invalid.
     */
    void setLastReadGenerationId(
        @javax.jws.WebParam(name = "transactionId") TransactionId transactionId,
        @javax.jws.WebParam(name = "clientId") ClientId clientId,
        @javax.jws.WebParam(name = "generationId") GenerationId generationId)
        throws RecordStoreException, TransactionStateException,
               ConcurrentClientStateModificationException, TransactionNotFoundException,
               InvalidGenerationException;

    /**
     * Returns the last read generation IDs of pruned clients.
     * 
     * @param transactionId the id of an active read transaction.
     * @return the list of the last read generation IDs of pruned client.
     * @throws RecordStoreException if an unexpected error occurs.
     * @throws TransactionStateException if there is no active transaction.
     * @throws TransactionNotFoundException if the transaction ID is not an active transaction.
     */
    @javax.xml.ws.ResponseWrapper(className = "com.midadex.itl.recordstore.ListClientStatesResponse")
    List<ClientStateInfo> listClientStates(
       @javax.jws.WebParam(name = "transactionId") TransactionId transactionId)
       throws RecordStoreException, TransactionNotFoundException, TransactionStateException;

    /**
     * Returns a list of generations verified to be present in the record store.
     *
     * @return GenerationIds of generations present in the record store.
     * @throws RecordStoreException if an unexpected error occurs.
     */
    @javax.xml.ws.ResponseWrapper(className = "com.midadex.itl.recordstore.ListGenerationsResponse")
    List<GenerationInfo> listGenerations()
                         throws RecordStoreException;

    /**
     * Starts a baseline read operations for the given generation. An attempt to start a non-baseline record
     * read for a generation will fail if there is no baseline read performed for it.
     * 
     * @param generationId the generation ID to use for the read baseline
     * @param transactionId the id of an active read transaction.
     * @return the readCursorId which is used to filter out the other records.
     * @throws RecordStoreException if an unexpected error occurs.
     * @throws TransactionStateException if the transaction is not active.
     * @throws TransactionNotFoundException if the transaction ID is not an active transaction.
     * @throws InvalidGenerationException if the generation specified does not exist.
     */
    ReadCursorId startBaselineRead(
            @javax.jws.WebParam(name = "transactionId") TransactionId transactionId,
            @javax.jws.WebParam(name = "generationId") GenerationId generationId)
            throws RecordStoreException, TransactionStateException,
                   TransactionNotFoundException, InvalidGenerationException;

    /**
     * Starts a delta read operation for the given generation range. Note that a delta read can be started only if
     * a basline read has been performed previously for the given generation range. 
     * 
     * @param transactionId the id of an active read transaction.
     * @param startGenerationId start generationId (inclusive).
     * @param endGenerationId IRecordStore will retrieve all records which have changes on or before this generation
     * @return the readCursorId which is used to filter out the other records.
     * @throws RecordStoreException if an unexpected error occurs.
     * @throws TransactionStateException if the transaction is not active.
     * @throws TransactionNotFoundException if the transaction ID is not an active transaction.
     * @throws InvalidGenerationException if the generation specified does not exist.
     */
    ReadCursorId startDeltaRead(
            @javax.jws.WebParam(name = "transactionId") TransactionId transactionId,
            @javax.jws.WebParam(name = "startGenerationId") GenerationId startGenerationId,
            @javax.jws.WebParam(name = "endGenerationId") GenerationId endGenerationId)
            throws RecordStoreException, TransactionStateException,
                   TransactionNotFoundException, InvalidGenerationException;

    /**
     * Reads from the records matching the query that is started using the startBaselineRead or
     * startDeltaRead method.
     * 
     * @param readCursorId the readCursorId which is used to filter out the other records
     * @param numRecords number of records to be returned
     * @return a list of records matching the specified generation.
     * @throws RecordStoreException if an unexpected error occurs.
     * @throws TransactionStateException if the transaction is not active.
     * @throws ReadCursorNotFoundException if the read cursor cannot be found for this transaction.
     * @throws TransactionNotFoundException when the  specified transaction id does not exist in the record store.
     */
    @javax.xml.ws.ResponseWrapper(className = "com.midadex.itl.recordstore.ReadRecordsResponse")
    List<Record> readRecords(
            @javax.jws.WebParam(name = "readCursorId") ReadCursorId readCursorId,
            @javax.jws.WebParam(name = "numRecords") Integer numRecords)
            throws RecordStoreException, TransactionStateException,
                   ReadCursorNotFoundException, TransactionNotFoundException;

    /**
     * Ends the record read operation that is started using the startBaselineRead or startDeltaRead method. If the
     * given readCursorId does not correspond to a previously started operation then an exception will be thrown.
     * 
     * @param readCursorId the readCursorId of the read operation to end.
     * @throws RecordStoreException if an unexpected error occurs.
     * @throws TransactionStateException if the transaction is not active.
     * @throws ReadCursorNotFoundException if the read cursor cannot be found for this transaction.
     * @throws TransactionNotFoundException when the specified transaction id does not exist in the record store.
     */
    void endRead(@javax.jws.WebParam(name = "readCursorId") ReadCursorId readCursorId)
            throws RecordStoreException, TransactionStateException, ReadCursorNotFoundException,
                   TransactionNotFoundException;

    /**
     * Reads the records with the given ids from the given generation.
     * 
     * @param transactionId the id of an active transaction.
     * @param targetGenerationId a generation ID that specifies some generation.
     * @param recordIds the record ID list to be searched
     * @return a list of records matching the specified generation.
     * @throws RecordStoreException if an unexpected error occurs.
     * @throws TransactionStateException if the transaction is not active.
     * @throws TransactionNotFoundException if the transaction ID is not an active transaction.
     * @throws InvalidGenerationException if the generation is not valid.
     */
    @javax.xml.ws.ResponseWrapper(className = "com.midadex.itl.recordstore.ReadRecordsByIdResponse")
    List<Record> readRecordsById(
            @javax.jws.WebParam(name = "transactionId") TransactionId transactionId,
            @javax.jws.WebParam(name = "generationId") GenerationId targetGenerationId,
            @javax.jws.WebParam(name = "recordIds") List<RecordId> recordIds)
            throws RecordStoreException, TransactionStateException,
                   TransactionNotFoundException, InvalidGenerationException;

    /**
     * Writes the records supplied to the storage. While this operation can be used as many times as
     * necessary in the transaction, the records will only be seen by other read transactions if
     * this write transaction is committed. Records with the same record ID and the highest generation
     * are returned by the read operations.
     * 
     * @param transactionId the transaction id for which the operation is performed.
     * @param records the records to be stored.
     * @return the number of records written.
     * @throws RecordStoreException if an unexpected error occurs.
     * @throws TransactionStateException if the transaction is not active.
     * @throws InvalidRecordException if one of the records is not valid.
     * @throws TransactionNotFoundException if the transaction ID is not an active transaction.
     * @throws WriteNotAllowedException if the changeset cannot be applied to the last committed
     *         generation.
     */
    int writeRecords(
        @javax.jws.WebParam(name = "transactionId") TransactionId transactionId,
        @javax.jws.WebParam(name = "records") List<Record> records)
        throws RecordStoreException, TransactionStateException,
               TransactionNotFoundException, InvalidRecordException,
               WriteNotAllowedException;

    /**
     * Returns the last committed generation. If this is not the first write transaction and no 
     * committed generations exist in the RecordStore, a RecordStoreException is thrown.
     * 
     * @param transactionId the id for an active transaction
     * @return the last committed generation, null if this
     *         is the first write transaction
     * @throws TransactionStateException if the transaction is not active.
     * @throws TransactionNotFoundException if the transaction ID is not an active transaction.
     * @throws RecordStoreException If no generations exist in RecordStore and it is not the first
     * write transaction.
     */
    GenerationId getLastCommittedGenerationId(
           @javax.jws.WebParam(name = "transactionId") TransactionId transactionId)
           throws RecordStoreException, TransactionStateException, TransactionNotFoundException;

    /**
     * Returns the write generation. This is the same generation id to which write operations will be
     * persisted.
     * 
     * @param transactionId the id for an active write transaction
     * @return the write gneration.
     * @throws TransactionStateException if the transaction is not active.
     * @throws TransactionNotFoundException if the transaction ID is not an active transaction.
     * @throws WriteNotAllowedException if the given transaction is not a write transaction.
     * @throws RecordStoreException If no generations exist in RecordStore and it is not the first
     * write transaction.
     */
    GenerationId getWriteGenerationId(
            @javax.jws.WebParam(name = "transactionId") TransactionId transactionId)
            throws RecordStoreException, TransactionStateException,
                   TransactionNotFoundException, WriteNotAllowedException;

    /**
     * Starts a transaction and returns a transaction ID. Write transactions complete successfully
     * only if the changeset can be applied to the last committed generation. 
     * 
     * @param transactionType either a read or a write transaction.
     * @return a transaction ID that represents the transaction.
     * @throws RecordStoreException if an unexpected error occurs.
     * @throws ConcurrentWriteException if a write transaction is already in progress
     */
    TransactionId startTransaction(
        @javax.jws.WebParam(name = "transactionType") TransactionType transactionType)
        throws RecordStoreException, ConcurrentWriteException;

    /**
     * Instructs RecordStore to store the records written in this transaction in files and
     * records stored in the record store is immediately visible to the new transactions. 
     * While an attempt to commit a write transaction will fail if the last committed generation
     * is different than the one which applied the changeset to, a read transaction can always 
     * be committed. 
     * 
     * @param transactionId the id for an active transaction.
     * @throws TransactionStateException if the transaction is not active.
     * @throws TransactionNotFoundException if the transaction ID is not an active transaction.
     * @throws RecordStoreException if an unexpected error occurs.
     */
    void commitTransaction(
        @javax.jws.WebParam(name = "transactionId") TransactionId transactionId)
        throws RecordStoreException, TransactionStateException, TransactionNotFoundException;

    /**
     * Instructs RecordStore to discard the records written in this transaction.
     * 
     * @param transactionId the id for a transaction which must be active at the time of the call.
     * @throws TransactionStateException if the transaction is not active.
     * @throws TransactionNotFoundException if the transaction ID is not an active transaction.
     * @throws RecordStoreException if an unexpected error occurs.
     */
    void rollbackTransaction(
        @javax.jws.WebParam(name = "transactionId") TransactionId transactionId)
        throws RecordStoreException, TransactionStateException, TransactionNotFoundException;

    /**
     * Lists the active transactions which thus represent the transactions that are in the process of reading the
     * records (or writing records in case of an update).
     * 
     * @return List of transaction information which provide information about each transaction that is active.
     * @throws RecordStoreException if an unexpected error occurs.
     */
    @javax.xml.ws.ResponseWrapper(
        className = "com.midadex.itl.recordstore.ListActiveTransactionsResponse")
    List<TransactionInfo> listActiveTransactions()
            throws RecordStoreException;

    /**
     * Applies the given configuration to the store. If the configuration is invalid this method will throw a
     * RecordStoreConfigurationException.
     * 
     * @param recordStoreConfig the configuration to apply
     * @throws RecordStoreException if an unexpected error occurs
     * @throws RecordStoreConfigurationException if the configuration values are out of range.
     */
    ConfigurationWarnings setConfiguration(
       @javax.jws.WebParam(name = "config") RecordStoreConfiguration recordStoreConfig)
       throws RecordStoreException, RecordStoreConfigurationException;

    /**
     * Gets the configuration used by RecordStore.
     * 
     * @param isNormalized this flag specifies the behavior of this method if the config values of the RecordStore
     *                     are not normalized. If this flag is set to true, then the default values will be used
     *                     to normalize the return object. Otherwise, the current effective configuration values
     *                     of the server will be returned.
     * @return the configuration used by RecordStore
     */
    RecordStoreConfiguration getConfiguration(
        @javax.jws.WebParam(name = "isNormalized") Boolean isNormalized);

    /**
     * This method removes all data and configuration data for the RecordStore instance.
     *
     * @throws RecordStoreException if the clean operation fails.
     */
    void clean()
        throws RecordStoreException;

}
