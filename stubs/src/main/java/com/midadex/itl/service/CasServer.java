/*
 * Stand-in for the product's server, which hosts the component instance manager and the record
 * stores on one port and cannot be had. It publishes them with CXF on localhost, over http, or
 * over https when given a key store, and keeps all data in memory.
 */
package com.midadex.itl.service;

import com.midadex.itl.component.manager.ComponentInstanceDescriptor;
import com.midadex.itl.component.manager.ComponentInstanceId;
import com.midadex.itl.component.manager.ComponentInstanceManager;
import com.midadex.itl.component.manager.ComponentInstanceNotFoundException;
import com.midadex.itl.component.manager.ComponentInstanceStatus;
import com.midadex.itl.component.manager.ComponentTypeDescriptor;
import com.midadex.itl.component.manager.ComponentTypeId;
import com.midadex.itl.component.manager.ComponentTypeNotFoundException;
import com.midadex.itl.component.manager.Constants;
import com.midadex.itl.component.manager.InvalidComponentInstanceException;
import com.midadex.itl.recordstore.RecordStore;
import com.midadex.itl.recordstore.RecordStoreConstants;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.configuration.jsse.TLSServerParameters;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;

/**
 * Serves the component instance manager at /ComponentInstanceManager/ and each record store at
 * /&lt;name&gt;/, and registers each in LocalServiceRegistry under the same name.
 * <p>
 * Run as {@code CasServer <port> [record store name ...]}; the system properties
 * com.midadex.itl.cas.keyStore and com.midadex.itl.cas.keyStorePassword make it serve https.
 */
public class CasServer {

    public static final String KEY_STORE_PROPERTY = "com.midadex.itl.cas.keyStore";
    public static final String KEY_STORE_PASSWORD_PROPERTY = "com.midadex.itl.cas.keyStorePassword";

    private final int mPort;
    private final String mKeyStore;
    private final String mKeyStorePassword;
    private final Map<String, Server> mServers = new TreeMap<>();
    private final Map<String, InMemoryRecordStore> mStores = new TreeMap<>();
    private Bus mBus;

    /**
     * A server of plain http.
     */
    public CasServer(int port) {
        this(port, null, null);
    }

    /**
     * A server of https with the key of the given JKS key store, or of http when it is null.
     */
    public CasServer(int port, String keyStore, String keyStorePassword) {
        mPort = port;
        mKeyStore = keyStore;
        mKeyStorePassword = keyStorePassword;
    }

    /**
     * Publishes the component instance manager.
     */
    public synchronized void start() throws Exception {
        mBus = BusFactory.newInstance().createBus();
        if (mKeyStore != null) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(mKeyStore)) {
                keyStore.load(in, mKeyStorePassword.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, mKeyStorePassword.toCharArray());
            TLSServerParameters tls = new TLSServerParameters();
            tls.setKeyManagers(keyManagers.getKeyManagers());
            mBus.getExtension(JettyHTTPServerEngineFactory.class).setTLSServerParametersForPort(mPort, tls);
        }
        publish(Constants.PORT_TYPE_NAME, ComponentInstanceManager.class, new Manager());
    }

    /**
     * Unpublishes everything and stops listening.
     */
    public synchronized void stop() {
        for (String name : new ArrayList<>(mServers.keySet())) {
            unpublish(name);
        }
        mStores.clear();
        mBus.shutdown(true);
    }

    /**
     * Publishes a new, empty record store.
     *
     * @return the record store
     */
    public synchronized InMemoryRecordStore createRecordStore(String name) {
        InMemoryRecordStore store = new InMemoryRecordStore();
        publish(name, RecordStore.class, store);
        mStores.put(name, store);
        return store;
    }

    private void publish(String name, Class<?> serviceClass, Object service) {
        JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
        factory.setBus(mBus);
        factory.setServiceClass(serviceClass);
        factory.setServiceBean(service);
        factory.setAddress((mKeyStore == null ? "http" : "https") + "://localhost:" + mPort + "/"
                + URLEncoder.encode(name, StandardCharsets.UTF_8) + "/");
        mServers.put(name, factory.create());
        LocalServiceRegistry.getInstance().registerService(name, service);
    }

    private void unpublish(String name) {
        mServers.remove(name).destroy();
        LocalServiceRegistry.getInstance().unregisterService(name);
    }

    /**
     * The component instance manager, whose one component type is the record store.
     */
    private class Manager implements ComponentInstanceManager {

        private final ComponentTypeId mRecordStoreType = new ComponentTypeId(RecordStoreConstants.COMPONENT_TYPE_NAME);

        @Override
        public List<ComponentTypeDescriptor> listComponentTypes() {
            return List.of(new ComponentTypeDescriptor(mRecordStoreType, null));
        }

        @Override
        public List<ComponentInstanceDescriptor> listComponentInstances() {
            synchronized (CasServer.this) {
                List<ComponentInstanceDescriptor> instances = new ArrayList<>();
                for (String name : mStores.keySet()) {
                    instances.add(descriptor(name));
                }
                return instances;
            }
        }

        @Override
        public ComponentInstanceDescriptor getComponentInstanceDescriptor(ComponentInstanceId instanceId)
                throws ComponentInstanceNotFoundException {
            synchronized (CasServer.this) {
                return descriptor(existing(instanceId));
            }
        }

        @Override
        public boolean hasComponentInstance(ComponentInstanceId instanceId) {
            synchronized (CasServer.this) {
                return mStores.containsKey(instanceId.getId());
            }
        }

        @Override
        public void createComponentInstance(ComponentTypeId typeId, ComponentInstanceId instanceId)
                throws InvalidComponentInstanceException, ComponentTypeNotFoundException {
            if (!mRecordStoreType.equals(typeId)) {
                throw new ComponentTypeNotFoundException("No component type " + typeId);
            }
            synchronized (CasServer.this) {
                String name = instanceId == null ? null : instanceId.getId();
                if (name == null || name.isEmpty() || mServers.containsKey(name)) {
                    throw new InvalidComponentInstanceException("Invalid or existing component instance " + name);
                }
                createRecordStore(name);
            }
        }

        @Override
        public void deleteComponentInstance(ComponentInstanceId instanceId) throws ComponentInstanceNotFoundException {
            synchronized (CasServer.this) {
                String name = existing(instanceId);
                mStores.remove(name);
                unpublish(name);
            }
        }

        private String existing(ComponentInstanceId instanceId) throws ComponentInstanceNotFoundException {
            if (instanceId == null || !mStores.containsKey(instanceId.getId())) {
                throw new ComponentInstanceNotFoundException("No component instance " + instanceId);
            }
            return instanceId.getId();
        }

        private ComponentInstanceDescriptor descriptor(String name) {
            return new ComponentInstanceDescriptor(mRecordStoreType, new ComponentInstanceId(name),
                                                   ComponentInstanceStatus.RUNNING);
        }
    }

    /**
     * Starts a server on the given port with the named record stores and runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: CasServer <port> [record store name ...]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        CasServer server = new CasServer(port, System.getProperty(KEY_STORE_PROPERTY),
                                         System.getProperty(KEY_STORE_PASSWORD_PROPERTY));
        server.start();
        for (String name : Arrays.copyOfRange(args, 1, args.length)) {
            server.createRecordStore(name);
        }
        System.out.println("CasServer listening on " + (server.mKeyStore == null ? "http" : "https")
                + "://localhost:" + port + "/ with record stores " + server.mStores.keySet());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
