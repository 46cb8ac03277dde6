/*
 * Starts one plain http CasServer on a free port before a test class and stops it afterward,
 * sharing the server and its port through static fields. Helpers let tests pick more free ports.
 * They can also run the JDK's keytool to make a key store for localhost and a trust store holding
 * its certificate, both under STORE_PASSWORD, so a test can start an https server.
 */
package com.midadex.itl.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts a CasServer over http on a free port for the tests of a class.
 */
public abstract class CasServerTestBase {

    /** The password of the stores that createStores makes. */
    public static final String STORE_PASSWORD = "changeit";

    protected static CasServer server;
    protected static int port;

    public static int freePort() throws IOException {
        // Port 0 makes the system choose a free port. The socket is closed on return, so the port
        // is free only as of this call.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Makes server.jks, a key for localhost, and trust.jks, its certificate, in dir.
     */
    public static void createStores(File dir) throws Exception {
        // The localhost SAN lets clients that check host names accept the certificate. The stores
        // need only last two days.
        keytool(dir, "-genkeypair", "-alias", "cas", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-validity", "2", "-keystore", "server.jks", "-storetype", "JKS",
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        keytool(dir, "-exportcert", "-alias", "cas", "-keystore", "server.jks", "-storepass", STORE_PASSWORD,
                "-file", "cas.cer");
        keytool(dir, "-importcert", "-noprompt", "-alias", "cas", "-file", "cas.cer", "-keystore", "trust.jks",
                "-storetype", "JKS", "-storepass", STORE_PASSWORD);
    }

    private static void keytool(File dir, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        // keytool comes from the running JDK's bin directory, not from the PATH.
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps a full pipe from stalling the process. The
        // merged output becomes the failure message.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
    }

    @BeforeAll
    static void startServer() throws Exception {
        port = freePort();
        server = new CasServer(port);
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }
}
