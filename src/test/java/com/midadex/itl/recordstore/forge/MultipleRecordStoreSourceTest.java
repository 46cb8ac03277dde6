/*
 * Integration tests for MultipleRecordStoreSource against the shared test server. Two record
 * stores are filled once. Each test then runs a baseline read under its own client id and checks
 * the emitted records and each store's last-read generation. One test checks that a failed emit
 * leaves no open transaction and no saved generation. MixedManagerLocator, installed through a
 * system property, adds a stopped record store and a running component of another type to the
 * component listing, so the test can check that the source reads only running record stores.
 */
package com.midadex.itl.recordstore.forge;

import static com.midadex.itl.recordstore.RecordStoreClientTest.record;
import static com.midadex.itl.recordstore.RecordStoreClientTest.write;
import static com.midadex.itl.recordstore.forge.ListHandler.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.itl.component.manager.ComponentInstanceDescriptor;
import com.midadex.itl.component.manager.ComponentInstanceId;
import com.midadex.itl.component.manager.ComponentInstanceManager;
import com.midadex.itl.component.manager.ComponentInstanceManagerLocator;
import com.midadex.itl.component.manager.ComponentInstanceStatus;
import com.midadex.itl.component.manager.ComponentTypeId;
import com.midadex.itl.recordstore.RecordStore;
import com.midadex.itl.service.CasServerTestBase;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MultipleRecordStoreSourceTest extends CasServerTestBase {

    /** A manager that also lists a stopped record store and a running component of another type. */
    public static class MixedManagerLocator extends ComponentInstanceManagerLocator {
        public MixedManagerLocator(String host, int port) {
            super(host, port);
        }

        @Override
        public ComponentInstanceManager getService() {
            ComponentInstanceManager manager = super.getService();
            // The handler ignores which manager method was called and always answers with the real
            // listing plus the two extra descriptors.
            return (ComponentInstanceManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ComponentInstanceManager.class}, (proxy, method, args) -> {
                    // Copying leaves the real manager's list untouched while the extra entries are
                    // added.
                    List<ComponentInstanceDescriptor> all = new ArrayList<>(manager.listComponentInstances());
                    all.add(new ComponentInstanceDescriptor(new ComponentTypeId("RecordStore"),
                        new ComponentInstanceId("stopped"), ComponentInstanceStatus.STOPPED));
                    all.add(new ComponentInstanceDescriptor(new ComponentTypeId("Indexer"),
                        new ComponentInstanceId("indexer"), ComponentInstanceStatus.RUNNING));
                    return all;
                });
        }
    }

    static RecordStore rs1;
    static RecordStore rs2;

    @BeforeAll
    static void fillStores() throws Exception {
        // rs2 is created before rs1, so reading a1 first can only come from ordering by instance
        // name and not from creation order.
        rs2 = server.createRecordStore("rs2");
        // One write per store, so the generation the first test expects as each store's last read
        // is 1.
        write(rs2, record("b1"), record("b2"));
        rs1 = server.createRecordStore("rs1");
        write(rs1, record("a1"));
    }

    static AdapterConfig settings(String client) {
        // Each test uses its own CLIENT_ID, so the last-read generation saved for one test's
        // client cannot change another test's result.
        return config("HOST", "localhost", "PORT", Integer.toString(port), "READ_TYPE", "BASELINE", "CLIENT_ID", client);
    }

    @Test
    void readsEveryStoreInInstanceNameOrder() throws Exception {
        ListHandler handler = new ListHandler();
        new MultipleRecordStoreSource().execute(settings("all"), handler);
        // The order of records within one store isn't checked. Only a1, from rs1 which sorts
        // first, has a fixed position, and rs2's two records are compared as a set.
        assertEquals(record("a1"), handler.mEmitted.get(0));
        assertEquals(Set.of(record("b1"), record("b2")), Set.copyOf(handler.mEmitted.subList(1, 3)));
        assertEquals(3, handler.mEmitted.size());
        assertEquals(1, RecordStoreAdaptersTest.lastRead(rs1, "all").getId());
        assertEquals(1, RecordStoreAdaptersTest.lastRead(rs2, "all").getId());
    }

    @Test
    void aFailedReadRollsBackEveryStore() throws Exception {
        ListHandler failing = new ListHandler();
        // With 2, a1 and one record of rs2 are kept, and the third emit throws while rs2 is being
        // read, after rs1 has been read fully.
        failing.mFailAfter = 2;
        assertThrows(AdapterException.class, () -> new MultipleRecordStoreSource().execute(settings("failing"), failing));
        for (RecordStore store : List.of(rs1, rs2)) {
            assertTrue(store.listActiveTransactions().isEmpty());
            // This holds for rs1 as well, even though all its records were emitted.
            assertNull(RecordStoreAdaptersTest.lastRead(store, "failing"));
        }
    }

    @Test
    void skipsComponentsThatAreNotRunningRecordStores() throws Exception {
        System.setProperty(ComponentInstanceManagerLocator.COMPONENT_INSTANCE_LOCATOR_CLASS_NAME,
            MixedManagerLocator.class.getName());
        try {
            ListHandler handler = new ListHandler();
            new MultipleRecordStoreSource().execute(settings("mixed"), handler);
            // The stopped record store and the Indexer add nothing, so the count is still the
            // three records of rs1 and rs2.
            assertEquals(3, handler.mEmitted.size());
        } finally {
            // Cleared in finally so that later tests get the default locator even if this one
            // fails.
            System.clearProperty(ComponentInstanceManagerLocator.COMPONENT_INSTANCE_LOCATOR_CLASS_NAME);
        }
    }
}
