package com.midadex.itl.util;

/**
 * Utilities for converting timertriggers related values
 */
public class TimeUtils {
    /**
     * Converts user input for timertrigger interval in hours to number of milliseconds
     *
     * @param intervalHours time interval in hours
     */
    public static long convertHoursToMilliSeconds(double intervalHours) {
        // Truncates toward zero: 1.5 hours gives 5400000, and any fraction of a millisecond is
        // dropped.
        return (long) (intervalHours * 60 * 60 * 1000);
    }
}
