/*
 * Builds Apache HttpClient 4 clients and request contexts that share one 30-second timeout setup,
 * and releases clients and responses once they are no longer needed. A caller creates a client,
 * optionally with credentials scoped to one host and port. It may pass the context from
 * createHttpContext with each request so that basic authentication is sent up front to that host.
 * After reading a response, the caller hands it to drainAndReleaseConnection, and calls
 * safeShutDown once the client will make no more requests.
 */
package com.midadex.itl.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpClient4Utils {

    public static CloseableHttpClient createHttpClient(String username, String password,
        String host, int port) {

        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username,
            password);
        // The credentials are offered only to servers matching this host and port; requests to any
        // other host or port get none from this provider.
        AuthScope authScope = new AuthScope(host, port);

        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(authScope, credentials);

        CloseableHttpClient httpClient = HttpClients.custom()
            .setDefaultCredentialsProvider(credentialsProvider)
            .setDefaultRequestConfig(getTimeoutConfig())
            .useSystemProperties()
            .build();

        return httpClient;
    }

    public static CloseableHttpClient createHttpClient() {

        CloseableHttpClient httpClient = HttpClients.custom()
            .setDefaultRequestConfig(getTimeoutConfig())
            .useSystemProperties()
            .build();

        return httpClient;
    }

    private static RequestConfig getTimeoutConfig() {

        // All three limits are in milliseconds. 30000 allows 30 seconds to wait for data on the
        // socket, 30 seconds to connect, and 30 seconds to obtain a connection from the pool.
        RequestConfig requestConfig = RequestConfig.custom()
            .setSocketTimeout(30000)
            .setConnectTimeout(30000)
            .setConnectionRequestTimeout(30000)
            .build();

        return requestConfig;
    }

    public static HttpContext createHttpContext(HttpHost httpHost) {

        HttpContext httpContext = new BasicHttpContext();

        AuthCache authCache = new BasicAuthCache();
        // Caching a basic scheme for this host makes the client send credentials with the first
        // request instead of waiting for a 401 challenge; the credentials themselves still come
        // from the client's credentials provider.
        authCache.put(httpHost, new BasicScheme());
        httpContext.setAttribute(HttpClientContext.AUTH_CACHE, authCache);

        return httpContext;
    }

    /**
     * @param client - the client to shut down or null if it has not yet been created.
     * @throws IOException
     */
    public static void safeShutDown(CloseableHttpClient client) throws IOException {

        if (client != null) {

            client.close();
        }
    }

    /**
     * Drains and closes the response input stream so the client connection is released.
     * 
     * @param httpResponse - response to drain, if null, this is a no-op
     * @throws IOException
     */
    public static void drainAndReleaseConnection(CloseableHttpResponse httpResponse)
            throws IOException {

        if (httpResponse != null) {
            // A response without a body, such as a 204 reply or a reply to HEAD, has no entity.
            HttpEntity entity = httpResponse.getEntity();
            InputStream in = (entity != null) ? entity.getContent() : null;

            try {
                if (in != null) {
                    // Reading the body to its end lets the connection be reused rather than
                    // discarded.
                    IOUtils.drain(in);
                }
            }
            finally {
                // This runs even if draining throws, so the stream and the response are closed on
                // every path.
                IOUtils.safeClose(in);
                httpResponse.close();
            }
        }
    }
}
