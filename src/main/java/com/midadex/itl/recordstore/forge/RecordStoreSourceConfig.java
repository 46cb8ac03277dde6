package com.midadex.itl.recordstore.forge;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.itl.recordstore.ClientId;
import com.midadex.soleng.javamanipulator.util.ConfigUtils;

/**
 * Configuration for RecordStoreSource adapter
 */
public class RecordStoreSourceConfig extends RecordStoreAdapterConfig {

    /** Name of the CLIENT_ID config property (optional) */
    public static final String PROP_NAME_CLIENT_ID = "CLIENT_ID";
    
    /** Name of the READ_TYPE config property (required) */
    public static final String PROP_NAME_READ_TYPE = "READ_TYPE";

    /** Client ID for keeping track of the last read generation.  
        It is optional if using ReadType Baseline
        It is required if using ReadType Delta
    */
    private final ClientId mClientId;
    
    /** Read records as new generation baseline or deltas.*/
    private final ReadType mReadType;
    
    /** Construct the config */
    public RecordStoreSourceConfig(AdapterConfig adapterConfig) throws AdapterException {
        super(adapterConfig);
        // READ_TYPE must match a ReadType constant exactly; any other value makes valueOf throw
        // IllegalArgumentException.
        mReadType = ReadType.valueOf(ConfigUtils.getRequiredSingletonValue(adapterConfig, PROP_NAME_READ_TYPE));
        mLogger.info("Configured ReadType: " + mReadType);
        String clientId = ConfigUtils.getNonRequiredSingletonValue(adapterConfig, PROP_NAME_CLIENT_ID);
        // An absent CLIENT_ID gives a null ClientId, which execute treats as "do not track the
        // last-read generation".
        mClientId = (clientId == null) ? null : new ClientId(clientId);
        // Delta reads look up their starting generation by ClientId. The check fails while the
        // executor's config is built, which is before its super constructor runs.
        if(mReadType == ReadType.DELTA && mClientId == null) {
            throw new AdapterException(PROP_NAME_CLIENT_ID + " parameter must be configured for delta reads");
        } else if(mClientId == null){
            // Baseline reads without a ClientId record no last-read generation.
            mLogger.info("No ClientId configured. State will not be maintained for delta reads.");
        } else {
            mLogger.info("Configured ClientId: " + clientId);
        }
    }

    /**
     * @return Client ID for keeping track of the last read generation
     */
    public ClientId getClientId() {
        return mClientId;
    }
    
    /**
     * @return Read type 
     */
    public ReadType getReadType() {
        return mReadType;
    }
}
