/*
 * Offers comparisons and a string form that accept null values instead of throwing.
 */
package com.telteno.common.lang;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Null-safe operations on objects.
 */
public final class ObjectUtils {

    /**
     * Two nulls are equal; a null never equals a non-null.
     */
    public static boolean equal(Object o1, Object o2) {
        // With o1 non-null and o2 null, the result rests on o1.equals returning false for null.
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    public static boolean notEqual(Object o1, Object o2) {
        return !equal(o1, o2);
    }

    /**
     * Null sorts before any non-null value.
     */
    @SuppressWarnings("unchecked")
    public static int compareTo(Comparable c1, Comparable c2) {
        if (c1 == null) {
            return c2 == null ? 0 : -1;
        }
        // E.g. compareTo(null, "a") is -1, compareTo("a", null) is 1, and two nulls give 0.
        return c2 == null ? 1 : c1.compareTo(c2);
    }

    /**
     * Lists the object's fields, read by reflection.
     */
    public static String reflectionToString(Object object) {
        // Uses Commons Lang's ToStringBuilder, which lists field names and values.
        return ToStringBuilder.reflectionToString(object);
    }

    private ObjectUtils() {
    }
}
