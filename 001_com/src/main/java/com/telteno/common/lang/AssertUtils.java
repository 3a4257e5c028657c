/*
 * Gathers static checks that throw unchecked exceptions at once when a rule is broken. checkParam
 * and checkParamIsNotNull report a caller's bad argument as IllegalArgumentException or
 * NullPointerException, while assertTrue reports a broken internal state as IllegalStateException.
 * Each check comes in a form with no message and a form with one, and a passing check does
 * nothing.
 */
package com.telteno.common.lang;

import java.util.Collection;

/**
 * Checks of method parameters and internal states. Unlike the <code>assert</code> keyword, the
 * checks always run.
 */
public final class AssertUtils {

    /**
     * @throws NullPointerException if <code>param</code> is <code>null</code>
     */
    public static void checkParamIsNotNull(Object param) {
        if (param == null) {
            throw new NullPointerException();
        }
    }

    /**
     * @throws NullPointerException with <code>msg</code> if <code>param</code> is <code>null</code>
     */
    public static void checkParamIsNotNull(Object param, String msg) {
        if (param == null) {
            throw new NullPointerException(msg);
        }
    }

    /**
     * @throws IllegalArgumentException if <code>condition</code> is <code>false</code>
     */
    public static void checkParam(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * @throws IllegalArgumentException with <code>msg</code> if <code>condition</code> is
     *         <code>false</code>
     */
    public static void checkParam(boolean condition, String msg) {
        if (!condition) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * @throws NullPointerException if the collection is <code>null</code> or holds a
     *         <code>null</code> element
     */
    public static void checkContainsNoNulls(Collection<?> collection) {
        // The for-each loop itself throws NullPointerException when the collection is null, so
        // that case needs no separate test; an empty collection passes.
        for (final Object element : collection) {
            if (element == null) {
                throw new NullPointerException("collection contains null");
            }
        }
    }

    /**
     * @throws IllegalStateException if <code>condition</code> is <code>false</code>
     */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    /**
     * @throws IllegalStateException with <code>msg</code> if <code>condition</code> is
     *         <code>false</code>
     */
    public static void assertTrue(boolean condition, String msg) {
        if (!condition) {
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Private, so the class holds only static checks and is never instantiated.
     */
    private AssertUtils() {
    }
}
