package com.telteno.fsa.mib;

/**
 * Type-safe enumeration for MIB loading error handler action for apiVersion attribute error.
 */
public final class ApiVersionErrorAction {

    private final String name;

    /**
     * Private so DELETE_MIB and IGNORE_MIB stay the only instances, which lets callers compare
     * actions with ==.
     */
    private ApiVersionErrorAction(final String pName) {
        this.name = pName;
    }

    /**
     * Indicates that MIB should be deleted from mib folder.
     */
    public static final ApiVersionErrorAction DELETE_MIB = new ApiVersionErrorAction("DELETE_MIB");

    /**
     * Indicates that MIB should be ignored and not loaded.
     */
    public static final ApiVersionErrorAction IGNORE_MIB = new ApiVersionErrorAction("IGNORE_MIB");

    /**
     * Returns the constant's name, e.g. "DELETE_MIB".
     */
    public String toString() {
        return name;
    }

}
