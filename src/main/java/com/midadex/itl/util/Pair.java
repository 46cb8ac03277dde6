/*
 * Immutable holder of two values, either of which may be null, compared and hashed by both values
 * together.
 */
package com.midadex.itl.util;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Represents a pair of entities.
 *
 * <p>Equality and hash code are implemented based on both values.
 */
@SuppressWarnings({ "PMD.ClassNamingConventions" })
public final class Pair<FIRST, SECOND>
{
    private final FIRST mFirst;
    private final SECOND mSecond;

    public static <FIRST, SECOND> Pair<FIRST, SECOND> create(FIRST first, SECOND second)
    {
        return new Pair<FIRST, SECOND>(first, second);
    }

    public Pair(FIRST first, SECOND second)
    {
        mFirst = first;
        mSecond = second;
    }

    public FIRST getFirst()
    {
        return mFirst;
    }

    public SECOND getSecond()
    {
        return mSecond;
    }

    @Override
    public boolean equals( Object other )
    {
        // Generic types are erased, so a pair of any declared types with equal values matches; for
        // example, Pair(1, "a") equals another Pair(1, "a").
        if(other instanceof Pair)
        {
            @SuppressWarnings({"unchecked"})
            Pair<FIRST, SECOND> otherPair = (Pair<FIRST, SECOND>) other;
            return new EqualsBuilder()
                   .append(mFirst, otherPair.mFirst)
                   .append(mSecond, otherPair.mSecond)
                   .isEquals();
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields as equals, so equal pairs give equal hash codes.
        return new HashCodeBuilder()
                .append(mFirst)
                .append(mSecond)
                .toHashCode();
    }

    @Override
    public String toString()
    {
        // For example, create(1, "a") gives Pair(1,a), and a null value prints as null.
        return "Pair(" + mFirst + "," + mSecond + ")";
    }
}
