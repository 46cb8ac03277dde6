/*
 * Null-tolerant emptiness check plus helpers that put the same text before and after strings.
 */
package com.midadex.itl.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * String utilities
 */
public class StringUtils
{
   /**
    * Return true iff this string is "", or null
    */
   public static boolean isEmpty(String s)
   {
      // Whitespace counts as content, so "  " is not empty.
      return null == s || "".equals(s);
   }

    public static String wrap(final String string, final String surrounding) {
        // For example, wrap("a", "'") gives "'a'"; a null string becomes "null".
        return (surrounding + string + surrounding);
    }

    public static Collection<String> wrap(final Collection<String> strings, final String surrounding) {
        final Collection<String> ret = new ArrayList<String>(strings.size());
        for (final String string : strings)
            ret.add(wrap(string, surrounding));
        return ret;
    }
}
