/*
 * Reads the connection, batching and SSL settings shared by the record store adapters from an
 * AdapterConfig, with HOST and PORT required and the rest optional, and later applies the SSL part
 * to any ServiceLocator through setSslStores. Subclasses call this constructor first and then use
 * getHost, getPort and setSslStores to build their own locators. When both a JPS config path and a
 * map name are configured, passwords named by key names are fetched from a credential store and
 * replace the plain values read earlier, so the constructor's order of reads matters.
 */
package com.midadex.itl.recordstore.forge;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.itl.service.ServiceLocator;
import com.midadex.itl.util.credstore.CSFManager;
import com.midadex.soleng.javamanipulator.util.ConfigUtils;

import java.util.logging.Logger;

/**
 * The configuration for a ITL ServiceAdapter.<br/>
 */
public class RecordStoreServiceAdapterConfig
{
    public static final String PROP_NAME_HOST                    = "HOST";
    public static final String PROP_NAME_PORT                    = "PORT";
    public static final String PROP_NAME_RECORDS_PER_TRANSFER    = "RECORDS_PER_TRANSFER";
    public static final String PROP_NAME_SSL_KEYSTORE            = "SSL_KEYSTORE";
    public static final String PROP_NAME_SSL_KEYSTORE_TYPE       = "SSL_KEYSTORE_TYPE";
    public static final String PROP_NAME_SSL_KEYSTORE_PASSWORD   = "SSL_KEYSTORE_PASSWORD";    
    public static final String PROP_NAME_SSL_TRUSTSTORE          = "SSL_TRUSTSTORE";
    public static final String PROP_NAME_SSL_TRUSTSTORE_TYPE     = "SSL_TRUSTSTORE_TYPE";
    public static final String PROP_NAME_SSL_TRUSTSTORE_PASSWORD = "SSL_TRUSTSTORE_PASSWORD";
    public static final String PROP_NAME_IS_PORT_SSL             = "IS_PORT_SSL";
    public static final String PROP_NAME_JPS_CONFIG_PATH         = "JPS_CONFIG_PATH";
    public static final String PROP_NAME_OCS_MAP_NAME            = "OCS_MAP_NAME";
    public static final String PROP_NAME_TRUSTSTORE_KEY_NAME     = "TRUSTSTORE_KEY_NAME";
    public static final String PROP_NAME_KEYSTORE_KEY_NAME       = "KEYSTORE_KEY_NAME";
    /**
     * Used for either store when its type property is absent.
     */
    private static final String STORE_TYPE_DEFAULT               = "JKS";

    protected final Logger   mLogger    = Logger.getLogger(getClass().getName());
    
	/**
	 * Null means RECORDS_PER_TRANSFER was not set; the value is handed as is to the record store
	 * readers.
	 */
	protected final Integer  mRecordsPerTransfer;
    protected final String   mHost;
    protected final int      mPort;
    protected final String   mKeystore;
    protected final String   mKeystoreType;
    /**
     * Not final, because the constructor may overwrite the value read from the configuration with
     * one fetched from the credential store; mTruststorePassword is handled the same way.
     */
    protected String   mKeystorePassword;
    protected final String   mTruststore;
    protected final String   mTruststoreType;
    protected String   mTruststorePassword;
    protected final boolean  mIsPortSsl;
    protected final String   mJpsConfigPath;
    protected final String   mMapName;
    protected final String   mKeyStoreKeyName;
    protected final String   mTrustStoreKeyName;

    /**
     * Reads the connection and SSL settings from the adapter configuration.
     */
    public RecordStoreServiceAdapterConfig(AdapterConfig    adapterConfig)
                              throws AdapterException {

        String recordsPerTransferStr = ConfigUtils.getNonRequiredSingletonValue(adapterConfig, 
                                                                                PROP_NAME_RECORDS_PER_TRANSFER);
        
        // Integer.valueOf throws NumberFormatException for text such as "100k", which is not an
        // AdapterException and leaves the constructor unchecked.
        mRecordsPerTransfer = recordsPerTransferStr == null ? null : Integer.valueOf(recordsPerTransferStr);
        
        mHost = ConfigUtils.getRequiredSingletonValue(adapterConfig, PROP_NAME_HOST);
        
        // Integer.parseInt likewise rejects a non-numeric port with NumberFormatException.
        mPort = Integer.parseInt(ConfigUtils.getRequiredSingletonValue(adapterConfig, PROP_NAME_PORT));
        
        String storeType  = ConfigUtils.getNonRequiredSingletonValue(adapterConfig, PROP_NAME_SSL_KEYSTORE_TYPE);
        mKeystoreType = (null != storeType) ? storeType : STORE_TYPE_DEFAULT;

        mKeystore = ConfigUtils.getNonRequiredSingletonValue(adapterConfig, PROP_NAME_SSL_KEYSTORE);

        mKeystorePassword = ConfigUtils.getNonRequiredSingletonValue(adapterConfig, PROP_NAME_SSL_KEYSTORE_PASSWORD);

        storeType = ConfigUtils.getNonRequiredSingletonValue(adapterConfig, PROP_NAME_SSL_TRUSTSTORE_TYPE);
        mTruststoreType = (null != storeType) ? storeType : STORE_TYPE_DEFAULT;

        mTruststore = ConfigUtils.getNonRequiredSingletonValue(adapterConfig,
                                                               PROP_NAME_SSL_TRUSTSTORE);

        mTruststorePassword = ConfigUtils.getNonRequiredSingletonValue(adapterConfig, 
                                                                       PROP_NAME_SSL_TRUSTSTORE_PASSWORD);
        
        // Boolean.parseBoolean gives true only for "true" in any letter case, so an absent or
        // misspelled value turns SSL off.
        mIsPortSsl = Boolean.parseBoolean(ConfigUtils.getNonRequiredSingletonValue(adapterConfig,
                                                                                   PROP_NAME_IS_PORT_SSL));     
        
        mJpsConfigPath = ConfigUtils.getNonRequiredSingletonValue(adapterConfig, PROP_NAME_JPS_CONFIG_PATH);
        
        mMapName = ConfigUtils.getNonRequiredSingletonValue(adapterConfig, PROP_NAME_OCS_MAP_NAME);
        
        mKeyStoreKeyName = ConfigUtils.getNonRequiredSingletonValue(adapterConfig, PROP_NAME_KEYSTORE_KEY_NAME);
        
        mTrustStoreKeyName = ConfigUtils.getNonRequiredSingletonValue(adapterConfig, PROP_NAME_TRUSTSTORE_KEY_NAME);

        CSFManager csfManager = null;

        // Both the JPS config path and the map name must be set to use the credential store; with
        // only one of them the passwords read from the configuration stay in force.
        if (null != mJpsConfigPath && null != mMapName){
        	// Retrieve password from OCS
        	csfManager = new CSFManager(mJpsConfigPath, mMapName);
        	mLogger.fine("Retrieving credentials from OCS having MapName,JpsConfigPath"
        			+ mMapName + "," + mJpsConfigPath);
        	// Each password is replaced only when its own key name is set, so a keystore password
        	// can come from the store while the truststore password stays as configured.
        	if (null != mKeyStoreKeyName){
        		mKeystorePassword = csfManager.getCredential(mKeyStoreKeyName );
        	}
        	if(null != mTrustStoreKeyName){
        		mTruststorePassword = csfManager.getCredential(mTrustStoreKeyName);
        	}
        } else{
        	mLogger.warning("KeyStore,Trusstore pass phrases are in clear text. Use Credential Store Instead");
        }
    }

    /**
     * @return The number of records per transfer, or null if not configured
     */
    public Integer getRecordsPerTransfer() {
        return mRecordsPerTransfer;
    }

    /**
     * @return The host
     */
    public String getHost() {
        return mHost;
    }

    /**
     * @return The port
     */
    public int getPort() {
        return mPort;
    }
    
    public boolean isPortSsl() {
       return mIsPortSsl;
    }

    /**
     * Applies the configured SSL setting and, where configured,
     * the key store and trust store to the given service locator.
     */
    protected <T> void setSslStores(ServiceLocator<T> serviceLocator) throws AdapterException {

        // The SSL flag is set on every locator, while each store is added only when both its path
        // and password are known; for example a keystore path without any password leaves the
        // locator without a key store.
        serviceLocator.setPortSsl(mIsPortSsl);
        if (mKeystore != null && mKeystorePassword != null) {
            serviceLocator.setKeyStore(mKeystoreType, mKeystore, mKeystorePassword);
        }
        
        if (mTruststore != null && mTruststorePassword != null) {
            serviceLocator.setTrustStore(mTruststoreType, mTruststore,  mTruststorePassword);
        }
    }
    
}
