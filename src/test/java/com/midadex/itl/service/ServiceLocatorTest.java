/*
 * Tests of RecordStoreLocator's transports against CasServer instances. The four cases are https
 * with trust and key stores set on the locator, a WSDL redirect, in-JVM lookup of a registered
 * store, and store passwords read from a credentials file named through system properties. Each
 * https test creates the stores in the temp directory and starts its own server on a free port,
 * stopping it in finally. The plain http server comes from CasServerTestBase.
 */
package com.midadex.itl.service;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.midadex.itl.recordstore.RecordStore;
import com.midadex.itl.recordstore.RecordStoreLocator;
import com.midadex.itl.recordstore.TransactionType;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceLocatorTest extends CasServerTestBase {

    @TempDir
    File dir;

    @Test
    void remoteServiceOverHttpsWithTrustAndKeyStores() throws Exception {
        createStores(dir);
        int httpsPort = freePort();
        CasServer https = new CasServer(httpsPort, new File(dir, "server.jks").getPath(), STORE_PASSWORD);
        https.start();
        try {
            https.createRecordStore("secure");
            RecordStoreLocator locator = RecordStoreLocator.create("localhost", httpsPort, "secure");
            locator.setPortSsl(true);
            locator.setAllowChunking(true);
            locator.setSocketConnectTimeout(5000);
            locator.setSocketReceiveTimeout(5000);
            locator.setTrustStore("JKS", new File(dir, "trust.jks").getPath(), STORE_PASSWORD);
            // server.jks doubles as the client key store because it is the only key store the test
            // makes.
            locator.setKeyStore("JKS", new File(dir, "server.jks").getPath(), STORE_PASSWORD);
            locator.ping();
            assertNotNull(locator.getService().startTransaction(TransactionType.READ));

            RecordStoreLocator untrusting = RecordStoreLocator.create("localhost", httpsPort, "secure");
            untrusting.setPortSsl(true);
            // With no trust store holding the test certificate, the https handshake has to fail.
            assertThrows(Exception.class, untrusting::ping);
        } finally {
            https.stop();
        }
        // Nothing listens on a newly picked free port, so getService must fail with a runtime
        // exception.
        assertThrows(RuntimeException.class, () -> RecordStoreLocator.create("localhost", freePort(), "none").getService());
    }

    @Test
    void wsdlRedirectMovesTheServiceToTheRedirectPort() throws Exception {
        server.createRecordStore("moved");
        HttpServer redirector = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        redirector.createContext("/", exchange -> {
            // Every request is answered with a 302 to the WSDL of moved on the base server. The
            // locator must follow Location to reach a working store.
            exchange.getResponseHeaders().add("Location", "http://localhost:" + port + "/moved/?wsdl");
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirector.start();
        try {
            RecordStore store = RecordStoreLocator.create("localhost", redirector.getAddress().getPort(), "moved")
                .getService();
            assertNotNull(store.startTransaction(TransactionType.READ));
        } finally {
            redirector.stop(0);
        }
    }

    @Test
    void inJvmTransportGivesTheRegisteredService() throws Exception {
        RecordStore registered = server.createRecordStore("local");
        // With in-JVM transport the store is found by instance name. assertSame checks that the
        // locator returns the registered object itself.
        RecordStoreLocator locator = RecordStoreLocator.create("localhost", 1, "local");
        locator.setLocalJvmTransport(true);
        locator.ping();
        assertSame(registered, locator.getService());

        RecordStoreLocator unknown = RecordStoreLocator.create("localhost", 1, "unknown");
        unknown.setLocalJvmTransport(true);
        // An unregistered name fails in two ways: ping throws IOException and getService throws
        // IllegalArgumentException.
        assertThrows(IOException.class, unknown::ping);
        assertThrows(IllegalArgumentException.class, unknown::getService);
    }

    @Test
    void storePasswordsComeFromTheCredentialStore() throws Exception {
        createStores(dir);
        File credentials = new File(dir, "credentials.properties");
        // The entries itl.trust and itl.key hold the trust and key store passwords. They match the
        // map name and key names set below.
        Files.writeString(credentials.toPath(), "itl.trust=" + STORE_PASSWORD + "\nitl.key=" + STORE_PASSWORD + "\n");
        int httpsPort = freePort();
        CasServer https = new CasServer(httpsPort, new File(dir, "server.jks").getPath(), STORE_PASSWORD);
        https.start();
        Map<String, String> properties = Map.of(
            "oracle.security.jps.config", credentials.getPath(),
            "com.midadex.itl.credstore.mapName", "itl",
            "com.midadex.itl.credstore.trustStoreKeyName", "trust",
            "com.midadex.itl.credstore.keyStoreKeyName", "key",
            "javax.net.ssl.trustStore", new File(dir, "trust.jks").getPath(),
            "javax.net.ssl.keyStore", new File(dir, "server.jks").getPath());
        try {
            https.createRecordStore("credentials");
            // The properties are set only around create and cleared straight after, so the locator
            // must read them during create. The finally clears them again in case create throws.
            properties.forEach(System::setProperty);
            RecordStoreLocator locator = RecordStoreLocator.create("localhost", httpsPort, "credentials");
            properties.keySet().forEach(System::clearProperty);
            locator.setPortSsl(true);
            // No password is set on the locator, so the connection works only if create took both
            // passwords from the credentials file.
            assertNotNull(locator.getService().startTransaction(TransactionType.READ));
        } finally {
            properties.keySet().forEach(System::clearProperty);
            https.stop();
        }
    }
}
