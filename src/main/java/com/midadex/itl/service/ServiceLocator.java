package com.midadex.itl.service;

import com.midadex.itl.util.IOUtils;
import com.midadex.itl.util.Logger;
import com.midadex.itl.util.UrlUtils;
import com.midadex.itl.util.credstore.CSFManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.namespace.QName;

import org.apache.cxf.Bus;
import org.apache.cxf.bus.extension.ExtensionManagerBus;
import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.endpoint.PreexistingConduitSelector;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.service.model.EndpointInfo;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transport.http.HTTPTransportFactory;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.http.HttpException;

/**
 * Provides connectivity to a remote JAX-WS Web service.
 *
 */
public abstract class ServiceLocator<T> {

    // Set the CXF URLConnection caching property before CXF is used.
    static {
        // Runs once, when the class is initialized, so the property is set before any instance
        // builds a CXF bus.
        CxfWorkaround.install();
    }
    /**
     * Logger for this class.
     */
    private final Logger mLogger = Logger.getLogger(getClass());
    /**
     * The program's instance name.
     */
    private final String mInstanceName;
    /**
     * The target system hostname.
     */
    private final String mHost;
    /**
     * The target system port.
     */
    private final int mPort;
    /**
     * Set true if the in-JVM Transport should be used.
     */
    private boolean mIsLocalJvmTransport = false;
    /**
     * The HTTP receive timeout in milliseconds.
     */
    private int mSocketReceiveTimeout = Integer.parseInt(
            System.getProperty("com.midadex.itl.socketReceiveTimeout",
            Integer.toString(1800000))); // Default is 30 minutes
    /**
     * The HTTP connect timeout in milliseconds.
     */
    private int mSocketConnectTimeout = Integer.parseInt(
            System.getProperty("com.midadex.itl.socketConnectTimeout",
            Integer.toString(60000))); // Default is 1 minute
    /**
     * True if chunking transfer encoding should be requested from the
     * target system.
     */
    private boolean mAllowChunking = false;
    /**
     * Whether to access the target system using SSL.
     */
    private boolean mIsPortSsl = false;
    /**
     * The key store type.
     */
    private String mKeyStoreType = System.getProperty("javax.net.ssl.keyStoreType", "JKS");
    /**
     * The key store's location
     */
    private String mKeyStoreLocation = System.getProperty("javax.net.ssl.keyStore");
    /**
     * The key store's password
     */
    private String mKeyStorePassword = System.getProperty("javax.net.ssl.keyStorePassword");
    /**
     * The trust store type.
     */
    private String mTrustStoreType = System.getProperty("javax.net.ssl.trustStoreType", "JKS");
    /**
     * The trust store's location.
     */
    private String mTrustStoreLocation = System.getProperty("javax.net.ssl.trustStore");
    /**
     * The trust store's password.
     */
    private String mTrustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
    /**
     * Read path of jps-configuration for reading the JKS password.
     */
    private String mJpsConfigPath = System.getProperty("oracle.security.jps.config");
    /**
     * Read Map Name for reading the JKS password.
     */
    private String mMapName = System.getProperty("com.midadex.itl.credstore.mapName");
    /**
     * Read the trust store's key name.
     */
    private String mTrustStoreKeyName = System.getProperty("com.midadex.itl.credstore.trustStoreKeyName");
    /**
     * Read the Key Store's key name.
     */
    private String mKeyStoreKeyName = System.getProperty("com.midadex.itl.credstore.keyStoreKeyName");


    /**
     * The cached KeyStore.
     */
    private KeyStore mCachedKeyStore;
    /**
     * The cached TrustStore.
     */
    private KeyStore mCachedTrustStore;

    /**
     * Constructor.
     *
     * @param host the target system hostname
     * @param port the target system port
     * @param instanceName the program's instance name
     */
    public ServiceLocator(String host, int port, String instanceName) {
        mHost = host;
        mPort = port;
        mInstanceName = instanceName;
        // Runs after the field initializers, so passwords found in the credential store replace
        // those read from the javax.net.ssl system properties; a later setKeyStore or
        // setTrustStore replaces them again.
        getCertPassPhraseFromOCS();
    }

    /**
     * Set the HTTP receive timeout in milliseconds.
     *
     * @param timeout the HTTP receive timeout in milliseconds
     */
    public void setSocketReceiveTimeout(int timeout) {
        mSocketReceiveTimeout = timeout;
    }

    /**
     * Get the HTTP receive timeout in milliseconds.
     *
     * @return the HTTP receive timeout in milliseconds
     */
    public int getSocketReceiveTimeout() {
        return mSocketReceiveTimeout;
    }

    /**
     * Set the HTTP connect timeout in milliseconds.
     *
     * @param timeout the HTTP connect timeout in milliseconds
     */
    public void setSocketConnectTimeout(int timeout) {
        mSocketConnectTimeout = timeout;
    }

    /**
     * Get the HTTP connect timeout in milliseconds.
     *
     * @return the HTTP connect timeout in milliseconds
     */
    public int getSocketConnectTimeout() {
        return mSocketConnectTimeout;
    }

    /**
     * Set whether HTTP chunking should be requested from the target system.
     *
     * @param allowChunking If true, request chunking
     */
    public void setAllowChunking(boolean allowChunking) {
        mAllowChunking = allowChunking;
    }

    /**
     * Get whether HTTP chunking should be requested from the target system.
     *
     * @return If true, request chunking
     */
    public boolean isAllowChunking() {
        return mAllowChunking;
    }

    /**
     * Set whether to access the target system using SSL.
     *
     * @param isPortSsl if true, use SSL
     */
    public void setPortSsl(boolean isPortSsl) {
        mIsPortSsl = isPortSsl;
    }

    /**
     * Get whether the target system is using SSL.
     *
     * @return if true, it is using SSL
     */
    public boolean isPortSsl() {
        return mIsPortSsl;
    }

    /**
     * Get the program's instance name.
     *
     * @return the program's instance name
     */
    public String getInstanceName() {
        return mInstanceName;
    }

    /**
     * Get the hostname of the target system.
     *
     * @return the hostname of the target system
     */
    public String getHost() {
        return mHost;
    }

    /**
     * Get the port of the target system.
     *
     * @return the port of the target system.
     */
    public int getPort() {
        return mPort;
    }

    /**
     * Configure whether the ServiceLocator should use the in-JVM transport. When
     * this is enabled, the remote Web service is not used, and instead getting
     * the service will pull a running instance out of the LocalServiceRegistry.
     *
     * @param isLocalJvmTransport If true, use the in-JVM transport
     */
    public void setLocalJvmTransport(boolean isLocalJvmTransport) {
        mIsLocalJvmTransport = isLocalJvmTransport;
    }

    /**
     * Get whether the ServiceLocator has been configured to use the in-JVM
     * transport. When this is enabled, the remote Web service is not used, and
     * instead getting the service will pull a running instance out of the
     * LocalServiceRegistry.
     *
     * @return If true, use the in-JVM transport
     */
    public boolean isLocalJvmTransport() {
        return mIsLocalJvmTransport;
    }

    /**
     * Create and return the Web service instance.
     *
     * @return the Web service instance
     */
    public T getService() {

        // Check to see if there is a locally-running instance of
        // the service we're looking for.
        if (mIsLocalJvmTransport) {
            // With the in-JVM transport no bus, ping, timeout or TLS setting applies. The registry
            // throws IllegalArgumentException if nothing is registered under the instance name.
            mLogger.debug("Retrieving service {} using in-JVM transport", mInstanceName);
            LocalServiceRegistry registry = LocalServiceRegistry.getInstance();
            // The cast is unchecked: an object of another type is returned without error and fails
            // with ClassCastException only where the caller uses it as T.
            @SuppressWarnings("unchecked")
            T port = (T) registry.getService(mInstanceName);
            return port;
        }

        // Configure a new CXF bus
        Bus bus = new ExtensionManagerBus();
        JaxWsProxyFactoryBean proxyFactory = new JaxWsProxyFactoryBean();
        proxyFactory.setBus(bus);
        proxyFactory.setServiceClass(getServiceClass());

        // Create http factory
        HTTPTransportFactory transportFactory = new HTTPTransportFactory();

        // Ping the service WSDL URL to see if it has an HTTP redirect. If there is a redirect, this result will
        // report the redirect location URL
        String actualServiceAddress;
        try {
            // The WSDL is fetched on every call, so getService fails with a RuntimeException when
            // the target cannot be reached.
            URL actualWsdlUrl = UrlUtils.ping(getWsdlUrl(), getKeyStore(), mKeyStorePassword, getTrustStore(),
                    mSocketConnectTimeout, mSocketReceiveTimeout);
            // If there is a redirect URL, take the protocol and port from it,
            // plus the configured host and the path portion of the original service URL
            // A URL without an explicit port uses the default port of its protocol.
            int actualPort = actualWsdlUrl.getPort() != -1 ? actualWsdlUrl.getPort() : actualWsdlUrl.getDefaultPort();
            actualServiceAddress = getUrl(
                    actualWsdlUrl.getProtocol().equalsIgnoreCase("https"),
                    mHost,
                    actualPort);
            // Only the port is compared, so a protocol change on the same port is applied but not
            // logged.
            if (actualPort != mPort) {
                mLogger.debug("Detected redirect from {} to {}", getUrl(), actualServiceAddress);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Set the user-configurable options
        try {
            EndpointInfo endpointInfo = new EndpointInfo();
            endpointInfo.setName(getServiceName());
            endpointInfo.setAddress(actualServiceAddress);

            // The conduit targets the address resolved by the ping, not the configured one.
            HTTPConduit conduit = (HTTPConduit) transportFactory.getConduit(endpointInfo, bus);

            HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
            // CXF follows no redirects itself; requests go straight to the address resolved above.
            httpClientPolicy.setAutoRedirect(false);
            httpClientPolicy.setReceiveTimeout(mSocketReceiveTimeout);
            httpClientPolicy.setConnectionTimeout(mSocketConnectTimeout);
            httpClientPolicy.setAllowChunking(mAllowChunking);

            conduit.setClient(httpClientPolicy);
            // Set TLS options
            conduit.setTlsClientParameters(getTlsClientParams());  // can cause exceptions

            // Makes the proxy send through this configured conduit instead of choosing one from
            // the bus.
            proxyFactory.setConduitSelector(new PreexistingConduitSelector(conduit));

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        @SuppressWarnings("unchecked")
        T servicePort = (T) proxyFactory.create();

        Client client = ClientProxy.getClient(servicePort);
        // Logging interceptors are added only if their logger has info enabled when the proxy is
        // created; enabling it later does not affect this proxy.
        if (Logger.getLogger(LoggingInInterceptor.class).isInfoEnabled()) {
            client.getInInterceptors().add(new LoggingInInterceptor());
            client.getInFaultInterceptors().add(new LoggingInInterceptor());
        }

        if (Logger.getLogger(LoggingOutInterceptor.class).isInfoEnabled()) {
            client.getOutInterceptors().add(new LoggingOutInterceptor());
            client.getOutFaultInterceptors().add(new LoggingOutInterceptor());
        }

        return servicePort;
    }

    /**
     * Ping the service to see if it's running.
     *
     * @throws IOException if the service is not running
     */
    public void ping() throws IOException {
        // Local mode only checks that the name is registered; it does not check the registered
        // object's type.
        if (mIsLocalJvmTransport) {
            if (!LocalServiceRegistry.getInstance().hasService(mInstanceName)) {
                throw new IOException("Cannot find service in CAS registry: " + mInstanceName);
            }
            mLogger.debug("Found service {} using in-JVM transport", mInstanceName);
        } else {
            mLogger.debug("Pinging WSDL URL: " + getWsdlUrl());

            try {
                // A key or trust store that cannot be loaded fails here as RuntimeException, not
                // IOException.
                UrlUtils.ping(getWsdlUrl(), getKeyStore(), mKeyStorePassword, getTrustStore(),
                        mSocketConnectTimeout, mSocketReceiveTimeout);
            } catch (HttpException e) {
                mLogger.error("Error pinging the URL" + getWsdlUrl(), e);
                throw new IOException(e);
            }
        }
    }

    /**
     * Get the URL that can be fetched from the target system to retrieve the
     * Web service's WSDL.
     *
     * @return the URL of the Web service's WSDL
     */
    public String getWsdlUrl() {
        return getUrl() + "?wsdl";
    }

    /**
     * Get the KeyStore.
     *
     * @return the KeyStore
     */
    public KeyStore getKeyStore() {
        try {
            // The store is loaded once and reused until setKeyStore clears it. With no location
            // nothing is cached and null is returned; a failed load also leaves the cache empty,
            // so the next call retries.
            if (mCachedKeyStore == null) {
                if (mKeyStoreLocation != null) {
                    mLogger.debug("Loading KeyStore of type {} from {}.", mKeyStoreType, mKeyStoreLocation);
                }
                mCachedKeyStore = getKeyStore(mKeyStoreType, mKeyStoreLocation, mKeyStorePassword);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return mCachedKeyStore;
    }

    /**
     * Set the KeyStore to use for authenticating to the target system.
     *
     * @param ksType the KeyStore type
     * @param ksLocation the KeyStore location
     * @param ksPassword the KeyStore password
     */
    public void setKeyStore(String ksType, String ksLocation, String ksPassword) {
        mKeyStoreType = ksType;
        mKeyStoreLocation = ksLocation;
        mKeyStorePassword = ksPassword;
        // Clearing the cache makes the next getKeyStore load the new file; proxies already created
        // keep their key managers.
        mCachedKeyStore = null;
    }

    /**
     * Get the TrustStore.
     *
     * @return the TrustStore.
     */
    public KeyStore getTrustStore() {
        try {
            if (mCachedTrustStore == null) {
                if (mTrustStoreLocation != null) {
                    mLogger.debug("Loading TrustStore of type {} from {}.", mTrustStoreType, mTrustStoreLocation);
                }
                mCachedTrustStore = getKeyStore(mTrustStoreType, mTrustStoreLocation, mTrustStorePassword);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return mCachedTrustStore;
    }

    /**
     * Set the TrustStore to use for authenticating to the target system.
     *
     * @param tsType the TrustStore type
     * @param tsLocation the TrustStore location
     * @param tsPassword the TrustStore password
     */
    public void setTrustStore(String tsType, String tsLocation, String tsPassword) {
        mTrustStoreType = tsType;
        mTrustStoreLocation = tsLocation;
        mTrustStorePassword = tsPassword;
        mCachedTrustStore = null;
    }

    /**
     * Get the CXF service name QName.
     *
     * @return the CXF service name qualifier
     */
    protected abstract QName getServiceName();

    /**
     * Get the CXF port name QName.
     *
     * @return the CXF port name qualifier
     */
    protected abstract QName getPortName();

    /**
     * Get the CXF service class.
     *
     * @return the CXF service class
     */
    protected abstract Class<T> getServiceClass();

    /**
     * Get the URL that can be fetched from the target system to use the Web
     * service.
     *
     * @return the URL of the Web service
     */
    private String getUrl() {
        return getUrl(mIsPortSsl, mHost, mPort);
    }

    /**
     * Get the URL for connecting to the target system for a given host:port
     *
     * @param isHttps whether to use the https protocol
     * @param host The target host
     * @param port The target port
     * @return the URL of the Web service
     */
    private String getUrl(boolean isHttps, String host, int port) {
        String protocol = isHttps ? "https://" : "http://";
        String instanceName;
        try {
            // Form encoding: a space becomes "+" and "/" becomes "%2F", so the instance name stays
            // one path segment. UTF-8 is always supported by the JVM.
            instanceName = URLEncoder.encode(mInstanceName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return protocol + host + ":" + port + "/" + instanceName + "/";
    }

    /**
     * Get the TLS Client Parameters to use for connecting to the target system
     * over TLS.
     *
     * @return the TLS Client Parameters
     * @throws GeneralSecurityException if a security exception occurs
     * @throws IOException if an I/O exception occurs
     */
    private TLSClientParameters getTlsClientParams() throws GeneralSecurityException, IOException {

        TLSClientParameters tlsClientParameters = new TLSClientParameters();

        // Key managers supply the client's own certificates
        // Only set these if key store is defined.
        if (mKeyStoreLocation != null && mKeyStorePassword != null) {
            KeyManagerFactory keyMgrFactory
                    = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same password is used to recover the private keys, so every key in the store
            // must share the store password.
            keyMgrFactory.init(getKeyStore(), mKeyStorePassword.toCharArray());
            tlsClientParameters.setKeyManagers(keyMgrFactory.getKeyManagers());
        }

        // Trust managers are used to validate a server certificate
        if (mTrustStoreLocation != null && mTrustStorePassword != null) {
            TrustManagerFactory trustMgrFactory
                    = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustMgrFactory.init(getTrustStore());
            tlsClientParameters.setTrustManagers(trustMgrFactory.getTrustManagers());
        }

        return tlsClientParameters;
    }

    /**
     * Get a keystore from a file.
     *
     * @param ksType the keystore type
     * @param file the keystore file location
     * @param ksPassword the keystore password
     * @return the keystore
     * @throws GeneralSecurityException if a security error occurs
     * @throws IOException if an I/O error occurs
     */
    private KeyStore getKeyStore(String ksType, String file, String ksPassword)
            throws GeneralSecurityException, IOException {
        if (null == file) {
            return null;
        }
        // setKeyStore and setTrustStore may pass a null type, which falls back to the JVM default
        // type.
        String type = (ksType != null) ? ksType : KeyStore.getDefaultType();
        char[] password = (ksPassword != null) ? ksPassword.toCharArray() : null;
        KeyStore keyStore = KeyStore.getInstance(type);
        // A missing file throws FileNotFoundException here, before the try block.
        FileInputStream in = new FileInputStream(file);
        try {
            keyStore.load(in, password);
        } finally {
            // The stream is closed whether or not the load succeeds.
            IOUtils.safeClose(in);
        }
        return keyStore;
    }

    /**
     * Read the key store and trust store passwords from the credential store,
     * if it is configured.
     */
    public void getCertPassPhraseFromOCS() {

        // Both the config path and the map name must be non-empty; otherwise the passwords from
        // system properties stay in effect.
        if (null == mJpsConfigPath || mJpsConfigPath.isEmpty()
                || null == mMapName || mMapName.isEmpty()) {
            return;
        }
        CSFManager csfManager = new CSFManager(mJpsConfigPath, mMapName);

        if (null != mKeyStoreKeyName && !mKeyStoreKeyName.isEmpty()) {
            // This method is public and can be called again: a later call overwrites passwords
            // given to setKeyStore or setTrustStore, and the cached stores are not cleared.
            mKeyStorePassword = csfManager.getCredential(mKeyStoreKeyName);
        }

        if (null != mTrustStoreKeyName && !mTrustStoreKeyName.isEmpty()) {
            mTrustStorePassword = csfManager.getCredential(mTrustStoreKeyName);
        }
    }
}
