package com.midadex.itl.util;

/**
 * Null-safe helpers for equals and hashCode implementations.
 */
public class IdentityUtils {

    private IdentityUtils() {
    }

    /**
     * @return true if both are null, or if both are non-null and equal
     */
    public static boolean nullSafeEquals(Object first, Object second) {
        return (first == null) ? second == null : first.equals(second);
    }

    /**
     * @return the object's hash code, or 0 for null
     */
    public static int nullSafeHashCode(Object object) {
        return (object == null) ? 0 : object.hashCode();
    }
}
