package com.midadex.itl.service;

/**
 * Sets the CXF JDKBugHacks system property so that CXF keeps the default
 * URLConnection caching behaviour, unless the user has already set it.
 */
class CxfWorkaround {

    /**
     * The system property that controls whether CXF leaves URLConnection
     * caching at its default.
     */
    private static final String CXF_USE_JAR_CACHE_SYSTEM_PROP = "org.apache.cxf.JDKBugHacks.defaultUsesCaches";

    /**
     * Install the workaround into the running system. Currently enables
     * URLConnection caching in the system property that will eventually be
     * picked up later by CXF.
     */
    public static void install() {
        // If not set by user, set it to true
        if (System.getProperty(CXF_USE_JAR_CACHE_SYSTEM_PROP) == null) {
            // A value the user already set, even "false", is left alone; only an unset property
            // becomes "true", and it must be set before CXF reads it.
            System.setProperty(CXF_USE_JAR_CACHE_SYSTEM_PROP, "true");
        }
    }

}
