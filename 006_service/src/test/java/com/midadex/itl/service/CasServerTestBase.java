package com.midadex.itl.service;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts a CasServer over http on a free port for the tests of a class.
 */
public abstract class CasServerTestBase {

    protected static CasServer server;
    protected static int port;

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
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
