/*
 * Tests the component instance manager web service client against the server that
 * CasServerTestBase starts, reached through the inherited port. Each test gets its own service
 * proxy from ComponentInstanceManagerLocator.create. The tests cover three things: the create,
 * list and delete cycle of a record store instance, each manager fault arriving as its own
 * exception type, and the choice of locator class through a system property. The "twice" instance
 * stays on the shared server after its test ends.
 */
package com.midadex.itl.component.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.itl.recordstore.RecordStoreConstants;
import com.midadex.itl.recordstore.RecordStoreLocator;
import com.midadex.itl.recordstore.TransactionType;
import com.midadex.itl.service.CasServerTestBase;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class ComponentInstanceManagerClientTest extends CasServerTestBase {

    /** A locator class named by the system property. */
    public static class CustomLocator extends ComponentInstanceManagerLocator {
        /**
         * Takes the same host and port that create receives; the test only checks that create
         * returns an instance of this class.
         */
        public CustomLocator(String host, int port) {
            super(host, port);
        }
    }

    @Test
    void managesRecordStoreInstances() throws Exception {
        ComponentInstanceManager manager = ComponentInstanceManagerLocator.create("localhost", port).getService();
        ComponentTypeId recordStore = new ComponentTypeId(RecordStoreConstants.COMPONENT_TYPE_NAME);
        ComponentInstanceId id = new ComponentInstanceId("managed");

        // The server is expected to offer exactly one component type, the record store.
        assertEquals(List.of(recordStore),
            manager.listComponentTypes().stream().map(ComponentTypeDescriptor::getTypeId).toList());
        assertFalse(manager.hasComponentInstance(id));
        manager.createComponentInstance(recordStore, id);
        assertTrue(manager.hasComponentInstance(id));
        // A new instance is reported as RUNNING, with the type and id it was created with.
        assertEquals(new ComponentInstanceDescriptor(recordStore, id, ComponentInstanceStatus.RUNNING),
            manager.getComponentInstanceDescriptor(id));
        // The full listing holds a descriptor equal to the one fetched by id.
        assertTrue(manager.listComponentInstances().contains(manager.getComponentInstanceDescriptor(id)));
        // Starting a transaction through a record store locator named after the instance id shows
        // that the new instance serves as a record store.
        RecordStoreLocator.create("localhost", port, "managed").getService().startTransaction(TransactionType.READ);

        manager.deleteComponentInstance(id);
        assertFalse(manager.hasComponentInstance(id));
        // Once the instance is deleted, its endpoint no longer answers, so ping fails with
        // IOException.
        assertThrows(IOException.class, () -> RecordStoreLocator.create("localhost", port, "managed").ping());
    }

    @Test
    void faultsArriveAsTheirOwnTypes() throws Exception {
        ComponentInstanceManager manager = ComponentInstanceManagerLocator.create("localhost", port).getService();
        ComponentTypeId recordStore = new ComponentTypeId(RecordStoreConstants.COMPONENT_TYPE_NAME);
        ComponentInstanceId missing = new ComponentInstanceId("missing");

        // Each fault must arrive as its own subclass rather than the base exception; these are the
        // three fault beans listed in ComponentManagerFaultInfo's XmlSeeAlso.
        assertThrows(ComponentInstanceNotFoundException.class, () -> manager.getComponentInstanceDescriptor(missing));
        assertThrows(ComponentInstanceNotFoundException.class, () -> manager.deleteComponentInstance(missing));
        assertThrows(ComponentTypeNotFoundException.class,
            () -> manager.createComponentInstance(new ComponentTypeId("Forge"), missing));
        // An empty instance id is refused as invalid.
        assertThrows(InvalidComponentInstanceException.class,
            () -> manager.createComponentInstance(recordStore, new ComponentInstanceId("")));
        manager.createComponentInstance(recordStore, new ComponentInstanceId("twice"));
        // A duplicate id is refused with the same invalid-instance fault as an empty one, not with
        // a separate type.
        assertThrows(InvalidComponentInstanceException.class,
            () -> manager.createComponentInstance(recordStore, new ComponentInstanceId("twice")));
    }

    @Test
    void locatorClassComesFromSystemProperty() {
        // The finally block clears the property, so later tests in the same JVM get the default
        // locator.
        try {
            System.setProperty(ComponentInstanceManagerLocator.COMPONENT_INSTANCE_LOCATOR_CLASS_NAME,
                CustomLocator.class.getName());
            assertInstanceOf(CustomLocator.class, ComponentInstanceManagerLocator.create("localhost", port));
            // A class name that cannot be loaded makes create fall back to the base locator class
            // instead of failing.
            System.setProperty(ComponentInstanceManagerLocator.COMPONENT_INSTANCE_LOCATOR_CLASS_NAME, "no.such.Locator");
            assertEquals(ComponentInstanceManagerLocator.class,
                ComponentInstanceManagerLocator.create("localhost", port).getClass());
        } finally {
            System.clearProperty(ComponentInstanceManagerLocator.COMPONENT_INSTANCE_LOCATOR_CLASS_NAME);
        }
    }
}
