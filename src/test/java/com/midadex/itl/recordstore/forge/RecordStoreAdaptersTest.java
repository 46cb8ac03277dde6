/*
 * Integration tests for the single-store RecordStoreSink and RecordStoreSource adapters, run
 * against the shared test server, with each test creating its own named store. Settings are passed
 * as AdapterConfig name-value pairs, and records flow through ListHandler. Results are checked in
 * three ways: by reading the store back, by a client's last-read generation through lastRead, and
 * by the absence of active transactions after a failure. CountingLocator, selected through a
 * system property, wraps the store in a proxy that logs the batch size of each write and read
 * call.
 */
package com.midadex.itl.recordstore.forge;

import static com.midadex.itl.recordstore.RecordStoreClientTest.delete;
import static com.midadex.itl.recordstore.RecordStoreClientTest.readAll;
import static com.midadex.itl.recordstore.RecordStoreClientTest.record;
import static com.midadex.itl.recordstore.RecordStoreClientTest.write;
import static com.midadex.itl.recordstore.forge.ListHandler.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.itl.record.PropertyValue;
import com.midadex.itl.record.Record;
import com.midadex.itl.recordstore.ClientId;
import com.midadex.itl.recordstore.GenerationId;
import com.midadex.itl.recordstore.RecordStore;
import com.midadex.itl.recordstore.RecordStoreLocator;
import com.midadex.itl.recordstore.TransactionId;
import com.midadex.itl.recordstore.TransactionType;
import com.midadex.itl.service.CasServer;
import com.midadex.itl.service.CasServerTestBase;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordStoreAdaptersTest extends CasServerTestBase {

    /** Notes the batch sizes of the calls that the adapters make to the record store. */
    public static class CountingLocator extends RecordStoreLocator {
        /**
         * Static because the locator is built by class name from a system property, so the test
         * has no instance to ask. It must therefore be cleared after use.
         */
        static final List<String> CALLS = new ArrayList<>();

        public CountingLocator(String host, int port, String instance) {
            super(host, port, instance);
        }

        @Override
        public RecordStore getService() {
            RecordStore store = super.getService();
            return (RecordStore) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {RecordStore.class},
                (proxy, method, args) -> {
                    // The second argument of writeRecords is the batch list, so its size is
                    // logged. For readRecords the second argument is logged as it is, the number
                    // of records asked for.
                    if (method.getName().equals("writeRecords")) {
                        CALLS.add("write " + ((List<?>) args[1]).size());
                    } else if (method.getName().equals("readRecords")) {
                        CALLS.add("read " + args[1]);
                    }
                    try {
                        // Reflection wraps the store's exceptions in InvocationTargetException.
                        // Rethrowing the cause lets the adapters see the same exceptions as from
                        // an unwrapped store.
                        return method.invoke(store, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        }
    }

    static AdapterConfig settings(String instance, String... more) {
        AdapterConfig config = config(more);
        config.put("HOST", "localhost");
        config.put("PORT", Integer.toString(port));
        config.put("INSTANCE_NAME", instance);
        return config;
    }

    static GenerationId lastRead(RecordStore store, String client) throws Exception {
        // The generation is read inside its own READ transaction, which is committed before
        // returning. It is null for a client with no completed read, as the multi-store failure
        // test expects.
        TransactionId t = store.startTransaction(TransactionType.READ);
        GenerationId generation = store.getLastReadGenerationId(t, new ClientId(client));
        store.commitTransaction(t);
        return generation;
    }

    @Test
    void sinkBaselineReplacesTheStoreAndPassesRecordsOn() throws Exception {
        RecordStore store = server.createRecordStore("baseline");
        write(store, record("old"));
        ListHandler handler = new ListHandler(record("1", "title", "one"), record("2"));
        // BASELINE must drop old, written before, and leave exactly the two new records. The sink
        // also emits each record downstream in input order.
        new RecordStoreSink().execute(settings("baseline", "WRITE_TYPE", "BASELINE"), handler);
        assertEquals(Set.of(record("1", "title", "one"), record("2")), Set.copyOf(readAll(store)));
        assertEquals(List.of(record("1", "title", "one"), record("2")), handler.mEmitted);
    }

    @Test
    void sinkDeltaUpsertsAndDeletesAndRollsBackWhenTheStoreRefuses() throws Exception {
        RecordStore store = server.createRecordStore("delta");
        write(store, record("1"), record("2"), record("3"));
        new RecordStoreSink().execute(settings("delta", "WRITE_TYPE", "DELTA"),
            new ListHandler(record("1", "title", "new"), delete("2"), record("4")));
        // 1 is replaced with its new title, 2 is removed by the delete, 3 is left untouched, and 4
        // is added.
        Set<Record> expected = Set.of(record("1", "title", "new"), record("3"), record("4"));
        assertEquals(expected, Set.copyOf(readAll(store)));

        // The second record has a title but no id, which the store refuses. Record 5, sent earlier
        // in the same run, must not remain either, so the content stays as expected.
        ListHandler refused = new ListHandler(record("5"), new Record(new PropertyValue("title", "no id")));
        assertThrows(AdapterException.class,
            () -> new RecordStoreSink().execute(settings("delta", "WRITE_TYPE", "DELTA"), refused));
        assertEquals(expected, Set.copyOf(readAll(store)));
        assertTrue(store.listActiveTransactions().isEmpty());
    }

    @Test
    void sourceBaselineEmitsEverythingAndKeepsClientGenerations() throws Exception {
        RecordStore store = server.createRecordStore("source");
        // Two separate writes give generations 1 and 2, and the third write below gives 3.
        write(store, record("1"));
        write(store, record("2"));
        AdapterConfig baseline = settings("source", "READ_TYPE", "BASELINE", "CLIENT_ID", "feed");
        ListHandler handler = new ListHandler();
        new RecordStoreSource().execute(baseline, handler);
        assertEquals(Set.of(record("1"), record("2")), Set.copyOf(handler.mEmitted));

        write(store, record("3"));
        // The second baseline read moves feed to generation 3, while feed_backup keeps 2, the
        // generation feed had before this run.
        new RecordStoreSource().execute(baseline, new ListHandler());
        assertEquals(new GenerationId(3), lastRead(store, "feed"));
        assertEquals(new GenerationId(2), lastRead(store, "feed_backup"));
    }

    @Test
    void sourceDeltaEmitsOnlyChangesAndKeepsItsPlaceWhenEmittingFails() throws Exception {
        RecordStore store = server.createRecordStore("changes");
        write(store, record("1"), record("2"));
        AdapterConfig delta = settings("changes", "READ_TYPE", "DELTA", "CLIENT_ID", "feed");
        ListHandler first = new ListHandler();
        new RecordStoreSource().execute(delta, first);
        // feed has no earlier read, so the first delta read returns every record.
        assertEquals(Set.of(record("1"), record("2")), Set.copyOf(first.mEmitted));

        new RecordStoreSink().execute(settings("changes", "WRITE_TYPE", "DELTA"),
            new ListHandler(record("1", "title", "new"), delete("2")));
        ListHandler failing = new ListHandler();
        // The first changed record is kept and the second emit throws. The run must leave feed at
        // generation 1 and no transaction open.
        failing.mFailAfter = 1;
        assertThrows(AdapterException.class, () -> new RecordStoreSource().execute(delta, failing));
        assertEquals(new GenerationId(1), lastRead(store, "feed"));
        assertTrue(store.listActiveTransactions().isEmpty());

        ListHandler second = new ListHandler();
        new RecordStoreSource().execute(delta, second);
        // The retry still returns exactly the two changes since generation 1: the updated 1 and
        // the delete of 2.
        assertEquals(Set.of(record("1", "title", "new"), delete("2")), Set.copyOf(second.mEmitted));
        assertEquals(2, second.mEmitted.size());

        AdapterException e = assertThrows(AdapterException.class,
            () -> new RecordStoreSource().execute(settings("changes", "READ_TYPE", "DELTA"), new ListHandler()));
        assertTrue(e.getMessage().contains("CLIENT_ID"));
    }

    @Test
    void recordsPerTransferReachesWriterAndReader() throws Exception {
        server.createRecordStore("batched");
        System.setProperty(RecordStoreLocator.RECORD_STORE_LOCATOR_CLASS_NAME, CountingLocator.class.getName());
        try {
            new RecordStoreSink().execute(settings("batched", "WRITE_TYPE", "DELTA", "RECORDS_PER_TRANSFER", "2"),
                new ListHandler(record("1"), record("2"), record("3"), record("4"), record("5")));
            // Five records at two per transfer are written in batches of 2, 2 and 1.
            assertEquals(List.of("write 2", "write 2", "write 1"), CountingLocator.CALLS);
            CountingLocator.CALLS.clear();
            new RecordStoreSource().execute(settings("batched", "READ_TYPE", "BASELINE", "RECORDS_PER_TRANSFER", "2"),
                new ListHandler());
            // Every read call asks for 2 records, and reading the five records back takes four
            // such calls.
            assertEquals(List.of("read 2", "read 2", "read 2", "read 2"), CountingLocator.CALLS);
        } finally {
            System.clearProperty(RecordStoreLocator.RECORD_STORE_LOCATOR_CLASS_NAME);
            // CALLS is cleared here too, so the static log starts empty for any later use even if
            // an assertion failed.
            CountingLocator.CALLS.clear();
        }
    }

    @Test
    void sslSettingsAndCredentialStorePasswordsReachTheLocator(@TempDir File dir) throws Exception {
        createStores(dir);
        String trustStore = new File(dir, "trust.jks").getPath();
        File credentials = new File(dir, "credentials.properties");
        // The file maps itl.trust to the store password. The second run therefore gets the trust
        // store password through JPS_CONFIG_PATH, OCS_MAP_NAME and TRUSTSTORE_KEY_NAME instead of
        // SSL_TRUSTSTORE_PASSWORD.
        Files.writeString(credentials.toPath(), "itl.trust=" + STORE_PASSWORD + "\n");
        int httpsPort = freePort();
        CasServer https = new CasServer(httpsPort, new File(dir, "server.jks").getPath(), STORE_PASSWORD);
        https.start();
        try {
            RecordStore store = https.createRecordStore("secure");
            new RecordStoreSink().execute(config("HOST", "localhost", "PORT", Integer.toString(httpsPort),
                "INSTANCE_NAME", "secure", "WRITE_TYPE", "DELTA", "IS_PORT_SSL", "true",
                "SSL_TRUSTSTORE", trustStore, "SSL_TRUSTSTORE_PASSWORD", STORE_PASSWORD), new ListHandler(record("1")));
            new RecordStoreSink().execute(config("HOST", "localhost", "PORT", Integer.toString(httpsPort),
                "INSTANCE_NAME", "secure", "WRITE_TYPE", "DELTA", "IS_PORT_SSL", "true", "SSL_TRUSTSTORE", trustStore,
                "JPS_CONFIG_PATH", credentials.getPath(), "OCS_MAP_NAME", "itl", "TRUSTSTORE_KEY_NAME", "trust"),
                new ListHandler(record("2")));
            assertEquals(Set.of(record("1"), record("2")), Set.copyOf(readAll(store)));
        } finally {
            https.stop();
            // The credential configuration property is cleared so it cannot point later tests at
            // this test's temporary credentials file.
            System.clearProperty("oracle.security.jps.config");
        }
    }

    @Test
    void missingOrWrongSettingsFail() {
        String p = Integer.toString(port);
        // Each entry leaves out or breaks one setting and is keyed by the word its error message
        // must contain. Four leave out a required setting, and UPSERT is a WRITE_TYPE value that
        // must be rejected.
        Map<String, AdapterConfig> sinkConfigs = Map.of(
            "HOST", config("PORT", p, "INSTANCE_NAME", "x", "WRITE_TYPE", "DELTA"),
            "PORT", config("HOST", "localhost", "INSTANCE_NAME", "x", "WRITE_TYPE", "DELTA"),
            "INSTANCE_NAME", config("HOST", "localhost", "PORT", p, "WRITE_TYPE", "DELTA"),
            "WRITE_TYPE", config("HOST", "localhost", "PORT", p, "INSTANCE_NAME", "x"),
            "UPSERT", config("HOST", "localhost", "PORT", p, "INSTANCE_NAME", "x", "WRITE_TYPE", "UPSERT"));
        // The key doubles as the assertion message, so a failure shows which setting went
        // unreported.
        sinkConfigs.forEach((named, config) -> assertTrue(
            assertThrows(AdapterException.class, () -> new RecordStoreSink().execute(config, new ListHandler()))
                .getMessage().contains(named), named));
        // settings("x") gives only host, port and instance, so the source must report the missing
        // READ_TYPE.
        AdapterException e = assertThrows(AdapterException.class,
            () -> new RecordStoreSource().execute(settings("x"), new ListHandler()));
        assertTrue(e.getMessage().contains("READ_TYPE"));
    }
}
