/*
 * Supplies one shared enumeration with no elements: hasMoreElements always answers false and
 * nextElement always throws NoSuchElementException.
 */
package com.telteno.common.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumeration object with no elements.
 */
public final class EmptyEnumeration implements Enumeration {
    
    public static final EmptyEnumeration SHARED_INSTANCE = new EmptyEnumeration();

    private EmptyEnumeration() {
    }

    /**
     * Because the raw shared instance never yields an element, it can stand for any element type,
     * which is why the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    public static <T> Enumeration<T> emptyEnumeration() {
        return SHARED_INSTANCE;
    }

    public final boolean hasMoreElements() {
        return false;
    }

    public final Object nextElement() {
        throw new NoSuchElementException();
    }
}
