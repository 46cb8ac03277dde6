package com.midadex.itl.recordstore.forge;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.itl.recordstore.RecordStoreLocator;
import com.midadex.itl.service.ServiceLocator;
import com.midadex.soleng.javamanipulator.util.ConfigUtils;

/**
 * This class specifies the configurable properties common to various RecordStore
 * Adapters.
 */
public abstract class RecordStoreAdapterConfig extends RecordStoreServiceAdapterConfig
{
    public static final String PROP_NAME_INSTANCE_NAME = "INSTANCE_NAME";

    /**
     * the locator for the record store service
     */
    private final RecordStoreLocator mLocator;
    
    /**
     * Constructs a new Record Store adapter configuration.
     * 
     * @param adapterConfig the configuration object for the adapter
     * 
     * @throws AdapterException if this RecordStoreAdapterConfig cannot be constructed
     */
    public RecordStoreAdapterConfig(AdapterConfig adapterConfig) 
                    throws AdapterException {
        super(adapterConfig);
        
        // INSTANCE_NAME is required. Host and port have already been read by the superclass
        // constructor.
        String instanceName = ConfigUtils.getRequiredSingletonValue(adapterConfig, PROP_NAME_INSTANCE_NAME);
        
        mLogger.info("Configured RecordStore " + instanceName + " located at " + getHost() + ":" + getPort());
    
        // The locator is built once, with its SSL settings applied, and every later
        // getRecordStoreServiceLocator call returns it.
        mLocator = RecordStoreLocator.create(getHost(), getPort(), instanceName);
        setSslStores(mLocator);
    }

	public RecordStoreLocator getRecordStoreServiceLocator() {
		return mLocator;
	}
    
}
