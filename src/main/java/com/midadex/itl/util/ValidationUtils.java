package com.midadex.itl.util;

public class ValidationUtils {
    /**
     * Limits are counted in characters. These fields are public and not final, so any caller can
     * change them at runtime.
     */
    public static int INTERNAL_ID_MAX_LENGTH = 128;
    public static int FIELD_MAX_LENGTH = 256;
    public static int MANIPULATOR_ID_MAX_LENGTH = 64;

    /**
     * Constructs a string to summarize max lenght request
     * 
     * @param prefix prefix of the error message(i.e. Connectivity id, BackgroundEnrichment id )
     * @param maxLength described in chars a field can contain
     * @return the error message
     */
    public static String getMaxLengthErrorMessage(String prefix, int maxLength) {
        // ("Connectivity id", 128) gives "Connectivity id cannot have more than 128 characters".
        return prefix + " cannot have more than " + Integer.toString(maxLength)
                + " characters";
    }

}
