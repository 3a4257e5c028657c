/*
 * Returns the calling class, typed for whatever Class<T> the caller assigns it to.
 */
package com.telteno.common.lang;

import com.telteno.common.util.CallTracker;

/**
 * Utilities for classes.
 */
public final class ClassUtils {

    /**
     * Returns the class whose code calls this method, e.g. in a static initializer
     * <code>LoggerFactory.getLogger(ClassUtils.thisClass())</code>.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> thisClass() {
        // T is not checked at run time, so the unchecked warning is suppressed and the caller
        // needs no cast.
        return CallTracker.getCallerClass();
    }

    private ClassUtils() {
    }
}
