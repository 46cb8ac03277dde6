/*
 * Stand-in for the Forge adapter API (com.midadex.edf.adapter): the settings Forge passes to an
 * adapter.
 */
package com.midadex.edf.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named settings, each with a list of values.
 */
public class AdapterConfig {

    private final Map<String, List<String>> mValues = new LinkedHashMap<>();

    /**
     * Adds a value to the named setting.
     */
    public void put(String name, String value) {
        mValues.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    /**
     * @return the values of the named setting, empty when it is absent
     */
    public List<String> get(String name) {
        return Collections.unmodifiableList(mValues.getOrDefault(name, Collections.emptyList()));
    }
}
