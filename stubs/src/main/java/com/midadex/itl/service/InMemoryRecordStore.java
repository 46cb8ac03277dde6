/*
 * Stand-in for the record store of the product's server, which cannot be had. It keeps every
 * committed generation in memory as a snapshot of its records, so all data is lost when it stops.
 * Published by CasServer.
 */
package com.midadex.itl.service;

import com.midadex.itl.record.PropertyValue;
import com.midadex.itl.record.Record;
import com.midadex.itl.record.RecordConstants;
import com.midadex.itl.record.RecordHelper;
import com.midadex.itl.record.RecordType;
import com.midadex.itl.recordstore.ClientId;
import com.midadex.itl.recordstore.ClientStateInfo;
import com.midadex.itl.recordstore.ConcurrentWriteException;
import com.midadex.itl.recordstore.ConfigurationWarnings;
import com.midadex.itl.recordstore.GenerationId;
import com.midadex.itl.recordstore.GenerationInfo;
import com.midadex.itl.recordstore.GenerationStatus;
import com.midadex.itl.recordstore.InvalidGenerationException;
import com.midadex.itl.recordstore.InvalidRecordException;
import com.midadex.itl.recordstore.ReadCursorId;
import com.midadex.itl.recordstore.ReadCursorNotFoundException;
import com.midadex.itl.recordstore.RecordId;
import com.midadex.itl.recordstore.RecordStore;
import com.midadex.itl.recordstore.RecordStoreConfiguration;
import com.midadex.itl.recordstore.RecordStoreConfigurationError;
import com.midadex.itl.recordstore.RecordStoreConfigurationException;
import com.midadex.itl.recordstore.TransactionId;
import com.midadex.itl.recordstore.TransactionInfo;
import com.midadex.itl.recordstore.TransactionNotFoundException;
import com.midadex.itl.recordstore.TransactionStateException;
import com.midadex.itl.recordstore.TransactionStatus;
import com.midadex.itl.recordstore.TransactionType;
import com.midadex.itl.recordstore.WriteNotAllowedException;
import com.midadex.itl.recordstore.util.RecordStoreErrorMessages;
import com.midadex.itl.util.ReflectUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An in-memory RecordStore. Generation 0 is the empty start; each committed READ_WRITE
 * transaction adds the next generation, a snapshot of the records by id.
 */
public class InMemoryRecordStore implements RecordStore {

    /** A transaction and what it has done so far. */
    private static final class Transaction {
        final TransactionId mId;
        final TransactionType mType;
        final Integer mLastCommitted;
        TransactionStatus mStatus = TransactionStatus.ACTIVE;
        /** The working records of a write transaction, null for a read. */
        TreeMap<String, Record> mWorking;
        final Map<ClientId, GenerationId> mClientStates = new LinkedHashMap<>();

        Transaction(long id, TransactionType type, Integer lastCommitted) {
            mId = new TransactionId(id);
            mType = type;
            mLastCommitted = lastCommitted;
        }
    }

    /** An open read: the records to give and how many were given. */
    private static final class Cursor {
        final Transaction mTransaction;
        final List<Record> mRecords;
        int mPosition;

        Cursor(Transaction transaction, List<Record> records) {
            mTransaction = transaction;
            mRecords = records;
        }
    }

    private final List<TreeMap<String, Record>> mGenerations = new ArrayList<>();
    private final List<GenerationInfo> mGenerationInfos = new ArrayList<>();
    private final Map<Long, Transaction> mTransactions = new HashMap<>();
    private final Map<Long, Cursor> mCursors = new HashMap<>();
    private final Map<ClientId, ClientStateInfo> mClientStates = new LinkedHashMap<>();
    private RecordStoreConfiguration mConfig;
    private long mLastTransactionId;
    private long mLastCursorId;

    public InMemoryRecordStore() {
        clean();
    }

    @Override
    public synchronized void clean() {
        mGenerations.clear();
        mGenerations.add(new TreeMap<>());
        mGenerationInfos.clear();
        mClientStates.clear();
        mCursors.clear();
        mTransactions.values().forEach(t -> t.mStatus = TransactionStatus.ROLLED_BACK);
        mConfig = RecordStoreConfiguration.createDefault();
    }

    @Override
    public synchronized TransactionId startTransaction(TransactionType transactionType) throws ConcurrentWriteException {
        if (transactionType == TransactionType.READ_WRITE) {
            for (Transaction t : mTransactions.values()) {
                if (t.mType == TransactionType.READ_WRITE && t.mStatus == TransactionStatus.ACTIVE) {
                    throw new ConcurrentWriteException("Transaction " + t.mId.getId() + " is already writing");
                }
            }
        }
        int last = lastGeneration();
        Transaction t = new Transaction(++mLastTransactionId, transactionType, last == 0 ? null : last);
        if (transactionType == TransactionType.READ_WRITE) {
            t.mWorking = new TreeMap<>(mGenerations.get(last));
        }
        mTransactions.put(t.mId.getId(), t);
        return t.mId;
    }

    @Override
    public synchronized void commitTransaction(TransactionId transactionId)
            throws TransactionStateException, TransactionNotFoundException {
        Transaction t = active(transactionId);
        if (t.mWorking != null) {
            mGenerations.add(t.mWorking);
            mGenerationInfos.add(new GenerationInfo(new GenerationId(lastGeneration()), new Date(),
                                                    GenerationStatus.COMPLETED));
        }
        for (Map.Entry<ClientId, GenerationId> e : t.mClientStates.entrySet()) {
            mClientStates.put(e.getKey(), new ClientStateInfo(e.getKey(), t.mId, e.getValue(), true));
        }
        end(t, TransactionStatus.COMMITTED);
    }

    @Override
    public synchronized void rollbackTransaction(TransactionId transactionId)
            throws TransactionStateException, TransactionNotFoundException {
        end(active(transactionId), TransactionStatus.ROLLED_BACK);
    }

    @Override
    public synchronized int writeRecords(TransactionId transactionId, List<Record> records)
            throws TransactionStateException, TransactionNotFoundException, InvalidRecordException,
                   WriteNotAllowedException {
        Transaction t = writing(transactionId);
        RecordStoreConfiguration config = normalized();
        String idName = config.getIdPropertyName();
        List<Record> accepted = new ArrayList<>();
        for (Record record : records) {
            PropertyValue[] ids = record.getPropertyValues(idName);
            boolean valid = RecordHelper.hasValidAction(record)
                    && (RecordHelper.isDeleteAll(record) || ids.length == 1);
            if (valid) {
                accepted.add(record);
            } else if (!Boolean.TRUE.equals(config.isIgnoreInvalidRecords())) {
                throw new InvalidRecordException("Record needs one " + idName + " and a valid "
                        + RecordConstants.RECORD_ACTION_PROP + ": " + record.toTruncatedString(256));
            }
        }
        for (Record record : accepted) {
            if (RecordHelper.isDeleteAll(record)) {
                t.mWorking.clear();
            } else if (RecordHelper.isDelete(record)) {
                t.mWorking.remove(record.getPropertySingleValue(idName).getValue());
            } else {
                t.mWorking.put(record.getPropertySingleValue(idName).getValue(), new Record(record));
            }
        }
        return accepted.size();
    }

    @Override
    public synchronized ReadCursorId startBaselineRead(TransactionId transactionId, GenerationId generationId)
            throws TransactionStateException, TransactionNotFoundException, InvalidGenerationException {
        Transaction t = active(transactionId);
        int generation = generation(generationId, t);
        return open(t, new ArrayList<>(mGenerations.get(generation).values()));
    }

    @Override
    public synchronized ReadCursorId startDeltaRead(TransactionId transactionId, GenerationId startGenerationId,
                                                    GenerationId duringEndGenerationId)
            throws TransactionStateException, TransactionNotFoundException, InvalidGenerationException {
        Transaction t = active(transactionId);
        int start = startGenerationId == null ? 0 : generation(startGenerationId, t);
        int end = generation(duringEndGenerationId, t);
        if (start > end) {
            throw new InvalidGenerationException(startGenerationId, duringEndGenerationId);
        }
        Map<String, Record> before = mGenerations.get(start);
        Map<String, Record> after = mGenerations.get(end);
        List<Record> changes = new ArrayList<>();
        for (Map.Entry<String, Record> e : after.entrySet()) {
            if (!e.getValue().equals(before.get(e.getKey()))) {
                changes.add(e.getValue());
            }
        }
        String idName = normalized().getIdPropertyName();
        for (String id : before.keySet()) {
            if (!after.containsKey(id)) {
                changes.add(new Record(new PropertyValue(idName, id),
                        new PropertyValue(RecordConstants.RECORD_ACTION_PROP, RecordType.DELETE.name())));
            }
        }
        return open(t, changes);
    }

    @Override
    public synchronized List<Record> readRecords(ReadCursorId readCursorId, Integer numRecords)
            throws TransactionStateException, ReadCursorNotFoundException, TransactionNotFoundException {
        Cursor cursor = cursor(readCursorId);
        int count = numRecords != null ? numRecords : normalized().getRecordsPerTransfer();
        int end = Math.min(cursor.mRecords.size(), cursor.mPosition + count);
        List<Record> page = new ArrayList<>(cursor.mRecords.subList(cursor.mPosition, end));
        cursor.mPosition = end;
        return page;
    }

    @Override
    public synchronized void endRead(ReadCursorId readCursorId)
            throws TransactionStateException, ReadCursorNotFoundException, TransactionNotFoundException {
        cursor(readCursorId);
        mCursors.remove(readCursorId.getId());
    }

    @Override
    public synchronized List<Record> readRecordsById(TransactionId transactionId, GenerationId targetGenerationId,
                                                     List<RecordId> recordIds)
            throws TransactionStateException, TransactionNotFoundException, InvalidGenerationException {
        Map<String, Record> records = mGenerations.get(generation(targetGenerationId, active(transactionId)));
        List<Record> found = new ArrayList<>();
        for (RecordId id : recordIds) {
            if (records.containsKey(id.getId())) {
                found.add(records.get(id.getId()));
            }
        }
        return found;
    }

    @Override
    public synchronized GenerationId getLastCommittedGenerationId(TransactionId transactionId)
            throws TransactionStateException, TransactionNotFoundException {
        Integer last = active(transactionId).mLastCommitted;
        return last == null ? null : new GenerationId(last);
    }

    @Override
    public synchronized GenerationId getWriteGenerationId(TransactionId transactionId)
            throws TransactionStateException, TransactionNotFoundException, WriteNotAllowedException {
        return new GenerationId(lastGeneration(writing(transactionId)) + 1);
    }

    @Override
    public synchronized GenerationId getLastReadGenerationId(TransactionId transactionId, ClientId clientId)
            throws TransactionStateException, TransactionNotFoundException {
        Transaction t = active(transactionId);
        if (t.mClientStates.containsKey(clientId)) {
            return t.mClientStates.get(clientId);
        }
        ClientStateInfo state = mClientStates.get(clientId);
        return state == null ? null : state.getLastReadGenerationId();
    }

    @Override
    public synchronized void setLastReadGenerationId(TransactionId transactionId, ClientId clientId,
                                                     GenerationId generationId)
            throws TransactionStateException, TransactionNotFoundException, InvalidGenerationException {
        Transaction t = active(transactionId);
        if (generationId != null) {
            generation(generationId, t);
        }
        t.mClientStates.put(clientId, generationId);
    }

    @Override
    public synchronized List<ClientStateInfo> listClientStates(TransactionId transactionId)
            throws TransactionNotFoundException, TransactionStateException {
        Transaction t = active(transactionId);
        Map<ClientId, ClientStateInfo> states = new LinkedHashMap<>(mClientStates);
        for (Map.Entry<ClientId, GenerationId> e : t.mClientStates.entrySet()) {
            states.put(e.getKey(), new ClientStateInfo(e.getKey(), t.mId, e.getValue(), false));
        }
        return new ArrayList<>(states.values());
    }

    @Override
    public synchronized List<GenerationInfo> listGenerations() {
        return new ArrayList<>(mGenerationInfos);
    }

    @Override
    public synchronized List<TransactionInfo> listActiveTransactions() {
        List<TransactionInfo> infos = new ArrayList<>();
        for (Transaction t : mTransactions.values()) {
            if (t.mStatus == TransactionStatus.ACTIVE) {
                GenerationId last = t.mLastCommitted == null ? null : new GenerationId(t.mLastCommitted);
                GenerationId working = t.mWorking == null ? null : new GenerationId(lastGeneration(t) + 1);
                infos.add(new TransactionInfo(t.mId, t.mType, t.mStatus, last, working));
            }
        }
        return infos;
    }

    @Override
    public synchronized ConfigurationWarnings setConfiguration(RecordStoreConfiguration config)
            throws RecordStoreConfigurationException {
        List<RecordStoreConfigurationError> errors = new ArrayList<>();
        if (config.getIdPropertyName() != null && config.getIdPropertyName().trim().isEmpty()) {
            errors.add(new RecordStoreConfigurationError(RecordStoreErrorMessages.ID_PROPERTY_NAME_MSG));
        }
        check(errors, config.getGenerationRetentionTime(), true, RecordStoreErrorMessages.GENERATION_TIME_MSG);
        check(errors, config.getCleanerInterval(), true, RecordStoreErrorMessages.CLEANER_MSG);
        check(errors, config.getIndexWriteFlushInterval(), false, RecordStoreErrorMessages.INDEX_WRITE_MSG);
        check(errors, config.getMaxDataFileSize(), false, RecordStoreErrorMessages.MAX_DATAFILE_MSG);
        check(errors, config.getBtreePageSize(), false, RecordStoreErrorMessages.BTREE_PAGESIZE_MSG);
        check(errors, config.getMergeBufferSize(), false, RecordStoreErrorMessages.MERGE_BUFFER_SIZE_MSG);
        check(errors, config.getWriteBufferSize(), false, RecordStoreErrorMessages.WRITE_BUFFER_SIZE_MSG);
        check(errors, config.getRecordsPerTransfer(), false, RecordStoreErrorMessages.RECORDS_PER_TRANSFER_MSG);
        if (!errors.isEmpty()) {
            throw new RecordStoreConfigurationException(errors);
        }
        mConfig = new RecordStoreConfiguration(config);
        return new ConfigurationWarnings();
    }

    @Override
    public synchronized RecordStoreConfiguration getConfiguration(Boolean isNormalized) {
        return Boolean.TRUE.equals(isNormalized) ? normalized() : new RecordStoreConfiguration(mConfig);
    }

    /** Adds an error when a set value is below 0, or at 0 where zero is not allowed. */
    private static void check(List<RecordStoreConfigurationError> errors, Number value, boolean isZeroAllowed,
                              String message) {
        if (value != null && (value.doubleValue() < 0 || (!isZeroAllowed && value.doubleValue() == 0))) {
            errors.add(new RecordStoreConfigurationError(message + value));
        }
    }

    /** The configuration with its unset values taken from the defaults. */
    private RecordStoreConfiguration normalized() {
        RecordStoreConfiguration config = new RecordStoreConfiguration(mConfig);
        try {
            ReflectUtils.merge(RecordStoreConfiguration.createDefault(), config);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return config;
    }

    private int lastGeneration() {
        return mGenerations.size() - 1;
    }

    private static int lastGeneration(Transaction t) {
        return t.mLastCommitted == null ? 0 : t.mLastCommitted;
    }

    /** The generation asked for, or the transaction's last committed one for null. */
    private int generation(GenerationId generationId, Transaction t) throws InvalidGenerationException {
        if (generationId == null) {
            return lastGeneration(t);
        }
        if (generationId.getId() < 0 || generationId.getId() > lastGeneration()) {
            throw new InvalidGenerationException(generationId);
        }
        return generationId.getId();
    }

    private Transaction active(TransactionId transactionId)
            throws TransactionNotFoundException, TransactionStateException {
        Transaction t = transactionId == null ? null : mTransactions.get(transactionId.getId());
        if (t == null) {
            throw new TransactionNotFoundException(transactionId);
        }
        if (t.mStatus != TransactionStatus.ACTIVE) {
            throw new TransactionStateException("Transaction " + transactionId.getId() + " is " + t.mStatus);
        }
        return t;
    }

    private Transaction writing(TransactionId transactionId)
            throws TransactionNotFoundException, TransactionStateException, WriteNotAllowedException {
        Transaction t = active(transactionId);
        if (t.mType != TransactionType.READ_WRITE) {
            throw new WriteNotAllowedException(transactionId);
        }
        return t;
    }

    private ReadCursorId open(Transaction t, List<Record> records) {
        mCursors.put(++mLastCursorId, new Cursor(t, records));
        return new ReadCursorId(mLastCursorId);
    }

    private Cursor cursor(ReadCursorId readCursorId)
            throws ReadCursorNotFoundException, TransactionNotFoundException, TransactionStateException {
        Cursor cursor = readCursorId == null ? null : mCursors.get(readCursorId.getId());
        if (cursor == null) {
            throw new ReadCursorNotFoundException(readCursorId);
        }
        active(cursor.mTransaction.mId);
        return cursor;
    }

    private void end(Transaction t, TransactionStatus status) {
        t.mStatus = status;
        t.mWorking = null;
        mCursors.values().removeIf(c -> c.mTransaction == t);
    }
}
