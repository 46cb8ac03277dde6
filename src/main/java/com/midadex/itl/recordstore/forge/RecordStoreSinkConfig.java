package com.midadex.itl.recordstore.forge;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.soleng.javamanipulator.util.ConfigUtils;

/**
 * Configuration for RecordStoreSink, adding the required WRITE_TYPE property to the common adapter
 * settings.
 */
public class RecordStoreSinkConfig extends RecordStoreAdapterConfig {
    
    /** Name of WRITE_TYPE config property */
    public static final String PROP_NAME_WRITE_TYPE = "WRITE_TYPE";
    
    /** Write input records as new generation baseline or deltas.*/
    private final WriteType mWriteType;
    
    /** Construct the config */
    public RecordStoreSinkConfig(AdapterConfig adapterConfig) throws AdapterException {
        super(adapterConfig);
        // The value must match a WriteType constant exactly, such as "BASELINE"; any other
        // spelling makes valueOf throw IllegalArgumentException.
        mWriteType = WriteType.valueOf(ConfigUtils.getRequiredSingletonValue(adapterConfig, PROP_NAME_WRITE_TYPE));
        mLogger.info("Configured WriteType " + mWriteType);
    }

    /**
     * @return Write type
     */
    public WriteType getWriteType() {
        return mWriteType;
    }
}
