package com.midadex.itl.util;

import com.midadex.itl.ItlRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * General URL utilities.
 *
 */
public class UrlUtils {

    private static final Logger LOGGER = Logger.getLogger(UrlUtils.class);
    /**
     * The loop below runs at most REDIRECT_LIMIT + 1 times. With 1, that is the first request plus
     * one followed redirect.
     */
    private static final int REDIRECT_LIMIT = 1;
    public static final int DEFAULT_SOCKET_TIMEOUT = 30000;

    /**
     * Pings the given url.  Uses default socket timeouts.
     * The method calls for SSL related keys and certificates are set to null. See {@link
     * #ping(String, java.security.KeyStore, String, java.security.KeyStore, int, int)} for SSL
     * related support.  Returns the final URL (if there is a redirect).
     *
     * @param url the url to ping.
     *
     * @return the final URL.
     *
     * @throws IOException if the ping didn't complete successfully.
     */
    public static URL ping(URL url) throws IOException, HttpException {
        // A null socket factory means no HttpHost is built and every request goes through the
        // plain client.
        return ping(url, null, DEFAULT_SOCKET_TIMEOUT, DEFAULT_SOCKET_TIMEOUT);
    }

    /**
     * Pings the given url.  Accepts customized socket timeouts.
     * Returns the final URL (if there is a redirect).
     *
     * @param url   the url to ping.
     * @param ks    the KeyStore object to read the private keys from.
     * @param pwd   the password to access the private keys.
     * @param ts    the TrustStore object to read the trusted CAs from.
     * @param connectTimeout socket timeout value to use for the connect
     * @param readTimeout    socket timeout read value
     *
     * @return the final URL.
     *
     * @throws IOException if the ping didn't complete successfully.
     */
    public static URL ping(String url, KeyStore ks, String pwd, KeyStore ts, int connectTimeout, int readTimeout)
      throws IOException, HttpException {
        // Key managers are built only when both the keystore and its password are given. Null
        // manager arrays passed to SSLContext.init select the provider defaults.
        KeyManager[] km = null;
        try {
            if (ks != null && pwd != null) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pwd.toCharArray());
                km = kmf.getKeyManagers();
            }
        } catch(Exception e) {
            LOGGER.warn("Error initializing KeyStore", e);
            // Setup failures surface as unchecked ItlRuntimeException, not as the declared
            // IOException.
            throw new ItlRuntimeException(e);
        }
        TrustManager[] tm = null;
        try {
            if (ts != null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ts);
                tm = tmf.getTrustManagers();
            }
        } catch(Exception e) {
            LOGGER.warn("Error initializing TrustStore", e);
            throw new ItlRuntimeException(e);
        }
        SSLContext sslContext = null;
        try {
            sslContext = SSLContexts.createDefault();
            // Re-initializes the context with the managers built above; any null array keeps the
            // provider default for that part.
            sslContext.init(km, tm, null);
        } catch(Exception e) {
            LOGGER.warn("Error initialization SSLContext", e);
            throw new ItlRuntimeException(e);
        }
        // A malformed url string fails here with MalformedURLException, which is an IOException.
        return ping(new URL(url), new SSLConnectionSocketFactory(sslContext), connectTimeout, readTimeout);
    }

    /**
     * Pings the given url.  Uses default socket timeouts.
     * The method calls for SSL related keys and certificates are set to null. See {@link
     * #ping(String, java.security.KeyStore, String, java.security.KeyStore, int, int)} for SSL
     * related support.  Returns the final URL (if there is a redirect).
     *
     * @param url the url to ping.
     *
     * @return the final URL.
     *
     * @throws IOException if the ping didn't complete successfully.
     */
    public static URL ping(String url) throws IOException, HttpException {
        return ping(new URL(url), null, DEFAULT_SOCKET_TIMEOUT, DEFAULT_SOCKET_TIMEOUT);
    }

    /**
     * Pings the given url.  Accepts customized socket timeouts.
     * Follows one level of redirects. Returns the final URL.
     *
     * @param url      the url to ping.
     * @param sslConnectionSocketFactory the SSLConnectionSocketFactory object which provides
     * SSLContext with valid TrustStore object and KeyStore object
     * @param connectTimeout socket timeout value to use for the connect
     * @param readTimeout socket timeout read value
     *
     * @return the final URL.
     *
     * @throws IOException if the ping didn't complete successfully.
     */
    private static URL ping(URL url, SSLConnectionSocketFactory sslConnectionSocketFactory, int connectTimeout, int readTimeout)
      throws IOException, HttpException {
        final CloseableHttpClient client = HttpClient4Utils.createHttpClient();
        // The SSL client is built once for all the requests of this ping.
        final CloseableHttpClient sslClient = (sslConnectionSocketFactory != null) ?
          HttpClients.custom().setSSLSocketFactory(sslConnectionSocketFactory).build() : null;
        HttpHost httpHost = null;
        CloseableHttpResponse httpResponse = null;
        if (sslConnectionSocketFactory != null) {
            // The explicit host is only needed for the SSL client, which is given a host and a
            // path-only request.
            httpHost = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
        }
        try {
            int redirectsLeft = REDIRECT_LIMIT;
            int response = -1;
            do {
                // The SSL client is used only for https URLs. With a factory but an http URL, the
                // request goes through the plain client with the full URL.
                final boolean useSslClient = (sslConnectionSocketFactory != null && url.getProtocol().equalsIgnoreCase("https"));
                final HttpGet method =
                  (useSslClient) ? new HttpGet(url.getFile()) :
                    new HttpGet(url.toString());
                // Redirects are turned off so that 301/302 reach the loop and the method can report
                // the final URL.
                method.setConfig(RequestConfig.custom().setRedirectsEnabled(false)
                  .setConnectTimeout(connectTimeout).setSocketTimeout(readTimeout).build());
                try {
                    LOGGER.debug("Starting ping of url {}.", url);
                    httpResponse = (useSslClient) ?
                      sslClient.execute(httpHost, method) :
                      client.execute(method);
                    response = httpResponse.getStatusLine().getStatusCode();
                    LOGGER.debug("Ping url {} returned response code {}.", url, response);
                    // Only 301 and 302 are followed. Other 3xx codes fall into the generic error
                    // branch.
                    if (response == HttpStatus.SC_MOVED_PERMANENTLY ||
                      response == HttpStatus.SC_MOVED_TEMPORARILY) {
                        final Header locationHeader = httpResponse.getFirstHeader("Location");
                        // A redirect without a Location header repeats the same URL on the next pass.
                        if (locationHeader != null) {
                            LOGGER.debug("Url {} redirected to {}.", url, locationHeader.getValue());
                            // Location must be an absolute URL; a relative value throws
                            // MalformedURLException.
                            url = new URL(locationHeader.getValue());
                            // The host is rebuilt so the next https request reaches the redirected
                            // server, not the original one.
                            if (sslConnectionSocketFactory != null && httpHost != null) {
                                httpHost = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
                            }
                        }
                    } else if (response == HttpStatus.SC_OK) {
                        return url;
                    } else if (response == HttpStatus.SC_NOT_FOUND) {
                        throw new IOException("Could'nt find the Component Instance in cas registry: " + url);
                    } else {
                        throw new IOException(url + " returned response code " +response);
                    }
                } finally {
                    // Runs on return and throw as well, so each response is released before the next
                    // request or before leaving.
                    HttpClient4Utils.drainAndReleaseConnection(httpResponse);
                }
            } while (redirectsLeft-- > 0);
            // Reached only when the last allowed request was still a redirect. The message carries the
            // last URL and status.
            throw new IOException(url + " returned response code " +response);
        } finally {
            // Both clients are closed, so their pooled connections are released when the ping ends.
            HttpClient4Utils.safeShutDown(client);
            HttpClient4Utils.safeShutDown(sslClient);
        }
    }

    /**
     * A null type uses KeyStore.getDefaultType(). A null password loads the store without its
     * integrity check.
     */
    public static KeyStore getKeyStore(String ksType, String file, String ksPassword) throws GeneralSecurityException, IOException {
        String type = (ksType != null) ? ksType : KeyStore.getDefaultType();
        char[] password = (ksPassword != null) ? ksPassword.toCharArray() : null;

        KeyStore keyStore = KeyStore.getInstance(type);
        FileInputStream in = new FileInputStream(file);
        try {
            keyStore.load(in, password);
        } finally {
            IOUtils.safeClose(in);
        }
        return keyStore;
    }

    /**
        * Copy bytes from a <code>URL</code> to an <code>File</code>.
        * <p>
        * This method will create a new file if the destination file does not exist, or
        * overwrite an existing file.
        *
        * @param srcUrl  the <code>URL</code> to read from, not null
        * @param dest    the non-directory <code>File</code> to write to, not null
        *
        * @throws IllegalArgumentException
        *             when <code>srcUrl</code> is null or <code>destFile</code> is a directory
        * @throws FileNotFoundException
        *             when <code>destination</code> does not exist and cannot be created
        * @throws IOException
        *             in case of an I/O error
        */
    public static void copyUrlToFile(URL srcUrl, File dest)
      throws IOException, FileNotFoundException {
        if (srcUrl == null) {
            throw new IllegalArgumentException(
              "Source url is invalid:  A non-null url is required.");
        }

        // A null dest passes this check and then fails in the FileOutputStream constructor with
        // NullPointerException.
        if (dest != null && dest.exists() && dest.isDirectory()) {
            throw new IllegalArgumentException(
              "Destination file is invalid:  A file is required but "
                + dest.getAbsolutePath() + " is a directory.");
        }

        InputStream input = null;
        OutputStream output = null;
        try {
            input = srcUrl.openStream();
            // The source is opened first, so an unreachable URL leaves an existing dest untouched.
            // Once this line runs, the file is truncated.
            output = new FileOutputStream(dest);

            final int bufferSize = 1024;
            final byte[] buffer = new byte[bufferSize];
            int numRead = -1;
            while ((numRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, numRead);
            }
        } finally {
            if (input != null) {
                IOUtils.safeClose(input);
            }
            if (output != null) {
                IOUtils.safeClose(output);
            }
        }
    }

    public static URL resolveRelativeUrl(final URL base, String target) throws MalformedURLException {
        // Check for a target made only of query parameters.
        if (target.startsWith("?")) {
            LOGGER.trace("Fixing pure query params for URL " + base + " target: " + target);
            String basePath = base.getPath();

            // Pull out the rightmost path element so we can prepend it to our
            // pure query parameters.  This has the effect of allowing the 
            // relative URL to default to the current directory.
            String baseRightMost = "";
            int baseRightMostIdx = basePath.lastIndexOf("/");
            if (baseRightMostIdx != -1) { baseRightMost = basePath.substring(baseRightMostIdx+1); }

            target = baseRightMost + target;
            LOGGER.trace("Fixed pure query params for URL " + base + " new target: " + target);
        }

        // The two argument URL constructor will handle resolving the
        //    relative URL.
        return new URL(base, target);
    }
}
