/*
 * Stand-in for the Forge adapter API (com.midadex.edf.adapter), which is part of the Forge
 * pipeline program and is not served by any registry. Only what the adapters of 005_forge call.
 */
package com.midadex.edf.adapter;

/**
 * A pipeline plug-in: Forge hands it its settings and a handler for its records.
 */
public interface Adapter {

    void execute(AdapterConfig config, AdapterHandler handler) throws AdapterException;
}
