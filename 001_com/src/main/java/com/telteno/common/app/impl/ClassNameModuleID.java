package com.telteno.common.app.impl;

import com.telteno.common.app.ModuleID;
import com.telteno.common.util.CallTracker;

/**
 * Represents a {@link Module Module's} ID where the ID is calculated from
 * the corresponding {@link Module Module's} class name. In reality a
 * class name alone is not enough as an ID since absolutely different {@link Module Modules}
 * can be loaded by different classloaders and thus have the same class name.
 * @see Module
 */
public final class ClassNameModuleID implements ModuleID {

    /** The class name. */
    private final String className;

    /**
     * Constructs the ID from the {@link Class#getName() fully qualified class name}.
     * @param className the fully qualified {@link Class#getName() class name}
     * @throws IllegalArgumentException if <code>className</code> == <code>null</code>
     */
    public ClassNameModuleID(String className) {

        // Rejecting null here lets hashCode, equals and toString use className without further
        // checks.
        if (className == null)
            throw new IllegalArgumentException("className must not be null");

        this.className = className;
    }

    /**
     * Constructs the ID from the name of the class that calls this constructor.
     */
    public ClassNameModuleID() {
        this(CallTracker.getCallerClass().getName());
    }

    /**
     * Returns the {@link Class#getName() fully qualified class name}
     * that this ID is based on.
     * @return the {@link Class#getName() fully qualified class name}
     */
    public String getClassName() { return className; }

    /**
     * @see ClassNameModuleID
     */
    public int hashCode() {
        // The hash depends only on className, matching equals, so IDs built from the same name
        // always land in the same bucket.
        return 17*37+ className.hashCode();
    }

    /**
     * @see ClassNameModuleID
     */
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false. The class is final, so no
        // subclass can make equality asymmetric.
        if (obj instanceof ClassNameModuleID) {
            ClassNameModuleID moduleID = (ClassNameModuleID)obj;
            return moduleID.className.equals(className);
        }
        return false;
    }

    /**
     * Returns the ID which is actually equal to {@link ClassNameModuleID#getClassName()}.
     * @return the ID which is actually equal to {@link ClassNameModuleID#getClassName()}
     */
    public String toString() { return className; }
}
