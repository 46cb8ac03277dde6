/*
 * Extends the shared connection and SSL configuration with the read type and optional client id
 * used by the multiple record store source, reading both right after the superclass has parsed
 * host, port and SSL settings, and refusing delta reads that have no client id.
 */
package com.midadex.itl.recordstore.forge;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.itl.recordstore.ClientId;
import com.midadex.soleng.javamanipulator.util.ConfigUtils;

/**
 * The configuration for a MultipleRecordStoreSource.
 */
public class MultipleRecordStoreSourceConfig extends RecordStoreServiceAdapterConfig
{
    public static final String PROP_NAME_CLIENT_ID = "CLIENT_ID";
    public static final String PROP_NAME_READ_TYPE = "READ_TYPE";

    private final ClientId  mClientId;
    private final ReadType  mReadType;

    /**
     * Reads the read type and client id from the adapter configuration.
     *
     * @param adapterConfig
     *
     * @throws AdapterException if this MultipleRecordStoreSourceConfig cannot be 
     * constructed
     */
    public MultipleRecordStoreSourceConfig(AdapterConfig adapterConfig)
            throws AdapterException {

        super(adapterConfig);

        // ReadType.valueOf needs an exact, case-sensitive BASELINE or DELTA; any other text throws
        // IllegalArgumentException.
        mReadType = ReadType.valueOf(ConfigUtils.getRequiredSingletonValue(adapterConfig, PROP_NAME_READ_TYPE));
        mLogger.info("Configured ReadType: " + mReadType);

        String clientIdStr = ConfigUtils.getNonRequiredSingletonValue(adapterConfig, PROP_NAME_CLIENT_ID);

        mClientId = clientIdStr == null ? null : new ClientId(clientIdStr);
        
        // A delta read looks up the last read generation stored under the client id, so it cannot
        // run without one; a baseline read can, but then no last read generation is saved.
        if (mReadType == ReadType.DELTA && mClientId == null) {
            throw new AdapterException(
                "CLIENT_ID parameter must be configured for delta reads");
        } else if (mClientId == null) {
            mLogger.info("No ClientId configured. State will not be maintained for delta reads.");
        } else {
            mLogger.info("Configured ClientId: " + clientIdStr);
        }
    }

    /**
     * Obtains the clientId
     */
    public ClientId getClientId() {
        return mClientId;
    }

    /**
     * Obtains the readType
     */
    public ReadType getReadType() {
        return mReadType;
    }

}
