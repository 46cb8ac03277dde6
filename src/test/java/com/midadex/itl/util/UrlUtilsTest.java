/*
 * Starts one JDK HttpServer on a free localhost port for the whole class, then tests UrlUtils and
 * the two HTTP client helper classes against it. /ok returns a body, /missing returns 404, /moved
 * redirects to /ok, and /slow answers only after SLOW_DELAY. /secret accepts only the expected
 * Basic Authorization header and counts every 401 challenge it sends. A raw ServerSocket test
 * checks that ping closes its connection, and the remaining tests cover URL copying and resolution
 * and key store loading.
 */
package com.midadex.itl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UrlUtilsTest {

    /**
     * The exact header a client must send: "Basic " followed by the Base64 of the user and
     * password joined by a colon.
     */
    static final String AUTHORIZATION =
        "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8));
    /**
     * This counter is static and shared by all tests, so a check compares it before and after a
     * request rather than against a fixed value.
     */
    static final AtomicInteger challenges = new AtomicInteger();
    /**
     * Delay in milliseconds before /slow answers; the timeout test requires ping to give up
     * sooner.
     */
    static final long SLOW_DELAY = 2000;
    static HttpServer server;
    static String base;

    /**
     * For an empty body the length is -1, which tells HttpServer there is no body (0 would mean
     * chunked encoding). close() ends the exchange.
     */
    static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/ok", exchange -> respond(exchange, 200, "hello"));
        server.createContext("/missing", exchange -> respond(exchange, 404, ""));
        server.createContext("/moved", exchange -> {
            // The redirect target is absolute, built from base, so it points back at this server.
            exchange.getResponseHeaders().add("Location", base + "/ok");
            respond(exchange, 302, "");
        });
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(SLOW_DELAY);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            respond(exchange, 200, "late");
        });
        server.createContext("/secret", exchange -> {
            // Anything but the exact header gets a 401 with a WWW-Authenticate challenge, which is
            // what clients that wait for a challenge need before sending credentials.
            if (AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                respond(exchange, 200, "granted");
            } else {
                challenges.incrementAndGet();
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"itl\"");
                respond(exchange, 401, "");
            }
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void pingFollowsOneRedirectAndRefusesMissingPages() throws Exception {
        // ping returns the URL it finally reached: /ok directly, and /ok again after following the
        // /moved redirect, including with explicit nulls and 1000 ms timeouts.
        assertEquals(new URL(base + "/ok"), UrlUtils.ping(new URL(base + "/ok")));
        assertEquals(new URL(base + "/ok"), UrlUtils.ping(base + "/moved"));
        assertEquals(new URL(base + "/ok"), UrlUtils.ping(base + "/moved", null, null, null, 1000, 1000));
        // A 404 and an unanswered 401 both surface as IOException.
        assertThrows(IOException.class, () -> UrlUtils.ping(base + "/missing"));
        assertThrows(IOException.class, () -> UrlUtils.ping(base + "/secret"));
    }

    @Test
    void pingGivesUpAfterItsReadTimeout() {
        long start = System.currentTimeMillis();
        // The 200 ms timeouts are far below the 2000 ms server delay, so an elapsed time under
        // SLOW_DELAY shows ping stopped at its own timeout.
        assertThrows(IOException.class, () -> UrlUtils.ping(base + "/slow", null, null, null, 200, 200));
        assertTrue(System.currentTimeMillis() - start < SLOW_DELAY);
    }

    @Test
    void pingClosesItsConnection() throws Exception {
        try (ServerSocket listener = new ServerSocket(0)) {
            // ping runs in the background because it blocks until this socket answers.
            CompletableFuture<URL> ping = CompletableFuture.supplyAsync(() -> {
                try {
                    return UrlUtils.ping("http://localhost:" + listener.getLocalPort() + "/");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            try (Socket socket = listener.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                // Reads request header lines up to the blank line that ends them before replying.
                while (!in.readLine().isEmpty()) {
                }
                // A minimal 200 response with an empty body, so ping can finish right away.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                ping.get();
                // read() returns -1 only once the client has closed its side. The 2000 ms timeout
                // makes the test fail instead of hanging if the connection is kept open.
                socket.setSoTimeout(2000);
                assertEquals(-1, in.read());
            }
        }
    }

    @Test
    void copiesResolvesAndLoadsKeyStores(@TempDir File dir) throws Exception {
        File copy = new File(dir, "copy.txt");
        UrlUtils.copyUrlToFile(new URL(base + "/ok"), copy);
        assertEquals("hello", Files.readString(copy.toPath()));
        // A directory as the target is rejected.
        assertThrows(IllegalArgumentException.class, () -> UrlUtils.copyUrlToFile(new URL(base + "/ok"), dir));

        URL page = new URL("http://host/app/page");
        // A query-only reference keeps the page's path; "other" replaces the last path segment.
        assertEquals(new URL("http://host/app/page?x=1"), UrlUtils.resolveRelativeUrl(page, "?x=1"));
        assertEquals(new URL("http://host/app/other"), UrlUtils.resolveRelativeUrl(page, "other"));

        File storeFile = new File(dir, "store.p12");
        // Builds an empty PKCS12 store saved with a password, so the right password loads zero
        // entries and a wrong one fails with IOException.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        try (OutputStream out = new FileOutputStream(storeFile)) {
            store.store(out, "pw".toCharArray());
        }
        assertEquals(0, UrlUtils.getKeyStore("PKCS12", storeFile.getPath(), "pw").size());
        assertThrows(IOException.class, () -> UrlUtils.getKeyStore("PKCS12", storeFile.getPath(), "wrong"));
    }

    @Test
    void httpClientsSendTheirCredentials() throws Exception {
        // Credentials are scoped to this server's host and port. The same request without them
        // gets 401, and each method is passed to drainAndReleaseConnection before the next one.
        HttpClient client3 = HttpClient3Utils.createHttpClientWithCredentials("user", "secret", "localhost",
            server.getAddress().getPort());
        GetMethod get = new GetMethod(base + "/secret");
        assertEquals(200, client3.executeMethod(get));
        HttpClient3Utils.drainAndReleaseConnection(get);
        GetMethod anonymous = new GetMethod(base + "/secret");
        assertEquals(401, HttpClient3Utils.createHttpClient().executeMethod(anonymous));
        HttpClient3Utils.drainAndReleaseConnection(anonymous);

        CloseableHttpClient client4 = HttpClient4Utils.createHttpClient("user", "secret", "localhost",
            server.getAddress().getPort());
        CloseableHttpResponse response = client4.execute(new HttpGet(base + "/secret"));
        assertEquals(200, response.getStatusLine().getStatusCode());
        HttpClient4Utils.drainAndReleaseConnection(response);

        // With the context from createHttpContext the request succeeds and the challenge count
        // does not change, so the credentials went out on the first request without waiting for a
        // 401.
        int before = challenges.get();
        HttpHost host = new HttpHost("localhost", server.getAddress().getPort());
        response = client4.execute(new HttpGet(base + "/secret"), HttpClient4Utils.createHttpContext(host));
        assertEquals(200, response.getStatusLine().getStatusCode());
        assertEquals(before, challenges.get());
        HttpClient4Utils.drainAndReleaseConnection(response);
        // A HEAD on /missing gives 404 with no body, and drainAndReleaseConnection is still called
        // on it.
        response = client4.execute(new HttpHead(base + "/missing"));
        assertEquals(404, response.getStatusLine().getStatusCode());
        HttpClient4Utils.drainAndReleaseConnection(response);
        HttpClient4Utils.safeShutDown(client4);
    }
}
