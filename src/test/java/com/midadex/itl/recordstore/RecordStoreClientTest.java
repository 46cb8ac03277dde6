/*
 * Tests the record store web service client against the server from CasServerTestBase. Most tests
 * create their own named store through store(), so records, generations and configuration do not
 * leak between tests. The write and readAll helpers each wrap one transaction and commit it. The
 * tests cover the locator, transaction rules and fault types, the batching RecordStoreWriter,
 * baseline and delta paging, client read states, configuration checks, configuration files and
 * copies, and clean().
 */
package com.midadex.itl.recordstore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.itl.record.PropertyValue;
import com.midadex.itl.record.Record;
import com.midadex.itl.recordstore.util.RecordStoreErrorMessages;
import com.midadex.itl.service.CasServerTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RecordStoreClientTest extends CasServerTestBase {

    /** A locator class named by the system property. */
    public static class CustomLocator extends RecordStoreLocator {
        /**
         * Takes the same host, port and instance name that create receives.
         */
        public CustomLocator(String host, int port, String instance) {
            super(host, port, instance);
        }
    }

    /**
     * The record gets its id under Midadex.Id and then the given alternating names and values.
     */
    public static Record record(String id, String... nameValues) {
        Record record = new Record(new PropertyValue("Midadex.Id", id));
        for (int i = 0; i < nameValues.length; i += 2) {
            record.addPropertyValue(new PropertyValue(nameValues[i], nameValues[i + 1]));
        }
        return record;
    }

    /**
     * Marks the record with the id for deletion through Midadex.Action.
     */
    public static Record delete(String id) {
        return record(id, "Midadex.Action", "DELETE");
    }

    /**
     * The store must exist on the server before a locator for it is useful; see the failing ping
     * of a missing store below.
     */
    static RecordStore store(String name) {
        server.createRecordStore(name);
        return RecordStoreLocator.create("localhost", port, name).getService();
    }

    public static void write(RecordStore store, Record... records) throws Exception {
        TransactionId t = store.startTransaction(TransactionType.READ_WRITE);
        store.writeRecords(t, Arrays.asList(records));
        store.commitTransaction(t);
    }

    /**
     * The reader is closed before the READ transaction commits, and each call sees the records
     * committed so far.
     */
    public static List<Record> readAll(RecordStore store) throws Exception {
        TransactionId t = store.startTransaction(TransactionType.READ);
        RecordStoreReader reader = RecordStoreReader.createBaselineReader(store, t);
        List<Record> records = new ArrayList<>();
        while (reader.hasNext()) {
            records.add(reader.next());
        }
        reader.close();
        store.commitTransaction(t);
        return records;
    }

    @Test
    void locatorReachesStoreAndHonoursLocatorClassProperty() throws Exception {
        server.createRecordStore("located");
        RecordStoreLocator locator = RecordStoreLocator.create("localhost", port, "located");
        locator.ping();
        assertNotNull(locator.getService().startTransaction(TransactionType.READ));
        // A store name never created on the server makes ping fail with IOException.
        assertThrows(IOException.class, () -> RecordStoreLocator.create("localhost", port, "missing").ping());

        try {
            System.setProperty(RecordStoreLocator.RECORD_STORE_LOCATOR_CLASS_NAME, CustomLocator.class.getName());
            assertInstanceOf(CustomLocator.class, RecordStoreLocator.create("localhost", port, "located"));
            // An unloadable class name falls back to the base RecordStoreLocator.
            System.setProperty(RecordStoreLocator.RECORD_STORE_LOCATOR_CLASS_NAME, "no.such.Locator");
            assertEquals(RecordStoreLocator.class, RecordStoreLocator.create("localhost", port, "located").getClass());
        } finally {
            System.clearProperty(RecordStoreLocator.RECORD_STORE_LOCATOR_CLASS_NAME);
        }
    }

    @Test
    void transactionsCommitRollBackAndFaultsKeepTheirTypes() throws Exception {
        RecordStore store = store("transactions");
        TransactionId write = store.startTransaction(TransactionType.READ_WRITE);
        TransactionId read = store.startTransaction(TransactionType.READ);
        // A writer and a reader may be open at once, but a second read-write transaction is
        // refused.
        assertThrows(ConcurrentWriteException.class, () -> store.startTransaction(TransactionType.READ_WRITE));
        assertThrows(WriteNotAllowedException.class, () -> store.writeRecords(read, List.of(record("1"))));
        // A record without the id property is invalid.
        assertThrows(InvalidRecordException.class,
            () -> store.writeRecords(write, List.of(new Record(new PropertyValue("name", "no id")))));
        // Generation 5 does not exist, since nothing has been committed yet.
        assertThrows(InvalidGenerationException.class, () -> store.startBaselineRead(read, new GenerationId(5)));
        assertThrows(ReadCursorNotFoundException.class, () -> store.readRecords(new ReadCursorId(999), 1));
        assertThrows(TransactionNotFoundException.class, () -> store.commitTransaction(new TransactionId(999)));

        store.writeRecords(write, List.of(record("1")));
        store.rollbackTransaction(write);
        // A rolled-back transaction can no longer be committed, and its write leaves the store
        // empty.
        assertThrows(TransactionStateException.class, () -> store.commitTransaction(write));
        store.commitTransaction(read);
        assertTrue(readAll(store).isEmpty());

        TransactionId second = store.startTransaction(TransactionType.READ_WRITE);
        // Before any commit there is no committed generation, and the first write generation is 1.
        assertNull(store.getLastCommittedGenerationId(second));
        assertEquals(new GenerationId(1), store.getWriteGenerationId(second));
        // writeRecords returns the number of records it wrote, here 1.
        assertEquals(1, store.writeRecords(second, List.of(record("1"))));
        store.commitTransaction(second);
        assertEquals(List.of(record("1")), readAll(store));
    }

    @Test
    void writerSendsBatchesAndDeletesAll() throws Exception {
        RecordStore store = store("writer");
        // A one-element array lets the lambda raise the count. The proxy forwards every call to
        // the real store. Unwrapping InvocationTargetException lets faults keep their own types.
        int[] writeCalls = {0};
        RecordStore counting = (RecordStore) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {RecordStore.class}, (proxy, method, args) -> {
                if (method.getName().equals("writeRecords")) {
                    writeCalls[0]++;
                }
                try {
                    return method.invoke(store, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });

        TransactionId t = store.startTransaction(TransactionType.READ_WRITE);
        RecordStoreWriter writer = RecordStoreWriter.createWriter(counting, t, 2);
        for (int i = 1; i <= 5; i++) {
            writer.write(record(Integer.toString(i)));
        }
        // With batches of 2, five writes send two full batches (records 1 to 4). Record 5 waits in
        // the writer, and close sends it as the third call.
        assertEquals(2, writeCalls[0]);
        writer.close();
        assertEquals(3, writeCalls[0]);
        store.commitTransaction(t);
        assertEquals(5, readAll(store).size());

        RecordStoreConfiguration config = store.getConfiguration(false);
        config.setRecordsPerTransfer(1);
        store.setConfiguration(config);
        t = store.startTransaction(TransactionType.READ_WRITE);
        writer = RecordStoreWriter.createWriter(counting, t);
        writer.deleteAll();
        writer.write(record("6"));
        // No batch size is given, so the writer follows the store's transfer size of 1. The count
        // rising from 3 to 5 before close shows that deleteAll and the one write are each sent at
        // once.
        assertEquals(5, writeCalls[0]);
        writer.close();
        store.commitTransaction(t);
        // Delete-all removed records 1 to 5, so only record 6 remains.
        assertEquals(List.of(record("6")), readAll(store));
    }

    @Test
    void readersPageThroughBaselineAndDelta() throws Exception {
        RecordStore store = store("reader");
        write(store, record("1"), record("2"), record("3"));
        // Generation 1 holds 1, 2 and 3. Generation 2 changes 2, deletes 3 and adds 4.
        write(store, record("2", "color", "red"), delete("3"), record("4"));
        TransactionId t = store.startTransaction(TransactionType.READ);

        ReadCursorId cursor = store.startBaselineRead(t, new GenerationId(1));
        // The baseline of generation 1 has three records, paged as 2, then 1, then empty.
        assertEquals(2, store.readRecords(cursor, 2).size());
        assertEquals(1, store.readRecords(cursor, 2).size());
        assertTrue(store.readRecords(cursor, 2).isEmpty());
        // Closing a reader built on the cursor ends the read, so the cursor is unknown afterwards.
        RecordStoreReader.createReaderWithExistingCursor(store, cursor).close();
        assertThrows(ReadCursorNotFoundException.class, () -> store.readRecords(cursor, 1));
        assertThrows(ReadCursorNotFoundException.class, () -> store.endRead(cursor));

        // A null end generation with page size 1 reads every change after generation 1.
        RecordStoreReader delta = RecordStoreReader.createDeltaReader(store, t, new GenerationId(1), null, 1);
        List<Record> changes = new ArrayList<>();
        while (delta.hasNext()) {
            changes.add(delta.next());
        }
        delta.close();
        // The delta holds the changed, deleted and added records, the delete as a record with its
        // action. It is compared as a set because order is not fixed, and the size check catches
        // duplicates.
        assertEquals(Set.of(record("2", "color", "red"), delete("3"), record("4")), Set.copyOf(changes));
        assertEquals(3, changes.size());
        // A start generation later than the end is invalid.
        assertThrows(InvalidGenerationException.class,
            () -> store.startDeltaRead(t, new GenerationId(2), new GenerationId(1)));
    }

    @Test
    void clientStatesAndListings() throws Exception {
        RecordStore store = store("clients");
        write(store, record("1"));
        ClientId client = new ClientId("indexer");
        TransactionId t = store.startTransaction(TransactionType.READ);
        TransactionId other = store.startTransaction(TransactionType.READ);
        assertNull(store.getLastReadGenerationId(t, client));
        store.setLastReadGenerationId(t, client, new GenerationId(1));
        assertEquals(new GenerationId(1), store.getLastReadGenerationId(t, client));
        // Generation 7 was never written.
        assertThrows(InvalidGenerationException.class,
            () -> store.setLastReadGenerationId(t, client, new GenerationId(7)));
        // Until t commits, its client state is invisible to the other transaction; after the
        // commit it is visible.
        assertNull(store.getLastReadGenerationId(other, client));
        assertEquals(2, store.listActiveTransactions().size());

        store.commitTransaction(t);
        assertEquals(new GenerationId(1), store.getLastReadGenerationId(other, client));
        List<ClientStateInfo> states = store.listClientStates(other);
        assertEquals(1, states.size());
        assertTrue(states.get(0).isCommitted());
        assertEquals(client, states.get(0).getClientId());
        // Only the one write made a generation; setting a client state did not add one.
        assertEquals(List.of(new GenerationId(1)),
            store.listGenerations().stream().map(GenerationInfo::getGenerationId).toList());
        assertEquals(List.of(record("1")),
            store.readRecordsById(other, null, RecordId.createRecordIdCollection(List.of("1", "9"))));
        store.commitTransaction(other);
        assertTrue(store.listActiveTransactions().isEmpty());
    }

    @Test
    void configurationIsCheckedKeptAndNormalized() throws Exception {
        RecordStore store = store("configured");
        RecordStoreConfiguration bad = new RecordStoreConfiguration();
        bad.setRecordsPerTransfer(0);
        bad.setCleanerInterval(-1d);
        bad.setIdPropertyName("");
        // All three bad values come back together in one exception. Each message is a prefix
        // followed by the offending value, except the id property message.
        RecordStoreConfigurationException e =
            assertThrows(RecordStoreConfigurationException.class, () -> store.setConfiguration(bad));
        assertEquals(Set.of(RecordStoreErrorMessages.RECORDS_PER_TRANSFER_MSG + "0",
                            RecordStoreErrorMessages.CLEANER_MSG + "-1.0",
                            RecordStoreErrorMessages.ID_PROPERTY_NAME_MSG),
            Set.of(Arrays.stream(e.getErrors()).map(RecordStoreConfigurationError::getErrorMessage).toArray()));

        RecordStoreConfiguration config = new RecordStoreConfiguration();
        config.setIdPropertyName("key");
        store.setConfiguration(config);
        // An unset value stays null in the stored form. Asking for the normalized form fills in
        // the default.
        assertNull(store.getConfiguration(false).getRecordsPerTransfer());
        RecordStoreConfiguration normalized = store.getConfiguration(true);
        assertEquals("key", normalized.getIdPropertyName());
        assertEquals(RecordStoreConfiguration.DEFAULT_RECORDS_PER_TRANSFER, normalized.getRecordsPerTransfer());
        // With "key" as the id property, a record that has no Midadex.Id is accepted.
        write(store, new Record(new PropertyValue("key", "k1")));
        assertEquals(1, readAll(store).size());
    }

    @Test
    void configurationFilesAndCopies(@TempDir File dir) throws Exception {
        RecordStoreConfiguration config = RecordStoreConfiguration.createDefault();
        config.getChangePropertyNames().add("title");
        config.getJdbmSettings().put("cache", "soft");
        File file = new File(dir, "conf/recordstore.xml");
        // The conf subdirectory does not exist yet, so this passes only if save creates it.
        config.save(file);
        assertEquals(config, RecordStoreConfiguration.load(file));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        config.writeToStream(out);
        assertTrue(out.toString("UTF-8").contains("<changePropertyName>title</changePropertyName>"));

        // The copy constructor and clone must not share the collections with the original;
        // changing them leaves config unchanged.
        RecordStoreConfiguration copy = new RecordStoreConfiguration(config);
        RecordStoreConfiguration clone = config.clone();
        assertEquals(config, copy);
        assertEquals(config, clone);
        copy.getChangePropertyNames().add("body");
        clone.getJdbmSettings().clear();
        assertNotEquals(config, copy);
        assertNotEquals(config, clone);
        assertEquals(List.of("title"), config.getChangePropertyNames());

        // A missing file and an empty file both fail with RecordStoreException.
        assertThrows(RecordStoreException.class, () -> RecordStoreConfiguration.load(new File(dir, "none.xml")));
        File empty = new File(dir, "empty.xml");
        assertTrue(empty.createNewFile());
        assertThrows(RecordStoreException.class, () -> RecordStoreConfiguration.load(empty));
    }

    @Test
    void cleanDropsDataAndConfiguration() throws Exception {
        RecordStore store = store("cleaned");
        write(store, record("1"));
        RecordStoreConfiguration config = store.getConfiguration(false);
        config.setRecordsPerTransfer(3);
        store.setConfiguration(config);
        TransactionId t = store.startTransaction(TransactionType.READ);
        store.setLastReadGenerationId(t, new ClientId("indexer"), new GenerationId(1));
        store.commitTransaction(t);

        // clean() resets everything the test set up: records, generations, the configuration back
        // to default, and client states.
        store.clean();
        assertTrue(readAll(store).isEmpty());
        assertTrue(store.listGenerations().isEmpty());
        assertEquals(RecordStoreConfiguration.createDefault(), store.getConfiguration(false));
        TransactionId after = store.startTransaction(TransactionType.READ);
        assertTrue(store.listClientStates(after).isEmpty());
    }
}
