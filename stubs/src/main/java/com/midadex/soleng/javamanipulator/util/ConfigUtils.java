/*
 * Stand-in for the adapter configuration helpers that ship with Forge
 * (com.midadex.soleng.javamanipulator.util), which no registry serves.
 */
package com.midadex.soleng.javamanipulator.util;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;

import java.util.List;

public class ConfigUtils {

    private ConfigUtils() {
    }

    /**
     * @return the one value of the setting
     * @throws AdapterException naming the setting when it is absent or given more than once
     */
    public static String getRequiredSingletonValue(AdapterConfig config, String name) throws AdapterException {
        String value = getNonRequiredSingletonValue(config, name);
        if (value == null) {
            throw new AdapterException("Required setting " + name + " is missing");
        }
        return value;
    }

    /**
     * @return the one value of the setting, or null when it is absent
     * @throws AdapterException naming the setting when it is given more than once
     */
    public static String getNonRequiredSingletonValue(AdapterConfig config, String name) throws AdapterException {
        List<String> values = config.get(name);
        if (values.size() > 1) {
            throw new AdapterException("Setting " + name + " must have one value, not " + values.size());
        }
        return values.isEmpty() ? null : values.get(0);
    }
}
