/*
 * Builds Commons HttpClient 3 clients with 30-second connect and read timeouts, optionally with
 * username/password credentials limited to one host and port, and cleans up after a request. The
 * credentials factory starts from the plain factory, then adds credentials to the client's state.
 * Callers pass each executed method to the cleanup helper, which consumes the response body and
 * returns the connection.
 */
package com.midadex.itl.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;

public class HttpClient3Utils {
    public static HttpClient createHttpClientWithCredentials(final String username, final String password, final String mdexHost, final int mdexPort) {
        HttpClient httpClient = createHttpClient();

        Credentials credentials = new UsernamePasswordCredentials(username, password);
        // Credentials are offered only in answer to challenges from this host and port.
        AuthScope credentialScope = new AuthScope(mdexHost, mdexPort);

        httpClient.getState().setCredentials(credentialScope, credentials);

        return httpClient;
    }

    public static HttpClient createHttpClient() {
        final HttpClient httpClient = new HttpClient();

        // 30 * 1000 milliseconds gives 30 seconds to open a connection, and the next line sets the
        // same limit for each socket read.
        httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(30 * 1000);
        httpClient.getHttpConnectionManager().getParams().setSoTimeout(30 * 1000);

        return httpClient;
    }

    public static void drainAndReleaseConnection(final HttpMethod httpMethod) throws IOException {
        if (httpMethod != null) {
            final InputStream responseAsStream = httpMethod.getResponseBodyAsStream();
            if (responseAsStream != null) {
                try {
                    // If draining throws, the stream is still closed, but the exception propagates
                    // and releaseConnection is skipped.
                    IOUtils.drain(responseAsStream);
                } finally {
                    IOUtils.safeClose(responseAsStream);
                }
            }
            // Also runs when the body stream is null, handing the connection back to the
            // connection manager.
            httpMethod.releaseConnection();
        }
    }
}
